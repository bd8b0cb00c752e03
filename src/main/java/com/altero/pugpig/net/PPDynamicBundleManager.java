/*
 * Keeps a downloadable, versioned set of configuration assets on disk and decides which version
 * the app reads resources from. These are config and theme property lists plus string overrides.
 * loadDynamicBundle creates the single shared instance, reads the persisted active version and
 * applies it. updateBundle fetches a properties JSON from the configured domain, and if it names a
 * new version, downloads that version's zip, unpacks it into a working folder, validates it and
 * moves it into a per-version folder. The isUpdatingBundle flag, guarded by lock, lets only one
 * update chain run at a time and blocks applyActiveBundle while one runs. Every static entry point
 * uses the shared instance, so loadDynamicBundle must run first.
 */
package com.altero.pugpig.net;

import android.text.TextUtils;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.PropertyList;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class PPDynamicBundleManager {
    private static final String CONFIG_PLIST_PATH = "assets/Config.plist";
    private static final String THEME_PLIST_PATH = "assets/Theme.plist";
    private static final String STRINGS_XML_PATH = "res/values/strings.xml";
    /**
     * Shared instance used by every static method; it stays null until loadDynamicBundle or
     * revertToDefaultBundle assigns it.
     */
    private static PPDynamicBundleManager PPSharedDynamicBundleManager;

    /**
     * Version whose folder pathForResource reads and that synchronize persists; 0 means no
     * downloaded bundle, so callers fall back to the built-in assets.
     */
    private long activeBundleVersion;
    /**
     * Version last applied by applyActiveBundleImpl; when it differs from activeBundleVersion, a
     * downloaded bundle is still waiting to be applied.
     */
    private long loadedBundleVersion;
    private boolean previewMode = false;
    /**
     * Set by updateBundle when it claims an update, and cleared once the last step of the download
     * chain finishes; always read and written under lock.
     */
    private boolean isUpdatingBundle = false;
    /**
     * Set when a new bundle is validated or chosen, and reset by loadLocalizingBundle, so string
     * overrides are reloaded once per new bundle.
     */
    private boolean newContentsAvailable = false;
    /**
     * Host for the remote properties and bundle URLs; null when the string resource is empty,
     * which makes updateBundle return at once.
     */
    private String domain = null;
    private final Object lock = new Object();
    /**
     * Download cache rooted at basePath, so downloaded zips and property files sit beside the
     * unpacked bundle folders.
     */
    private PPFileURLCache cache;

    private PPDynamicBundleManager() {
        domain = Application.context().getString(R.string.pugpig_remote_config_domain);
        if (TextUtils.isEmpty(domain)) {
            domain = null;
        }
        // Both folders are created up front so later moves into a version folder and cache writes
        // have a parent directory.
        FileManager.createDirectoryAtPath(bundlePath(), true);
        FileManager.createDirectoryAtPath(basePath(), true);
        cache = new PPFileURLCache(basePath());
    }

    /**
     * Returns false without doing anything while an update is running, so a bundle that is being
     * downloaded or moved is never applied half-way; only the flag read happens under lock.
     */
    public static boolean applyActiveBundle(boolean force) {
        boolean isUpdating;
        synchronized (PPSharedDynamicBundleManager.lock) {
            isUpdating = PPSharedDynamicBundleManager.isUpdatingBundle;
        }
        if (isUpdating) {
            return false;
        } else {
            return PPSharedDynamicBundleManager.applyActiveBundleImpl(force);
        }
    }

    private boolean applyActiveBundleImpl(boolean force) {
        // Applies only when a downloaded version exists and either the caller forces it or it
        // differs from the loaded one; e.g. active 12 and loaded 11 applies 12 and sets loaded to
        // 12, and a second unforced call then returns false.
        if (activeBundleVersion > 0 && (force || loadedBundleVersion != activeBundleVersion)) {
            String newBundlePath = bundlePathForVersion(activeBundleVersion);
            if (newBundlePath != null) {
                if (validateBundle(newBundlePath)) {
                    newContentsAvailable = true;
                    PPDynamicBundleManager.loadLocalizingBundle();
                    loadedBundleVersion = activeBundleVersion;
                    return true;
                } else {
                    // The bundle looks corrupted, so fall back to the loaded version
                    activeBundleVersion = loadedBundleVersion;
                    // Persisting the rollback stops the next launch from trying the bad version
                    // again; with loaded version 0 this deletes the config file instead.
                    synchronize();
                }
            }
        }
        return false;
    }

    private String basePath() {
        return StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "PPAppBundles");
    }

    private String bundlePath() {
        return StringUtils.stringByAppendingPathComponent(basePath(), "Bundles");
    }

    private String bundlePathForVersion(long version) {
        // Each version gets a folder named after its number, e.g. version 12 maps to
        // PPAppBundles/Bundles/12 under the caches directory.
        return StringUtils.stringByAppendingPathComponent(bundlePath(), StringUtils.machineFormat("%s", version));
    }

    /**
     * Deletes every version folder except the active and loaded ones, and removes from the cache
     * the zip URL rebuilt from that folder's name, using the same URL form as
     * updateConfigurationWithVersion.
     */
    private void clearOldBundles() {
        String activeBundlePath = bundlePathForVersion(activeBundleVersion);
        String loadedBundlePath = bundlePathForVersion(loadedBundleVersion);

        for (String aBundleDir : FileManager.contentsOfDirectoryAtPath(bundlePath())) {
            String aBundlePath = StringUtils.stringByAppendingPathComponent(bundlePath(), aBundleDir);
            if (!TextUtils.equals(aBundlePath, activeBundlePath) && !TextUtils.equals(aBundlePath, loadedBundlePath)) {
                FileManager.removeItemAtPath(aBundlePath);
                String aVersion = StringUtils.stringLastPathComponent(aBundlePath);
                URL aURL = URLUtils.URLWithString(StringUtils.machineFormat("https://%s/publish/config/%s/%s/config.zip", domain, aVersion, PPConfig.sharedConfig().storeName()));
                PPSharedDynamicBundleManager.cache.removeURL(aURL);
            }
        }
    }

    private String configPath() {
        return StringUtils.stringByAppendingPathComponent(basePath(), "bundleconfig");
    }

    /**
     * Order matters: the persisted version must be read before the forced apply, or there would be
     * no version to apply.
     */
    private void init() {
        loadConfig();
        applyActiveBundle(true);
    }

    /**
     * A missing file, a missing key or a value of 0 or below leaves activeBundleVersion at its
     * current value.
     */
    private void loadConfig() {
        Dictionary config = Dictionary.withContentsOfFile(configPath());
        if (config != null) {
            Long aVersion = (Long)config.objectForKey("activeBundleVersion");
            if (aVersion != null && aVersion > 0) {
                activeBundleVersion = aVersion;
            }
        }
    }

    /**
     * Replaces any earlier shared instance, so previewMode and the updating flag start from false.
     */
    public static void loadDynamicBundle() {
        PPSharedDynamicBundleManager = new PPDynamicBundleManager();
        PPSharedDynamicBundleManager.init();
    }

    /**
     * Collects each resources/string element as a name-to-text pair, and a repeated name keeps the
     * last value. Returns null when the parser gives no node array.
     */
    private Map<String, String> loadLocalizedStringsFromFile(String path) {
        XMLDOMParser parser = new XMLDOMParser(DataUtils.dataWithContentsOfFile(path));
        Node[] nodes = parser.nodesFromQuery("resources/string");
        if (nodes != null) {
            Map<String, String> overrides = new HashMap();
            for (Node aNode : nodes) {
                String aName = aNode.getAttributes().getNamedItem("name").getTextContent();
                String aValue = aNode.getTextContent();
                overrides.put(aName, aValue);
            }
            return overrides;
        } else {
            return null;
        }
    }

    /**
     * Consumes the newContentsAvailable flag: the first call after a new bundle reloads overrides
     * and returns true, and later calls return false until another bundle arrives. An empty result
     * keeps the previous overrides instead of clearing them.
     */
    public static boolean loadLocalizingBundle() {
        if (PPDynamicBundleManager.PPSharedDynamicBundleManager.newContentsAvailable) {
            PPDynamicBundleManager.PPSharedDynamicBundleManager.newContentsAvailable = false;
            String bundleStringsPath = pathForResource(STRINGS_XML_PATH);
            Map<String, String> overrides = PPSharedDynamicBundleManager.loadLocalizedStringsFromFile(bundleStringsPath);
            if (overrides != null && overrides.size() > 0) {
                StringUtils.localizedOverrides = overrides;
            }
            return true;
        }
        return false;
    }

    public static long loadedBundleVersion() {
        return PPSharedDynamicBundleManager.loadedBundleVersion;
    }

    /**
     * Returns null when the file is absent from the active version's folder. With version 0 this
     * is the usual result, because downloads only ever create folders for versions above 0.
     */
    public static String pathForResource(String fileName) {
        String basePath = PPSharedDynamicBundleManager.bundlePathForVersion(PPSharedDynamicBundleManager.activeBundleVersion);
        String filePath = StringUtils.stringByAppendingPathComponent(basePath, fileName);
        if (TextUtils.isEmpty(filePath) || !FileManager.fileExistsAtPath(filePath)) {
            filePath = null;
        }
        return filePath;
    }

    public static boolean previewMode() {
        return PPSharedDynamicBundleManager.previewMode;
    }

    /**
     * Builds a fresh instance with version 0, deletes the persisted config, then removes every
     * version folder, since only folder 0 is kept and downloads never create it.
     */
    public static void revertToDefaultBundle() {
        PPSharedDynamicBundleManager = new PPDynamicBundleManager();
        PPSharedDynamicBundleManager.activeBundleVersion = 0;
        PPSharedDynamicBundleManager.synchronize();
        PPSharedDynamicBundleManager.clearOldBundles();
    }

    /**
     * Only a real change starts an update; preview mode reads latest_version instead of
     * active_version and forces a fresh properties download.
     */
    public static void setPreviewMode(boolean enabled) {
        if (enabled != PPSharedDynamicBundleManager.previewMode) {
            PPSharedDynamicBundleManager.previewMode = enabled;
            updateBundle();
        }
    }

    /**
     * Writes the active version to bundleconfig, or deletes that file when the version is 0 or
     * below, so loadConfig sees the same state on the next launch.
     */
    private void synchronize() {
        if (activeBundleVersion > 0) {
            Dictionary config = new Dictionary();
            config.setObject(activeBundleVersion, "activeBundleVersion");
            config.writeToFile(configPath());
        } else {
            FileManager.removeItemAtPath(configPath());
        }
    }

    /**
     * Claims the updating flag under lock so concurrent calls return early; if updateProperties
     * starts no download the flag is released here, otherwise the download callbacks release it.
     */
    public static void updateBundle() {
        if (PPSharedDynamicBundleManager.domain == null) {
            return;
        }
        synchronized (PPSharedDynamicBundleManager.lock) {
            if (PPSharedDynamicBundleManager.isUpdatingBundle) {
                return;
            } else {
                PPSharedDynamicBundleManager.isUpdatingBundle = true;
            }
        }
        boolean isUpdating = PPSharedDynamicBundleManager.updateProperties();
        if (!isUpdating) {
            synchronized (PPSharedDynamicBundleManager.lock) {
                PPSharedDynamicBundleManager.isUpdatingBundle = isUpdating;
            }
        }
    }

    /**
     * Returns true only when a download of this version's zip has started. A version equal to the
     * active one, or a cached zip that is not stale, returns false, and the caller then releases
     * the updating flag.
     */
    private boolean updateConfigurationWithVersion(long version) {
        if (activeBundleVersion == version) {
            return false;
        }

        URL bundleURL = URLUtils.URLWithString(StringUtils.machineFormat("https://%s/publish/config/%s/%s/config.zip", domain, version, PPConfig.sharedConfig().storeName()));
        boolean isDownloading = PPSharedDynamicBundleManager.cache.isURLStale(bundleURL);
        if (isDownloading) {
            PPSharedDynamicBundleManager.cache.downloadURL(bundleURL, new RunnableWith<Boolean>() {
                @Override
                public void run(Boolean succeed) {
                    if (succeed) {
                        long aSize = FileManager.fileSize(PPSharedDynamicBundleManager.cache.filePathForURL(bundleURL));
                        // A zero-byte download is taken as a request to fall back to the default
                        // assets, which the else branch handles.
                        boolean isValid = (aSize > 0);
                        if (isValid) {
                            String path = workingPath();
                            // The working folder is emptied first so files left over from an
                            // earlier unzip cannot pass validation.
                            FileManager.removeItemAtPath(path);
                            FileManager.createDirectoryAtPath(path, true);
                            isValid = PPSharedDynamicBundleManager.cache.unzipURL(bundleURL, path);
                            if (isValid) {
                                isValid = PPSharedDynamicBundleManager.validateBundle(path);
                                if (isValid) {
                                    // Only a validated bundle is moved into its version folder and
                                    // made active; a bad zip leaves the active version unchanged.
                                    FileManager.moveItemAtPath(path, PPSharedDynamicBundleManager.bundlePathForVersion(version));
                                    PPSharedDynamicBundleManager.activeBundleVersion = version;
                                    PPSharedDynamicBundleManager.synchronize();
                                    PPDynamicBundleManager.this.newContentsAvailable = true;
                                }
                            }
                            // Replaces the cached zip with zero-length data after the unpack
                            // attempt, whether or not the bundle validated.
                            PPSharedDynamicBundleManager.cache.setData(new byte[0], bundleURL);
                        } else {
                            // An empty bundle means going back to the default assets
                            PPSharedDynamicBundleManager.activeBundleVersion = version;
                            PPSharedDynamicBundleManager.synchronize();
                            PPDynamicBundleManager.this.newContentsAvailable = true;
                        }
                    }
                    // Runs whether or not the download succeeded, and is the last step of the
                    // chain that updateBundle started, so it releases the updating flag.
                    PPDynamicBundleManager.this.clearOldBundles();
                    synchronized (PPSharedDynamicBundleManager.lock) {
                        PPSharedDynamicBundleManager.isUpdatingBundle = false;
                    }
                }
            });
        }
        return isDownloading;
    }

    private boolean updateProperties() {
        final URL propertiesURL = URLUtils.URLWithString(StringUtils.machineFormat("https://%s/Publish_properties.json", domain));
        // Preview mode always downloads again; otherwise the properties file is fetched only when
        // its cache entry is stale.
        boolean isUpdating = previewMode || PPSharedDynamicBundleManager.cache.isURLStale(propertiesURL);
        if (isUpdating) {
            PPSharedDynamicBundleManager.cache.downloadURL(propertiesURL, new RunnableWith<Boolean>() {
                @Override
                public void run(Boolean succeed) {
                    boolean isUpdating = false;

                    if (succeed) {
                        String filePath = PPSharedDynamicBundleManager.cache.filePathForURL(propertiesURL);
                        // A missing path or an empty file is handled as no update, so the flag is
                        // released below.
                        boolean isValid = (!TextUtils.isEmpty(filePath) && (FileManager.fileSize(filePath) != 0));
                        if (isValid) {
                            byte[] data = DataUtils.dataWithContentsOfFile(filePath);
                            if (data != null) {
                                String jsonString = StringUtils.stringWithData(data, "UTF-8");
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    JSONObject aJSONBuildVersions = jsonObject.optJSONObject("min_supported_build_versions");
                                    if (aJSONBuildVersions != null) {
                                        // The minimum build version for this store is saved to
                                        // user defaults before the update prompt is shown; a
                                        // missing key saves an empty string.
                                        String aBuildVersion = aJSONBuildVersions.optString("min_build_version_" + PPConfig.sharedConfig().storeName(), "");
                                        UserDefaults defaults = new UserDefaults();
                                        defaults.setObject(aBuildVersion, "PPMinSupportedVersion");
                                        defaults.synchronize();
                                        ((AppDelegate) Application.delegate()).showApplicationUpdateRequest();
                                    }
                                    // A missing or zero version takes the else branch, which
                                    // switches back to the default assets.
                                    String versionName = previewMode ? "latest_version" : "active_version";
                                    long version = jsonObject.optLong(versionName, 0);
                                    if (version > 0) {
                                        // If a config download starts, isUpdating stays true and
                                        // the flag stays set until that download's callback clears
                                        // it.
                                        isUpdating = updateConfigurationWithVersion(version);
                                    } else {
                                        // No active version: the dynamic bundle has been removed
                                        PPSharedDynamicBundleManager.activeBundleVersion = 0;
                                        PPSharedDynamicBundleManager.synchronize();
                                    }

                                } catch (JSONException ex) {
                                    // Malformed properties leave the current bundle in place
                                }

                            }
                        }
                    }
                    synchronized (PPSharedDynamicBundleManager.lock) {
                        if (!isUpdating) {
                            PPSharedDynamicBundleManager.isUpdatingBundle = isUpdating;
                        }
                    }
                }
            });
        }
        return isUpdating;
    }

    /**
     * Checks three files, and each one that is absent counts as valid, while each one that is
     * present must parse and hold a usable value. The first failed check returns false, and a null
     * path is invalid.
     */
    private boolean validateBundle(String path) {
        if (path != null) {
            String aFilePath = StringUtils.stringByAppendingPathComponent(path, CONFIG_PLIST_PATH);
            // isValid starts true when the config plist is absent, so the parsing branch runs only
            // for a file that exists.
            boolean isValid = !FileManager.fileExistsAtPath(aFilePath);
            if (!isValid) {
                try {
                    URL configURL = URLUtils.URLWithString("file://" + aFilePath);
                    Dictionary config = (Dictionary) PropertyList.withContentsOfURL(configURL);
                    // A missing key, an empty feed list or a wrong type throws and is caught,
                    // leaving isValid false; the first feed's URL must have a host.
                    ArrayList feeds = (ArrayList) config.objectForKey("OPDS Feeds");
                    Dictionary feed = (Dictionary) feeds.get(0);
                    URL feedURL = URLUtils.URLWithString((String) feed.objectForKey("URL"));
                    isValid = (feedURL.getHost() != null);
                } catch (Exception ex) {
                    // An unreadable config leaves the bundle invalid
                }
            }
            if (!isValid) {
                return false;
            }

            aFilePath = StringUtils.stringByAppendingPathComponent(path, THEME_PLIST_PATH);
            isValid = !FileManager.fileExistsAtPath(aFilePath);
            if (!isValid) {
                try {
                    URL configURL = URLUtils.URLWithString("file://" + aFilePath);
                    Dictionary theme = (Dictionary) PropertyList.withContentsOfURL(configURL);
                    String aValue = (String) theme.objectForKey("PrimaryColor");
                    // The theme passes only when its PrimaryColor converts to a value other than
                    // 65793.
                    isValid = (PPColorUtils.colorFromString(aValue) != 65793);
                } catch (Exception ex) {
                    // An unreadable theme leaves the bundle invalid
                }
            }
            if (!isValid) {
                return false;
            }

            aFilePath = StringUtils.stringByAppendingPathComponent(path, STRINGS_XML_PATH);
            isValid = !FileManager.fileExistsAtPath(aFilePath);
            if (!isValid) {
                Map<String, String> overrides = loadLocalizedStringsFromFile(aFilePath);
                if (overrides != null) {
                    // The strings file must define a non-empty table of contents header; a file
                    // that yields no overrides fails.
                    String aValue = overrides.get(PPStringUtils.stringName(R.string.pugpig_label_tableofcontents_header));
                    isValid = !TextUtils.isEmpty(aValue);
                }
            }
            if (!isValid) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Scratch folder where a downloaded zip is unpacked and checked before it moves into its
     * version folder.
     */
    private String workingPath() {
        return StringUtils.stringByAppendingPathComponent(basePath(), "Working");
    }


}
