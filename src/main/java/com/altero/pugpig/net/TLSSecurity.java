package com.altero.pugpig.net;

import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.altero.pugpig.app.Application;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Provides SSL socket factories for creating SSL connections, allowing for a fallback to custom SSL handling
 * if loading the Google Play Service TLS provider fails
 */
public class TLSSecurity {

    private static TLSSecurity StaticSharedManager;

    /**
     * Convenience method to return the singleton object for this class. Creates the instance if it doesn't yet exist.
     * @return the singleton TLSSecurity object
     */
    public static TLSSecurity sharedManager() {
        if (StaticSharedManager == null) {
            StaticSharedManager = new TLSSecurity();
        }

        return StaticSharedManager;
    }

    /**
     * The fallback factory exists only on API 16 to 20; elsewhere getSSLSocketFactory gives null,
     * so sslSocketFactory starts as null and the platform default applies.
     */
    private TLSSecurity() {
        // this should NOT be done on android 5+, as it limits the ciphers available to exchange
        deprecatedTLSSocketFactory = new DeprecatedTLSSocketFactory(null);
        sslSocketFactory = deprecatedTLSSocketFactory.getSSLSocketFactory();

        hostnameVerifier = null;
    }

    // fields
    private DeprecatedTLSSocketFactory deprecatedTLSSocketFactory;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private boolean checkedSecurity = false;
    private boolean securedViaGoogle = false;

    /**
     * Checks the security of the device by trying to install the google play services provider
     */
    void checkSecurity() {

        // Runs at most once and only after an application context exists; calls made earlier
        // return without marking it checked, so a later call retries.
        if (checkedSecurity || Application.context() == null) {
            return;
        }
        checkedSecurity = true;

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(Application.context());
            // Update-required and updating states still attempt the provider install, because the
            // installed services may already be able to patch the provider.
            if ((status != ConnectionResult.SUCCESS) && (status != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) && (status != ConnectionResult.SERVICE_UPDATING)) {
                // Google Play Services not present
            } else {
                ProviderInstaller.installIfNeeded(Application.context());
                securedViaGoogle = true;
                // Once the provider is patched, a null factory means the platform default,
                // discarding the fallback set by the constructor or setters.
                sslSocketFactory = null; // override any assignments to this while we were waiting
            }
        } catch(Throwable throwable) {
            // keep the fallback socket factory
        }
    }

    /**
     * Returns the ssl hostname verifier, or nil to use the default handling
     * @return the ssl hostname verifier, or nil to use the default handling
     */
    HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Returns the ssl socket factory, ensuring the device is ready and setup for SSL, otherwise it returns a
     * manual legacy socket factory to handle TLS if default android auto registration has failed
     * @return the ssl socket factory
     */
    SSLSocketFactory getSSLSocketFactory() {
        // Checking here means the first request for a factory may block on the provider install.
        checkSecurity();
        return sslSocketFactory;
    }

    /**
     * Sets the fallback ssl socket factory to use with a specific set of trust managers if TLS registration fails
     * @param trusts an array of optional trust managers to define custom trust handling, pass nil for default trusts
     */
    void setDeprecatedSslSocketFactory(TrustManager[] trusts) {
        deprecatedTLSSocketFactory = new DeprecatedTLSSocketFactory(trusts);
        // Goes through setSSLSocketFactory so that, after a successful provider install, a null
        // result still means the default rather than a stale factory.
        setSSLSocketFactory(deprecatedTLSSocketFactory.getSSLSocketFactory());
    }

    /**
     * Sets the ssl hostname verifier. Set to nil to use the default handling
     * @param hostnameVerifier an optional ssl hostname verifier
     */
    void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Overrides the ssl socket factory
     * @param socketFactory an optional ssl socket factory, pass nil to automatically select a TLS factory
     */
    void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        checkSecurity();

        // Null asks for automatic choice: the fallback when the provider was not installed,
        // otherwise the platform default.
        if (socketFactory == null) {
            if (!securedViaGoogle) {
                // fallback on auto registration failure
                socketFactory = deprecatedTLSSocketFactory.getSSLSocketFactory();
            } else {
                // dont' use a socket factory when we've fixed android via GMS
                socketFactory = null;
            }
        }

        sslSocketFactory = socketFactory;
    }

    /**
     * Private class implementation to handle TLS on android pre version 5
     */
    private class DeprecatedTLSSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory internalSSLSocketFactory;

        /**
         * We should only init this for the correct versions of android
         * @param trusts an array of trust managers for the ssl context
         */
        DeprecatedTLSSocketFactory(TrustManager[] trusts) {
            try {
                // A custom context is built only on API 16 to 20; elsewhere or on failure the
                // internal factory stays null and getSSLSocketFactory reports no factory.
                if ((Build.VERSION.SDK_INT < 21) && (Build.VERSION.SDK_INT >= 16)) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, trusts, null);
                    internalSSLSocketFactory = context.getSocketFactory();
                }
            } catch(Exception e) {
                // no manual TLS support available
            }
        }

        /**
         * Core method to enable TLS on the socket
         * @param socket a socket, must be an SSLSocket
         * @return the passed socket, with required TLS settings applied
         */
        private Socket enableTLSOnSocket(Socket socket) {
            // Non-SSL sockets are returned untouched; on SSL sockets only TLSv1.2 is enabled, and
            // if that setting is rejected the socket's protocols stay unchanged.
            if((socket != null) && (socket instanceof SSLSocket)) {
                try {
                    ((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
                } catch (Exception e) {
                    // leave the socket's protocols unchanged
                }
            }
            return socket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return internalSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return internalSSLSocketFactory.getSupportedCipherSuites();
        }

        /**
         * Returns the internal SSL socket factory, for internal use, return NULL when no factory
         * @return internal ssl socket factory
         */
        SSLSocketFactory getSSLSocketFactory() {
            // Every method here delegates to the internal factory, so this wrapper is handed out
            // only when that factory exists.
            return (internalSSLSocketFactory == null) ? null : this;
        }
    }
}
