// Stand-in for androidx.media3.session.SessionToken (media3 is not served): names the session service a browser connects to.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;

public final class SessionToken {
    private final Context applicationContext;
    private final ComponentName serviceComponent;

    public SessionToken(Context context, ComponentName serviceComponent) {
        if (context == null || serviceComponent == null) {
            throw new NullPointerException("context and serviceComponent are required");
        }
        Context applicationContext = context.getApplicationContext();
        this.applicationContext = applicationContext != null ? applicationContext : context;
        this.serviceComponent = serviceComponent;
    }

    /** The application whose process hosts the session. */
    Context applicationContext() {
        return applicationContext;
    }

    /** The key of the in-process session this token reaches. */
    String key() {
        return serviceComponent.flattenToString();
    }
}
