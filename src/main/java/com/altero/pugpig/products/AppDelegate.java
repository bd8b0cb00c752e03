/*
 * Serves as the app-wide delegate. It loads configuration, tracks the activity stack, and chooses
 * and stores the content feed endpoint. It also refreshes the document list from that feed and
 * routes internal app links and deep links to screens. Startup runs through init, which applies
 * configuration and starts the first refreshDocuments; the observers registered in
 * didFinishLaunching and the lifecycle callbacks re-enter the class later. Screen changes go
 * through resetActivityStack, which finishes every tracked activity whose exact class is not
 * allowed, before the target controller is started or reused. Several steps are deferred by method
 * name through performNewSelectorAfterDelay, so those method names must stay in step with their
 * strings.
 */
package com.altero.pugpig.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.crashlytics.android.core.CrashlyticsListener;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ApplicationDelegate;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.container.OPDSFeed;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.documentfilters.PPAllDocumentFilter;
import com.altero.pugpig.documentfilters.PPDocumentFilter;
import com.altero.pugpig.documentfilters.PPDownloadedDocumentFilter;
import com.altero.pugpig.documentfilters.PPGroupedDocumentFilter;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.GarbageCollector;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.PPDynamicBundleManager;
import com.altero.pugpig.net.PPFileURLCache;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.auth.PPPugpigAuthorisation;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.documenttype.SingleFileDocumentType;
import com.altero.pugpig.net.newsstand.Library;
import com.altero.pugpig.net.newsstand.PPDownloadDelegate;
import com.altero.pugpig.net.pushnotification.KGPushProvider;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.settings.AccountViewController;
import com.altero.pugpig.products.settings.DetailViewController;
import com.altero.pugpig.products.settings.SettingsViewController;
import com.altero.pugpig.promoslots.PromoSlot;
import com.altero.pugpig.promoslots.PromoSlotsManager;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.ui.FeedPickerViewController;
import com.altero.pugpig.ui.GlobalSearchViewController;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PPDocumentPickerFilterManager;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.userdetailscapture.UserDetailsViewController;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.PPCustomClassHelper;
import com.altero.pugpig.util.PPDispatchUtils;
import com.altero.pugpig.util.PPDummyStreamHandler;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppDelegate implements  ApplicationDelegate {

	/**
	 * UserDefaults key holding the uuid of the primary document found at the last feed check,
	 * written by setOPDSUpdated. newDocument() resolves it, and openDocument removes it once that
	 * document is opened.
	 */
	private  static final String newDocumentKey = "PPNewDocumentUUID";
	/**
	 * Time of the last refresh in epoch milliseconds, written by setLastUpdated and shown relative
	 * to now by updateRefreshedAgoLabel.
	 */
	private static final String kLastUpdatedAtKey = "lastUpdatedAt";

	/**
	 * Posted with the endpoint URL, or null, as its object whenever setActiveEndpoint stores an
	 * endpoint or activeEndpoint reloads one from UserDefaults.
	 */
	public static final String activeEndpointChangedNotification = "activeEndpointChangedNotification";

	public static boolean isAutomatedTesting = false;

	/**
	 * Guards init so that handler chaining, protocol registration and the first refresh happen
	 * once. willEnterForeground also skips refreshing until this is set.
	 */
	private boolean initialised = false;
	private boolean isCrashlyticsEnabled = false;
	/**
	 * True while a feed load is in flight, so refreshDocumentsAndDownload refuses to start
	 * another. finishedLoadingOPDS clears it 15 seconds after the response arrives.
	 */
	private boolean loading;
	/**
	 * Set by setOPDSUpdated after a feed response and cleared when the next load starts; read
	 * through hasUpdatedOPDS.
	 */
	private boolean opdsUpdated;
	/**
	 * Exists only while configuration enables scrapbooking. applyConfiguration keeps an existing
	 * instance across reloads and drops it when the option is off.
	 */
	private Scrapbook _scrapbook;
	private int _docPickerFilterIndex = 0;
	private String _docPickerFilterName = null;
	private String activeGlobalAuthCredentials;
	private Dictionary _docPickerPosition;
	private boolean resetting = false;
	/**
	 * Command handlers built from configuration by configureUrlCommandProviders.
	 * routeInternalAppUri offers them any host it does not handle itself, stopping at the first
	 * one that accepts.
	 */
	private ArrayList<PPCommandUrl> customCommandUrlProviders = null;
	/**
	 * Lazily loaded copy of the PPDocumentLastOpenedDates default. It maps a document uuid to a
	 * one-element list holding the last open time in milliseconds, stored as a string.
	 */
	private Dictionary documentLastOpenedDates;
	private boolean isAppInForeground = false;
	/**
	 * Null means not loaded yet, so activeEndpoint rereads UserDefaults; setActiveEndpoint keeps
	 * this field in step with the stored value.
	 */
	private String cachedActiveEndpoint = null;
	/**
	 * Holds the empty string when no code is stored, so null here only means UserDefaults has not
	 * been read yet.
	 */
	private String cachedActiveForcedNetworkCountryCode;

	/**
	 * Copied from configuration at the end of init. It decides between picker navigation and
	 * single-document navigation in returnToDocumentPicker, openDocument and
	 * feedChangedNotification.
	 */
	public boolean hasDocumentPicker;
	/**
	 * One-shot flag: the feed response handler clears it before auto-opening the new document, and
	 * finishReset restores it from configuration.
	 */
	public boolean shouldAutomaticallyOpenDocument;

	public WeakReference<Document> documentBeingCancelled = new WeakReference<>(null);

	/**
	 * Last name reported to analytics. Because it starts empty, the first setActiveEndpointName
	 * call always reports, including the fallback name Default.
	 */
	private String activeEndpointName = "";

	/**
	 * Set by a screen that shows the refresh time. updateCurrentDocument clears it; after that,
	 * updateRefreshedAgoLabel keeps rescheduling but writes nothing.
	 */
	public TextView refreshedAgoLabel;
	public KGPushProvider pushProvider;

	// Paged Document Advanced Queue
	private class PagedDocTask {
		/**
		 * A task carries either an integer, used as a font size index, or a toggle, used for night
		 * mode; the field it does not use keeps its default.
		 */
		PagedDocTask(String name, int integer) {
			this.name = name;
			this.integer = integer;
		}
		PagedDocTask(String name, boolean toggle) {
			this.name = name;
			this.toggle = toggle;
		}
		String name;
		int integer;
		boolean toggle;
	}
	/**
	 * Keyed by task name, so a second night-mode or font-size request made before the first is
	 * processed replaces it, and only the latest value is applied. The map's iteration order, not
	 * the order of requests, decides which kind runs next.
	 */
	private ConcurrentHashMap<String, PagedDocTask> pagedDocTaskQueue = new ConcurrentHashMap<String, PagedDocTask>();
	/**
	 * True from the first processed task until a check finds the map empty; addPagedDocTaskToQueue
	 * starts processing only while it is false.
	 */
	private boolean pagedDocTaskQueueRunning = false;

	// Deep link kept until the StartViewController has been started.
	private Uri deepLink = null;

    private boolean isClosingApp = false;

	/**
	 * Weak references to activities added by registerActivity. The concurrent queue lets
	 * resetActivityStack and unregisterActivity remove entries while iterating over it, and the
	 * weak references do not keep finished activities alive.
	 */
	public final ConcurrentLinkedQueue<WeakReference<Activity>> activityStack = new ConcurrentLinkedQueue<WeakReference<Activity>>();

	/**
	 * The default handler that was installed before init ran; each crash is passed on to it after
	 * being recorded.
	 */
	private Thread.UncaughtExceptionHandler ppOldExceptionHandler;

	// Returns false when no activity is running; the app is then started from the splash screen with the link kept for later.
	private boolean appAlreadyRunning(Uri deepLink) {
		if (Application.topActivity() != null) {
			return true;
		}

		this.deepLink = deepLink;
		resetActivityStack(StartViewController.class);
		// Every other activity is finished first, so the splash screen starts on its own. The
		// callback moves the link into delayedDeepLink and clears the field, so a later call does
		// not see a stale link.
		PPAppUtils.startViewController(StartViewController.class, new RunnableWith<StartViewController>() {
			@Override
			public void run(StartViewController startViewController) {
				startViewController.delayedDeepLink = AppDelegate.this.deepLink;
				AppDelegate.this.deepLink = null;
			}
		});
		return false;
	}

	/**
	 * Theme and configuration are reloaded first because every later step reads them: command
	 * providers, purchase setup, the scrapbooking flag and link handling. The global credentials
	 * are captured after purchase setup, so authChangeNotification compares later changes against
	 * this value.
	 */
	private void applyConfiguration() {
		PPTheme.reloadTheme();
		PPConfig.reloadConfig();
		configureUrlCommandProviders();

		PPPurchasesManager.sharedManager().setup();
		activeGlobalAuthCredentials = PPPurchasesManager.sharedManager().globalAuthCredentials();

		if (PPConfig.sharedConfig().enableScrapbooking()) {
			if (_scrapbook == null) {
				_scrapbook = (Scrapbook) new Scrapbook().initWithPath("scrapbook");
			}
		} else {
			_scrapbook = null;
		}

		PPTheme.currentTheme().registerContentFonts();
		PPBrowserHelper.linksOpenInExternalBrowser = PPConfig.sharedConfig().openLinksInExternalBrowser();
	}

	/**
	 * True when no document is in any state other than 0 or 5, which includes the case of no
	 * documents at all; willEnterForeground applies a new bundle only then.
	 */
	private boolean canReapplyConfiguration() {
		boolean hasActiveDocuments = false;
		final ArrayList<Document> documentsSnapshot = DocumentManager.sharedManager().documents();

		for (Document document : documentsSnapshot ) {
			if (document.state() != 0 && document.state() != 5) {
				hasActiveDocuments = true;
				break;
			}
		}
		return !hasActiveDocuments;
	}

	/**
	 * Archives from a copy of the list, since archiving may change the manager's own list. It then
	 * hands over to finishReset, which waits until no document is in state 6.
	 */
	private void clearAllDocuments() {
        final ArrayList<Document> documentsSnapshot = new ArrayList<Document>(DocumentManager.sharedManager().documents());

		for (Document document : documentsSnapshot ) {
			PPDocumentUtils.archive(document);
		}
		finishReset();
	}

	/**
	 * True while any document is in state 6; finishReset polls this.
	 */
	private boolean clearingDocuments() {
		final ArrayList<Document> documentsSnapshot = new ArrayList<Document>(DocumentManager.sharedManager().documents());

		for (Document document : documentsSnapshot ) {
			if (document.state() == 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilt from scratch on every configuration load. Each key of the configuration dictionary
	 * names a class, trimmed and resolved relative to this package, and the key's value dictionary
	 * becomes that instance's parameters. Names that yield no instance are skipped.
	 */
	private void configureUrlCommandProviders() {
		customCommandUrlProviders = new ArrayList<PPCommandUrl>();
		Dictionary dictCommandUrls = PPConfig.sharedConfig().commandUrlProviders();
		if (dictCommandUrls != null) {
			Iterator it = dictCommandUrls.allKeys().iterator();
			while (it.hasNext()) {
				String name = (String)it.next();
				PPCommandUrl commandUrl = (PPCommandUrl) PPCustomClassHelper.instanceFromName(name.trim(), "com.altero.pugpig.products", PPCommandUrl.class);
				if (commandUrl != null) {
					Dictionary dict = (Dictionary) dictCommandUrls.objectForKey(name);
					commandUrl.initWithParameters(dict);
					customCommandUrlProviders.add(commandUrl);
				}
			}
		}
	}

	/**
	 * From API 24 the configuration holds a locale list whose first entry is the preferred locale;
	 * older releases expose a single locale.
	 */
	private Locale currentLocale() {
		Locale locale;
		Configuration configuration = Application.context().getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = configuration.getLocales().get(0);
		} else {
			locale = configuration.locale;
		}
		return locale;
	}

	/**
	 * Reschedules itself by name every 2 seconds while documents are still clearing, then empties
	 * the document and promo lists. The endpoint picker is scheduled only if a view controller is
	 * showing. The resetting flag stays true until this branch runs.
	 */
	private void finishReset() {
		if (clearingDocuments()) {
			// Still Clearing. Let's check again in a couple of seconds.
			PPDispatchUtils.performNewSelectorAfterDelay(this, "finishReset", null, 2);
		} else {
			DocumentManager.sharedManager().removeAllDocuments();
			PromoSlotsManager.sharedInstance().removeAllPromos();
            if (Application.topViewController() != null) {
                PPDispatchUtils.performNewSelectorAfterDelay(this, "pickEndpoint", null, 2);
            }
			shouldAutomaticallyOpenDocument = PPConfig.sharedConfig().enableAutoDocumentOpen();
			resetting = false;
		}
	}

	private void finishedLoadingOPDS() {
		loading = false;
	}

	/**
	 * Returns null when no date is stored, or when the stored string is 0 or cannot be parsed,
	 * since longFromString then falls back to 0.
	 */
	private Date lastOpenedDateForDocument(Document document) {
		if (documentLastOpenedDates == null) {
			UserDefaults appDefaults = new UserDefaults();
			documentLastOpenedDates = appDefaults.dictionaryForKey("PPDocumentLastOpenedDates");
		}

		if (documentLastOpenedDates == null) {
			documentLastOpenedDates = new Dictionary();
		}

		ArrayList<String> datesArray = (ArrayList<String>)documentLastOpenedDates.objectForKey(document.uuid());

		if (datesArray != null && datesArray.size() > 0) {
			long millis = PPStringUtils.longFromString(datesArray.get(0), 0L);

			if (millis != 0L) {
				return new Date(millis);
			}
		}

		return null;
	}

	/**
	 * Scans documents in list order for the first whose attributes category has a primary
	 * property, whatever its value. Without a document picker, the first document stands in when
	 * none is marked; with a picker the result can be null. An empty or null list gives null.
	 */
	private Document primaryDocument() {
		ArrayList<Document> documentsSnapshot = DocumentManager.sharedManager().documents();

		if (documentsSnapshot != null && documentsSnapshot.size() > 0) {
			Iterator iterator = documentsSnapshot.iterator();
			Document primaryDocument = null;

			while (iterator.hasNext()) {
				Document document = (Document) iterator.next();

				String category = document.categoryWithScheme("http://schema.pugpig.com/attributes");

				if (category != null && !category.isEmpty()) {
					Dictionary dict = PPStringUtils.dictionaryFromPugpigPropertyString(category);
					Object value = dict.objectForKey("primary");

					if (value != null) {
						primaryDocument = document;
						break;
					}
				}
			}

			if (!PPConfig.sharedConfig().enableDocPicker()) {
				if (primaryDocument == null) {
					primaryDocument = (Document) documentsSnapshot.get(0);
				}
			}
			return primaryDocument;
		}
		return null;
	}

	/**
	 * Applies one queued task per call, removing it from the map before running it, and schedules
	 * itself again after half a second. The call that finds the map empty clears the running flag.
	 * Example: a font-size request and a night-mode request made together are applied on two calls
	 * half a second apart.
	 */
	private void processPagedDocTaskQueue() {
		if (!pagedDocTaskQueue.isEmpty()) {
			pagedDocTaskQueueRunning = true;

			Enumeration<String> enumeration = pagedDocTaskQueue.keys();
			String pageDocTaskKey = enumeration.nextElement();
			if (pageDocTaskKey != null) {
				PagedDocTask pagedDocTask = pagedDocTaskQueue.remove(pageDocTaskKey);
				if (pagedDocTask != null) {
					switch (pagedDocTask.name) {
						case "PPNightModeChangeNotification":
							setNightModeImpl(pagedDocTask.toggle);
							break;
						case "PPTextSizeChangeNotification":
							setContentFontSizeImpl(pagedDocTask.integer);
							break;
					}
				}
			}
			PPDispatchUtils.performNewSelectorAfterDelay(this, "processPagedDocTaskQueue", null, 0.5);
		} else {
			pagedDocTaskQueueRunning = false;
		}
	}

	/**
	 * Finishes every tracked activity whose exact class is not among the allowed classes; with no
	 * arguments, every tracked activity is finished. Entries whose activity has already been
	 * collected count as not allowed and are dropped from the stack.
	 */
	private void resetActivityStack(Class<? extends Activity>... allowedActivities) {
		ArrayList<Activity> activitiesToRemove = new ArrayList<Activity>();
		for (WeakReference<Activity> ref : activityStack) {
			if (ref != null) {
				if (!activityClassIsAllowed(allowedActivities, ref.get())) {
					activityStack.remove(ref);
					// Inserting at the front reverses the order, so activities are finished newest
					// first.
					activitiesToRemove.add(0, ref.get());
				}
			}
		}

		for (Activity activity : activitiesToRemove) {
			if (activity != null) activity.finish();
		}
	}

	/**
	 * Matches the exact class only, so a subclass of an allowed class is not allowed, and a null
	 * activity is never allowed.
	 */
	private boolean activityClassIsAllowed(Class<? extends Activity>[] allowedActivities, Activity activity) {
		if (activity != null) {
			for (Class<? extends Activity> allowedActivityClass : allowedActivities) {
				if (allowedActivityClass.equals(activity.getClass())) {
					return true;
				}
			}
		}
		return false;
	}

	// Points the private preferences field of Application at the global preferences file.
	private void resetUserPreferencesToGlobalName() {
		// Sets the static field by reflection. Both reflection errors are ignored, so if that
		// field is renamed in Application, this method does nothing. Mode 0 is the private mode.
		Class c = Application.class;
		Field preferences = null;

		try {
			preferences = c.getDeclaredField("preferences");
			preferences.setAccessible(true);
			preferences.set(null, Application.context().getSharedPreferences("Pugpig.Application", 0));
		} catch (NoSuchFieldException e) {

		} catch (IllegalAccessException e) {

		}
	}

	// Work out the name of the active endpoint and pass it on to analytics.
	private void setActiveEndpointName(String activeEndpoint) {

		// With exactly one configured endpoint, its name is used whatever URL is active. Otherwise
		// the entry whose URL equals the given one supplies the name, and with no match the name
		// is Default. Analytics only hears about changes.
		String endpointName = null;
		ArrayList<Dictionary> endpointsArray = PPConfig.sharedConfig().endpoints();

		if (endpointsArray.size() == 1){
			Dictionary dict = (Dictionary) endpointsArray.get(0);
			endpointName = (String) dict.objectForKey("Name");
		} else {
			Iterator iter = endpointsArray.iterator();
			while(iter.hasNext()) {
				Dictionary dict = (Dictionary) iter.next();
				String url = (String) dict.objectForKey("URL");
				if (url.equals(activeEndpoint)) {
					endpointName = (String) dict.objectForKey("Name");
					break;
				}
			}
		}

		if (endpointName == null) {
			endpointName = "Default";
		}

		if (!activeEndpointName.equals(endpointName)) {
			KGAnalyticsManager.sharedInstance().setFeedName(endpointName);
			activeEndpointName = endpointName;
		}
	}

	/**
	 * The index selects from the configured font sizes; for example, index 2 of sizes 12, 14, 16
	 * stores 16. If the size is unchanged, nothing is cleared, saved, tracked or posted. Otherwise
	 * render state is cleared before the new size is saved and the change notification is posted.
	 */
	private void setContentFontSizeImpl(int fontSizeIndex) {
		UserDefaults appDefaults = new UserDefaults();
		float fontSize = appDefaults.floatForKey("fontSize");
		float newFontSize = PPConfig.sharedConfig().fontSizes().get(fontSizeIndex);

		if (fontSize != newFontSize) {
			DocumentManager.sharedManager().clearRenderState();

			if (_scrapbook != null) {
				_scrapbook.clearRenderState();
			}
            appDefaults.setFloat(newFontSize, "fontSize");
			appDefaults.synchronize();

			KGAnalyticsManager.sharedInstance().trackTextResize(StringUtils.machineFormat("%.2f",newFontSize));
			NotificationCenter.postNotification("PPTextSizeChangeNotification", null);
		}
	}

	private void setLastUpdated() {
		UserDefaults userDefaults = new UserDefaults();
		userDefaults.setLong(new Date().getTime(), kLastUpdatedAtKey);
		userDefaults.synchronize();
	}

	/**
	 * Follows the same pattern as the font-size change: only a real change clears cached rendering
	 * for documents and the scrapbook, saves the flag, tracks it and posts the notification.
	 */
	private void setNightModeImpl(boolean nightMode) {
		UserDefaults appDefaults = new UserDefaults();

		if (appDefaults.boolForKey("KGNightMode") != nightMode) {
			DocumentManager.sharedManager().clearRenderState();
			if (_scrapbook != null) {
				_scrapbook.clearRenderState();
			}

			appDefaults.setBool(nightMode, "KGNightMode");
			appDefaults.synchronize();

			KGAnalyticsManager.sharedInstance().trackNightModeChanged(nightMode);

			NotificationCenter.postNotification("PPNightModeChangeNotification", null);
		}
	}

	/**
	 * The index travels to the account screen as an intent extra; showAccount() with no argument
	 * passes -1.
	 */
	private boolean showAccount(int providerIndex) {
		ViewLauncher launcher = ViewLauncher.launcherForClass(AccountViewController.class);
		Intent intent = PPAppUtils.getViewControllerIntent(launcher);
		intent.putExtra("MENU_OPTION_INDEX", providerIndex);
		return showAccount(intent);
	}

	/**
	 * Always reports true, so link routing treats the request as handled.
	 */
	private boolean showAccount(Intent intent) {
		showSettingsActivity(AccountViewController.class, intent);
		return true;
	}

	private boolean showAccountForTitle(String title) {
		ViewLauncher launcher = ViewLauncher.launcherForClass(AccountViewController.class);
		Intent intent = PPAppUtils.getViewControllerIntent(launcher);
		intent.putExtra("MENU_OPTION_TITLE", title);
		return showAccount(intent);
	}

	private boolean showSettings(Intent intent) {
		showSettingsActivity(SettingsViewController.class, intent);
		return true;
	}

	/**
	 * Runs after the update check, one second after the picker is shown. The request time is saved
	 * only after the dialog has been shown, and any failure while building or showing it is
	 * swallowed; in that case the stored time is left as it was.
	 */
	private void showApplicationUpdateRequestImpl() {
		try {
			AlertDialog.Builder applicationUpdateRequestAlertBuilder = new AlertDialog.Builder(Application.topActivity());

			applicationUpdateRequestAlertBuilder.setTitle(PPStringUtils.get(R.string.pugpig_application_update_alert_title));
			applicationUpdateRequestAlertBuilder.setMessage(PPStringUtils.get(R.string.pugpig_application_update_alert_message));
			applicationUpdateRequestAlertBuilder.setCancelable(true);

			applicationUpdateRequestAlertBuilder.setNegativeButton(PPStringUtils.get(R.string.pugpig_button_application_ignore),	null);

			applicationUpdateRequestAlertBuilder.setPositiveButton(PPStringUtils.get(R.string.pugpig_button_application_update), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean succeeded = false;
					Activity currentActivity = Application.topActivity();
					String packageName;

					if (currentActivity != null) {
						packageName = currentActivity.getPackageName();
						// The package name identifies the app on the store page; when the
						// configured store name matches the string checked below, that store's own
						// link scheme is used instead.
						Uri appStoreDetailsUri = Uri.parse("http://play.google.com/store/apps/details?id=" +packageName);

						if (PPConfig.sharedConfig().storeName().equals("amazon")) {
							appStoreDetailsUri = Uri.parse("amzn://apps/android?p=" + packageName);
						}

						Intent appStoreDetailsIntent = new Intent(Intent.ACTION_VIEW, appStoreDetailsUri);

						// The store page is started only if some installed app can handle the
						// intent. Otherwise succeeded stays false and the request time is reset.
						if (appStoreDetailsIntent.resolveActivity(currentActivity.getPackageManager()) != null) {
							currentActivity.startActivity(appStoreDetailsIntent);
							succeeded = true;
						}
					}

					if (!succeeded) {
						// reset the request time so the update is offered again
						UserDefaults appDefaults = new UserDefaults();
						appDefaults.setLong(0, "PPLastApplicationUpdateRequestTime");
						appDefaults.synchronize();
					}
				}
			});
			applicationUpdateRequestAlertBuilder.show();

			UserDefaults appDefaults = new UserDefaults();
			appDefaults.setLong(new Date().getTime(), "PPLastApplicationUpdateRequestTime");
			appDefaults.synchronize();

		} catch (Throwable t) {
		}
	}

	/**
	 * Any detail screen is finished first so the settings screen ends up on top. A running
	 * settings activity of the same class is reused by replacing its intent; otherwise the stack
	 * is trimmed to the listed parents and a new activity is added.
	 */
	private void showSettingsActivity(Class<? extends SettingsViewController> settingsActivityClass, Intent intent) {
		Activity settingsActivity = null;

		Activity detailViewControllerActivity = runningActivityOfType(DetailViewController.class);

		if (detailViewControllerActivity != null) {
			detailViewControllerActivity.finish();
		}

		settingsActivity = runningActivityOfType(settingsActivityClass);

		if (settingsActivity != null) {
			settingsActivity.setIntent(intent);
		} else {
			// Reset stack + add relevant parents (the docpicker) to allow back navigation
			resetActivityStack(StartViewController.class, DocumentPickerViewController.class, DocumentViewController.class, ScrapbookingViewController.class);
			PPAppUtils.addViewController(intent);
		}
	}

	/**
	 * Passes a menu title instead of an index, for links that name a settings section.
	 */
	private boolean showSettingsTitle(String title) {
		ViewLauncher launcher = ViewLauncher.launcherForClass(SettingsViewController.class);
		Intent intent = PPAppUtils.getViewControllerIntent(launcher);
		intent.putExtra("MENU_OPTION_TITLE", title);
		return showSettings(intent);
	}

	/**
	 * Replaces the document's entry with the current time and removes uuids of documents the
	 * manager no longer holds, so the stored map stays bounded by the document list. The map is
	 * then saved.
	 */
	private void updateLastOpenedDateForDocument(Document document) {
		// loads documentLastOpenedDates if needed
		lastOpenedDateForDocument(document);
		ArrayList<String> datesArray = new ArrayList<String>();

		datesArray.add(String.valueOf(new Date().getTime()));
		documentLastOpenedDates.setObject(datesArray, document.uuid());

		Set<String> docUuids = new HashSet<String>();
		ArrayList<Document> documentSnapshots = DocumentManager.sharedManager().documents();
		for (Document doc : documentSnapshots) {
			docUuids.add(doc.uuid());
		}

		for (String uuid : documentLastOpenedDates.allKeys()) {
			boolean docFound = docUuids.contains(uuid);

			if (!docFound) {
				documentLastOpenedDates.removeObjectForKey(uuid);
			}
		}

		UserDefaults appDefaults = new UserDefaults();
		appDefaults.setObject(documentLastOpenedDates, "PPDocumentLastOpenedDates");
        appDefaults.synchronize();
    }

	// Private ApplicationDelegate Callbacks

	protected void authChangeNotification() {
	    String credentials = PPPurchasesManager.sharedManager().globalAuthCredentials();
	    boolean authsAreTheSame = true;

		if (credentials != null || activeGlobalAuthCredentials != null) {
	        authsAreTheSame = credentials != null && activeGlobalAuthCredentials != null && credentials.equals(activeGlobalAuthCredentials);
		}


	    if (!authsAreTheSame) {
            activeGlobalAuthCredentials = credentials;
            PPDispatchUtils.performNewSelectorAfterDelay(this, "refreshDocuments", null, 2);
		}
		KGAnalyticsManager.sharedInstance().setCustomUserProperties(PPPurchasesManager.sharedManager().userInfo());
	}

	/**
	 * The notification object must be the feed. Without a document picker, a feed change counts as
	 * a refresh, so the last-updated time and the label are renewed.
	 */
	protected void feedChangedNotification(Notification notification) {
		OPDSFeed feed = (OPDSFeed) notification.object();
		GlobalSearchViewController.configureWithFeed(feed);
		if (!hasDocumentPicker) {
			setLastUpdated();
			updateRefreshedAgoLabel();
		}
	}

	/**
	 * This flag and onResume's are maintained by the observers added in didFinishLaunching;
	 * appIsInForeground reads them before a document is auto-opened.
	 */
	protected void onPause() {
		isAppInForeground = false;
	}

	protected void onResume() {
		isAppInForeground = true;
	}

// Public ApplicationDelegate Callbacks

	@Override
	public void willEnterForeground() {
		KGAnalyticsManager.sharedInstance().trackApplicationWillEnterForeground();
		if (canReapplyConfiguration() && PPDynamicBundleManager.applyActiveBundle(false)) {
			applyConfiguration();
			showSplashScreen();
		}

		PPDynamicBundleManager.updateBundle();

		if (initialised && !isLoading() ) {
			refreshDocuments();
		}
	}

	@Override
	public void willResignActive() {
	}

	@Override
	public void didBecomeActive() {
	}

	@Override
	public void didEnterBackground() {
		KGAnalyticsManager.sharedInstance().trackApplicationDidEnterBackground();
	}

	@Override
	public void didFinishLaunching() {
		PPAppUtils.handleRestartingFromCrash();

		// Observers are registered by method name, so renaming authChangeNotification,
		// feedChangedNotification, onResume or onPause requires changing these strings too.
		NotificationCenter.addObserver(this, "authChangeNotification", "KGAuthChangeNotification", null);
		NotificationCenter.addObserver(this, "feedChangedNotification", DocumentManager.OPDSChangedNotification, null);
		NotificationCenter.addObserver(this, "onResume", Application.DidBecomeActiveNotification, null);
		NotificationCenter.addObserver(this, "onPause", Application.WillResignActiveNotification, null);
	}

	/**
	 * Resolves the uuid saved by setOPDSUpdated; returns null when none is stored.
	 */
	public Document newDocument() {
		String value = new UserDefaults().stringForKey(newDocumentKey);
		if (value != null) {
			return DocumentManager.sharedManager().documentWithUuid(value);
		}
		return null;
	}

	public int docPickerFilterIndex() {
		return _docPickerFilterIndex;
	}

	public String docPickerFilterName() {
		return _docPickerFilterName;
	}
	public Dictionary docPickerPosition() {
		return _docPickerPosition;
	}

	/**
	 * Loads the stored endpoint once and posts the change notification with it. A stored value is
	 * kept if it equals a configured endpoint URL or its path is a preview code path. Otherwise it
	 * is cleared through setActiveEndpoint(null), which also posts and starts a refresh. Returns
	 * null when nothing valid is stored.
	 */
	public String activeEndpoint() {
		if (cachedActiveEndpoint == null) {
			UserDefaults appDefaults = new UserDefaults();
			cachedActiveEndpoint = appDefaults.stringForKey("KGActiveEndpoint");
			NotificationCenter.postNotification(activeEndpointChangedNotification, cachedActiveEndpoint);

			if (cachedActiveEndpoint != null) {
				ArrayList<Dictionary> endpoints = PPConfig.sharedConfig().endpoints();

				// Keep the stored endpoint only if it is still configured
				if (endpoints != null) {
					for (Dictionary endpointDict : endpoints) {
						String url = (String) endpointDict.objectForKey("URL");
						if (url != null) {
							if (cachedActiveEndpoint.equals(url)) {
								return cachedActiveEndpoint;
							}
						}
					}
				}

				URL url = URLUtils.URLWithString(cachedActiveEndpoint);
				if (url != null) {
					//If the url is a pugpig preview url allow it through explicitly.
					if(url.getPath().startsWith("/pugpig_previews/codes/")){
						return cachedActiveEndpoint;
					}
				}
				setActiveEndpoint(null);

			}
		}

		return cachedActiveEndpoint;
	}

	/**
	 * Example: with nothing stored, the empty string is cached and null returned; a stored GB is
	 * cached and returned until setActiveForcedNetworkCountryCode changes it.
	 */
	public String activeForcedNetworkCountryCode() {
		if (cachedActiveForcedNetworkCountryCode == null) {
			String countryCode = new UserDefaults().stringForKey("KGPPForcedNetworkCountryCode");
			if (countryCode == null) {
				countryCode = "";
			}
			cachedActiveForcedNetworkCountryCode = countryCode;
		}
		return cachedActiveForcedNetworkCountryCode.length() > 0 ? cachedActiveForcedNetworkCountryCode : null;
	}

	/**
	 * Passing null removes the key and clears the cache, so the next read reloads and caches the
	 * empty string.
	 */
	public void setActiveForcedNetworkCountryCode(String networkCountryCode) {
		cachedActiveForcedNetworkCountryCode = networkCountryCode;

		UserDefaults appDefaults = new UserDefaults();

		if (networkCountryCode != null) {
            appDefaults.setObject(networkCountryCode, "KGPPForcedNetworkCountryCode");
		} else {
			appDefaults.remove("KGPPForcedNetworkCountryCode");
		}
		appDefaults.synchronize();
	}

	public String activeGlobalAuthCredentials() {
		return activeGlobalAuthCredentials;
	}

	/**
	 * Rebuilds the manager's filters. Without filter configuration it adds All, Downloaded and any
	 * dynamic grouped filters. With configuration, each entry's Class is instantiated. A grouped
	 * filter whose entry holds a single key expands into the dynamic grouped filters; any other
	 * filter is initialised with its entry. If nothing was added, All is the fallback.
	 */
	public void addFiltersToManager(PPDocumentPickerFilterManager filterManager ){
		boolean filterAdded = false;
		int oldFilterIndex = filterManager.currentFilterIndex();

		filterManager.reset();
		ArrayList<Dictionary> filterProviders = PPConfig.sharedConfig().filterProviders();
		PPDocumentFilter filter;

		if (filterProviders == null) {
			filter = new PPAllDocumentFilter();
			filterManager.addFilter(filter);
			filterAdded = true;

			filter = new PPDownloadedDocumentFilter();
			filterAdded = true;
			filterManager.addFilter(filter);

			filterAdded = PPGroupedDocumentFilter.addDynamicFiltersToManager(filterManager);
		}
		else {
			Iterator iter = filterProviders.iterator();
			while (iter.hasNext()) {
				Dictionary providerDict = (Dictionary) iter.next();
				String className = (String) providerDict.objectForKey("Class");
				if (className != null) {
					className = className.trim();
				}

				filter = (PPDocumentFilter) PPCustomClassHelper.instanceFromName(className, PPDocumentFilter.class);

				if (filter != null) {
					if (!(filter instanceof PPGroupedDocumentFilter) || (providerDict.count() != 1) ) {
						filter.initWithParameters(providerDict);
						filterManager.addFilter(filter);
						filterAdded = true;
					} else {
						filterAdded = PPGroupedDocumentFilter.addDynamicFiltersToManager(filterManager) || filterAdded;
					}
				}
			}

			if (!filterAdded) {
				filter = new PPAllDocumentFilter();
				filterAdded = true;
				filterManager.addFilter(filter);
			}
		}
		// The old index is restored as a plain number, so it may point at a different filter if
		// the list changed.
		filterManager.setCurrentFilterIndex(oldFilterIndex);
	}

	/**
	 * Defaults to true until the user sets it; the Wi-Fi variant below follows the same rule.
	 */
	public boolean allowMobileAutomaticDownloads(){
		UserDefaults appDefaults = new UserDefaults();
		return (!appDefaults.keyExists("PPMobileAutomaticDownloads")) || appDefaults.boolForKey("PPMobileAutomaticDownloads");
	}

	public void setAllowMobileAutomaticDownloads(boolean allowMobileDownloads) {
		UserDefaults appDefaults = new UserDefaults();
		appDefaults.setBool(allowMobileDownloads, "PPMobileAutomaticDownloads" );
		appDefaults.synchronize();

		KGAnalyticsManager.sharedInstance().trackMobileDownloadsChanged(allowMobileDownloads);
	}

	public boolean allowWifiAutomaticDownloads() {
		UserDefaults appDefaults = new UserDefaults();
		return (!appDefaults.keyExists("PPWifiAutomaticDownloads")) || appDefaults.boolForKey("PPWifiAutomaticDownloads");
	}

	public void setAllowWifiAutomaticDownloads(boolean allowWifiDownloads) {
		UserDefaults appDefaults = new UserDefaults();
		appDefaults.setBool(allowWifiDownloads, "PPWifiAutomaticDownloads");
		appDefaults.synchronize();
		KGAnalyticsManager.sharedInstance().trackWifiDownloadsChanged(allowWifiDownloads);
	}

	/**
	 * Falls back to the configured default until the user chooses a duration; clearOldEditions
	 * treats 0 or less as disabled.
	 */
	public int autoArchiveDuration() {
		UserDefaults appDefaults = new UserDefaults();
		return appDefaults.keyExists("PPAutoArchiveDuration") ? appDefaults.integerForKey("PPAutoArchiveDuration") : PPConfig.sharedConfig().defaultAutoArchiveDuration();
	}

	public void setAutoArchiveDuration(int archiveDuration) {
		UserDefaults appDefaults = new UserDefaults();
		appDefaults.setInteger(archiveDuration, "PPAutoArchiveDuration");
		appDefaults.synchronize();

		KGAnalyticsManager.sharedInstance().trackAutoArchiveDurationChanged(archiveDuration);
	}

	// Adds the global auth credentials to URLs on the active endpoint's host.
	public URL authorisedURLfromURL(URL url) {
		if (activeGlobalAuthCredentials != null) {
			URL endpointURL = URLUtils.URLWithString(activeEndpoint());
			if (endpointURL != null && endpointURL.getUserInfo() == null && url.getHost().equals(endpointURL.getHost()) && activeGlobalAuthCredentials.split(":").length == 2) {
				String authorisedURL = url.getProtocol() + "://" + activeGlobalAuthCredentials + "@" + url.getHost();
				if (url.getPort() != -1) {
					authorisedURL += ":" + url.getPort();
				}
				authorisedURL += url.getFile();
				if (url.getRef() != null) {
					authorisedURL += "#" + url.getRef();
				}
				url = URLUtils.URLWithString(authorisedURL);
			}
		}
		return url;
	}

	public void captureUserDetails() {
		ViewLauncher launcher = ViewLauncher.launcherForClass(UserDetailsViewController.class);
		Application.context().startActivity(PPAppUtils.getViewControllerIntent(launcher));
	}

	// Clear the content of documents neither downloaded nor opened within the auto archive duration (in days).
	public void clearOldEditions() {
		int archiveDuration = autoArchiveDuration();
		if (archiveDuration > 0) {
			Date expiryDate = new Date(System.currentTimeMillis() - archiveDuration * 24L * 60L * 60L * 1000L);
			for (Document document : DocumentManager.sharedManager().documents()) {
				if (document.lastDownloadedDate() != null) {
					Date lastUsedDate = document.lastDownloadedDate();
					Date lastOpenedDate = lastOpenedDateForDocument(document);
					if (lastOpenedDate != null && lastOpenedDate.after(lastUsedDate)) {
						lastUsedDate = lastOpenedDate;
					}
					if (lastUsedDate.before(expiryDate)) {
						document.clearContent();
					}
				}
			}
		}
	}

	/**
	 * With no allowed classes, every tracked activity is finished.
	 */
	public void closeApp() {
		isClosingApp = true;
		resetActivityStack();
	}

	/**
	 * Returns the first index whose size is at least the stored size. Example: with sizes 12, 14,
	 * 16, a stored 15 gives 2. A stored 20 passes every entry, the loop ends at 3, and 2, the last
	 * index, is returned. An empty list returns -1.
	 */
	public int contentFontSize() {
		float fontSize = new UserDefaults().floatForKey("fontSize");
		ArrayList<Float> fontSizes = PPConfig.sharedConfig().fontSizes();
		int index;
		for (index = 0; index < fontSizes.size(); index++) {
			if (fontSize <= fontSizes.get(index)) {
				return index;
			}
		}
		return index - 1;
	}

	public boolean appIsInForeground() {
		return isAppInForeground;
	}

	public boolean hasDocuments () {
		return DocumentManager.sharedManager().documents().size() > 0;
	}

	public boolean hasUpdatedOPDS() {
		return opdsUpdated;
	}

	// Perform any setup after application created.
	public void init() {
		// The previous default handler is saved before the replacement is installed so crashes can
		// be passed on. Preferences are redirected and the dynamic bundle loaded before
		// applyConfiguration. The download delegate, user agent and resumed downloads are set up
		// before the first refresh.
		if (!initialised) {
			ppOldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());

			Application.registerProtocolHandler("internal-http", PPDummyStreamHandler.class);
			Application.registerProtocolHandler("internal-https", PPDummyStreamHandler.class);
			Application.registerProtocolHandler("external-http", PPDummyStreamHandler.class);
			Application.registerProtocolHandler("external-https", PPDummyStreamHandler.class);
			PPAppUtils.registerProtocolHandler("tel");

			DocumentManager.setCacheClass(PPFileURLCache.class);

			SingleFileDocumentType.register();

			PPDynamicBundleManager.loadDynamicBundle();

		    (new Object[1])[0] = PPConfig.versionName();
            (new Object[1])[0] = PPConfig.appVersionExpanded(true);
            (new Object[1])[0] = PPConfig.appMetaData();
			(new Object[1])[0] = PPConfig.androidVersion();
			(new Object[1])[0] = PPConfig.deviceInfo();
			(new Object[1])[0] = PPConfig.webViewVersion();
            (new Object[1])[0] = PPAppUtils.isPreviewApplication() ? "preview" : "standard";

			GarbageCollector.sharedGarbageCollector();

			resetUserPreferencesToGlobalName();
			applyConfiguration();

			DocumentManager.setUseCacheAge(true);
			Library.sharedLibrary().setActiveConnectionCountLimit(8);
			DocumentManager.sharedManager().setDownloadDelegate(new PPDownloadDelegate());

			String platformName = PPTheme.isPhone() ? "phone" : "tablet" ;

			DocumentManager.sharedManager().setUserAgent(String.format("%s on %s", DocumentManager.sharedManager().userAgent(), platformName));

			DocumentManager.sharedManager().resumeDownloads();

			UserDefaults appDefaults = new UserDefaults();
			// The flag is read before it is set, so trackFirstRun fires only on the first launch
			// with these defaults.
			boolean hasRunOnce = appDefaults.boolForKey("PPHasRunOnce");
			appDefaults.setBool(true, "PPHasRunOnce");
			appDefaults.synchronize();
			if (!hasRunOnce) {
				KGAnalyticsManager.sharedInstance().trackFirstRun();
			}

			// Track changes to the system notification setting.
			boolean systemNotificationsEnabled = NotificationManagerCompat.from(Application.context()).areNotificationsEnabled();
			(new Object[1])[0] = systemNotificationsEnabled ? "Enabled" : "Disabled";

			// A missing key counts as enabled. The stored value is made to follow the system
			// setting, and each mismatch found at startup is tracked.
			boolean notificationsEnabled = (!appDefaults.keyExists("PPNotificationsEnabled")) || appDefaults.boolForKey("PPNotificationsEnabled");

			if (systemNotificationsEnabled != notificationsEnabled) {
				appDefaults.setBool(systemNotificationsEnabled, "PPNotificationsEnabled");
				appDefaults.synchronize();
				KGAnalyticsManager.sharedInstance().trackNotificationsChanged(systemNotificationsEnabled);
			}

			PromoSlotsManager.sharedInstance();

			refreshDocuments();

			// WebView debugging is available from API 19 and is turned on only in development
			// mode.
			if (Build.VERSION.SDK_INT >= 19 && PPConfig.isDevelopmentMode()) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			PPDynamicBundleManager.updateBundle();

			hasDocumentPicker = PPConfig.sharedConfig().enableDocPicker();
			shouldAutomaticallyOpenDocument = PPConfig.sharedConfig().enableAutoDocumentOpen();
			initialised = true;
		}
	}

	public boolean isLoading() {
		return loading;
	}
	public boolean isResetting() {
		return resetting;
	}

	public void openDocument(Document document) {
		openDocument(document, null);
	}

	/**
	 * When the same document is reopened, the document screen is kept so it can be reused;
	 * otherwise only the start and picker screens survive. The open time is recorded, and the
	 * new-document marker is cleared if it points at this document. A custom data source opens its
	 * first page URL in the browser after returning to the picker; other documents open in the
	 * document screen at pageURL.
	 */
	public void openDocument(final Document document, URL pageURL) {
		if (document != null && document.equals( DocumentManager.sharedManager().currentlyReadingDocument())) {
			resetActivityStack(StartViewController.class, DocumentPickerViewController.class, DocumentViewController.class);
		} else {
			resetActivityStack(StartViewController.class, DocumentPickerViewController.class);
		}

		updateLastOpenedDateForDocument(document);

		UserDefaults appDefaults = new UserDefaults();
		String newDocumentUUID = appDefaults.stringForKey(newDocumentKey);
		if (document.uuid().equals(newDocumentUUID)) {
			appDefaults.remove(newDocumentKey);
			appDefaults.synchronize();
		}

		if (PPDocumentUtils.hasCustomDataSource(document)) {
			final DocumentDataSource ds = document.dataSource();
			returnToDocumentPicker(new RunnableWith<ViewController>() {
				@Override
				public void run(ViewController withObject) {
					PPBrowserHelper.openURL(ds.urlForPageNumber(0));
				}
			});
		} else {
			PPAppUtils.startViewController(DocumentViewController.class, new RunnableWith<DocumentViewController>() {
				@Override
				public void run(DocumentViewController withObject) {
					withObject.openDocument(document, pageURL);
					if (!hasDocumentPicker) {
						// Without a picker, opening a document while online counts as a refresh.
						if (NetworkReachability.isNetworkReachable()) {
							setLastUpdated();
							updateRefreshedAgoLabel();
						}
					}
				}
			});
		}
	}

	/**
	 * Trims the stack to the start, picker, document and scrapbook screens so back navigation
	 * leads there. It then opens the current scrapbook, which is null when scrapbooking is off.
	 */
	public boolean openScrapbook() {
		resetActivityStack(StartViewController.class, DocumentPickerViewController.class, DocumentViewController.class, ScrapbookingViewController.class);
		PPAppUtils.startViewController(ScrapbookingViewController.class, new RunnableWith<ScrapbookingViewController>() {
			@Override
			public void run(ScrapbookingViewController withObject) {
				withObject.openScrapbook(_scrapbook);
			}
		});
		return true;
	}

	/**
	 * Returns true when an endpoint was already active or configuration lists any endpoint, even
	 * if only the feed picker ends up shown. With one endpoint, it is chosen directly. With
	 * several, an entry whose Autoselect Conditions contain the device country wins at once;
	 * otherwise the last entry containing * is used. A firstrun: entry qualifies only until an
	 * endpoint has ever been selected. Example: country GB with entries GB,IE and * picks the
	 * first.
	 */
	public boolean pickEndpoint() {
		boolean feedPickerShown = activeEndpoint() != null;

		if (!feedPickerShown) {
			ArrayList<Dictionary> endpointsArray = PPConfig.sharedConfig().endpoints();

			if (endpointsArray != null && endpointsArray.size() > 0) {
				feedPickerShown = true;
				Dictionary endpointDict;

				if (endpointsArray.size() == 1) {
					endpointDict = (Dictionary) endpointsArray.get(0);
					// setActiveEndpoint also starts a feed refresh.
					setActiveEndpoint((String) endpointDict.objectForKey("URL"));
				} else {
					String countryCode = deviceCountryCode();
					Dictionary chosenEndpoint = null;
					Dictionary fallbackEndpoint = null;

					UserDefaults appDefaults = new UserDefaults();
					boolean noEndpointSelectedYet = !appDefaults.boolForKey("PPEndpointWasSelected");

					Iterator iter = endpointsArray.iterator();

					while (iter.hasNext()) {
						endpointDict = (Dictionary) iter.next();

						String autoSelectConditions = (String) endpointDict.objectForKey("Autoselect Conditions");
						if (autoSelectConditions != null) {
							boolean autoSelectConditionFirstRun = autoSelectConditions.contains("firstrun:");

							boolean validCondition = true;
							if (autoSelectConditionFirstRun) {
								validCondition = noEndpointSelectedYet;
							}
							if (!countryCode.isEmpty() && autoSelectConditions.contains(countryCode) && validCondition) {
								chosenEndpoint = endpointDict;
								break;
							}
							if (autoSelectConditions.contains("*") && validCondition) {
								fallbackEndpoint = endpointDict;
							}
						}
					}

					if (chosenEndpoint != null) {
						setActiveEndpoint((String) chosenEndpoint.objectForKey("URL"));
					} else if (fallbackEndpoint != null) {
						setActiveEndpoint((String) fallbackEndpoint.objectForKey("URL"));
					} else {
						showFeedPicker();
					}
				}
			}
		}

		// Reads the endpoint again because the branches above may have just set it.
		if (activeEndpoint() != null) {
			setActiveEndpointName(activeEndpoint());
			showSplashScreen();
		}

		return feedPickerShown;
	}

	// Track the click; the caller handles the link.
	public boolean promoSlotClick(PromoSlot promoSlot) {
		KGAnalyticsManager.sharedInstance().trackPromoClicked(promoSlot.identifier());
		return true;
	}

	// Track the click and route the slot's link.
	public void promoSlotExecute(PromoSlot promoSlot) {
		KGAnalyticsManager.sharedInstance().trackPromoClicked(promoSlot.identifier());
		routeInternalAppURL(promoSlot.link());
	}

	public void refreshDocuments() {
		refreshDocumentsAndDownload(false);
	}

	/**
	 * Shows an alert and stops when configuration has no endpoints and there is no usable endpoint
	 * URL. loading becomes true only when the network is reachable, so an offline attempt does not
	 * block the next one.
	 */
	public void refreshDocumentsAndDownload(final boolean downloadLatestIssue) {
		final URL url = URLUtils.URLWithString(activeEndpoint());

		ArrayList<Dictionary> endpointUrls = PPConfig.sharedConfig().endpoints();

		if ((endpointUrls == null || endpointUrls.size() == 0) && (url == null || url.getHost().length() == 0)) {
			AlertView alert = new AlertView("No OPDS Feed", "The config seems to be missing an OPDS endpoint.", null, PPStringUtils.get(R.string.pugpig_button_ok), (String) null);
			alert.show();
			return;
		}

		if (url == null || loading) {
			return;
		}

		loading = NetworkReachability.isNetworkReachable();
		opdsUpdated = false;

		// The uuid and updated date of each downloaded document are captured before the feed
		// reloads, so the response handler can compare old and new dates.
		final ArrayList<HashMap<String,Object>> downloadedDocumentProperties = new ArrayList<HashMap<String, Object>>();

		for (Document document : DocumentManager.sharedManager().documents()) {
			if (PPDocumentUtils.isDownloaded(document)) {
				HashMap<String,Object> props = new HashMap<String,Object>();
				props.put("uuid", document.uuid());

				if (document.updatedDate() != null) {
					props.put("updatedDate", document.updatedDate());
				}

				downloadedDocumentProperties.add(props);
			}
		}

		DocumentManager.sharedManager().addDocumentsFromOPDSFeedURL(url, true, new DocumentManager.OPDSResponseHandler() {
			@Override
			public void apply(int statusCode, Exception exception) {
				// Runs when the feed response arrives, with or without an exception.
				setOPDSUpdated(url, exception);

				// Give the docpickers time to do their thing before allowing another load
				PPDispatchUtils.performNewSelectorAfterDelay( AppDelegate.this, "finishedLoadingOPDS", null, 15);

				// Auto open the new document if required
				final Document doc = newDocument();
				// The flag is cleared before the open is posted, so one document is auto-opened
				// per enable. The task delayed by 100 ms checks again that the app is in the
				// foreground.
				if (shouldAutomaticallyOpenDocument && NetworkReachability.isNetworkReachable() && doc != null) {
					shouldAutomaticallyOpenDocument = false;

					Dispatch.mainQueue().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (appIsInForeground()) {
								PPDocumentUtils.preview(doc, PPDocumentUtils.RequestedBy.System);
								openDocument(doc);
							}
						}
					}, 100);
				}

				if (downloadLatestIssue && !DocumentManager.sharedManager().documents().isEmpty()) {
					Document firstDocument = DocumentManager.sharedManager().documents().get(0);

					if (firstDocument != null) {
						// Downloads the first document only if it is in state 0 and either needs
						// no authorisation or is already purchased.
						if (firstDocument.state() == 0) {
							if (!firstDocument.requiresAuthorisation() || firstDocument.isPurchased()) {
								// the first document is the latest issue - this may not always be the case
								firstDocument.authoriseAndDownload();
							}
						}
					}
				}

				for(HashMap<String,Object> docProperties : downloadedDocumentProperties) {
					final Document downloadedDocument = DocumentManager.sharedManager().documentWithUuid((String) docProperties.get("uuid"));

					if (downloadedDocument != null) {
						// A downloaded document found in state 0 after the reload is checked again
						// on the main queue. It gets state 5 if its updated date has not moved
						// past the saved one, and state 1 if it has or no date was saved.
						// Documents without a data source are left as they are.
						if (downloadedDocument.state() == 0) {

							Dispatch.mainQueue().post(new Runnable() {
								@Override
								public void run() {
									if (downloadedDocument.state() == 0) {
										if (PPDocumentUtils.dataSource(downloadedDocument) != null) {
											Date latestUpdatedDate = downloadedDocument.updatedDate();
											Date oldUpdatedDate = (Date) docProperties.get("updatedDate");

											if (oldUpdatedDate != null && latestUpdatedDate.compareTo(oldUpdatedDate) <= 0) {
												PPDocumentUtils.setState(downloadedDocument, 5);
											} else {
												PPDocumentUtils.setState(downloadedDocument, 1);
											}
										}
									}
								}
							});
						}
					}
				}
			}
		});
	}

	public  void registerActivity(Activity activity) {
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Clears the endpoint and auth providers, resets the picker filter and shows the splash
	 * screen. Two seconds later every document is archived. resetting stays true until finishReset
	 * completes.
	 */
	public void reset() {
		resetting = true;
        setActiveEndpoint(null);
		KGAnalyticsManager.sharedInstance().trackApplicationReset();
		PPPurchasesManager.sharedManager().resetAuthorisationProviders();
		PPPurchasesManager.sharedManager().setup();
		// Always reset the DocumentPicker Filter on logout
		setDocPickerFilterIndex(0);

		showSplashScreen();
		PPDispatchUtils.performNewSelectorAfterDelay(this, "clearAllDocuments", null, 2);
    }

	public void resetActiveEndpoint(String url) {
		setActiveEndpoint(url);
		showSplashScreen();
	}

	public boolean returnToDocumentPicker() {
		return returnToDocumentPicker(null);
	}

	/**
	 * With a picker, the stack is trimmed to the start and picker screens. A running picker is
	 * reused, given the pending filter name, and has the block run on its UI thread; otherwise a
	 * new picker is started with the block. Without a picker, the first document opens if it is in
	 * state 5 or 1, else updateCurrentDocument refreshes; the block is not run in that branch.
	 */
	public boolean returnToDocumentPicker(final RunnableWith<ViewController> finishedBlock) {
        if (hasDocumentPicker) {
            resetActivityStack(StartViewController.class, DocumentPickerViewController.class);
            final DocumentPickerViewController documentPickerViewController = (DocumentPickerViewController) runningActivityOfType(DocumentPickerViewController.class);
            if (documentPickerViewController == null) {
                PPAppUtils.startViewController(DocumentPickerViewController.class, finishedBlock);
            } else {
                documentPickerViewController.applyPendingFilter(_docPickerFilterName);

                if (finishedBlock != null) {
                	documentPickerViewController.runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			finishedBlock.run(documentPickerViewController);
						}
					});
                }
            }
        }
        else {
            resetActivityStack(StartViewController.class, DocumentViewController.class);
            Document document = null;
			final ArrayList<Document> documentsSnapshot = DocumentManager.sharedManager().documents();
            if (documentsSnapshot != null && documentsSnapshot.size() > 0) {
                document = documentsSnapshot.get(0);
            }
            if (document != null && (document.state() == 5 || document.state() == 1)) {
                openDocument(document);
            } else {
                updateCurrentDocument();
            }
        }

        return true;
	}

	public boolean routeInternalAppURL(URL url) {
		return url != null && routeInternalAppUri(Uri.parse(url.toExternalForm()));
	}

	// Tracks the deep link, then routes it like any internal app link.
	public boolean handleDeepLink(Uri url) {
		KGAnalyticsManager.sharedInstance().trackDeepLinkOpened(url);
		return routeInternalAppUri(url);
	}
	public  boolean handleDeepLink(URL url) {
		if (url != null) {
			return handleDeepLink(Uri.parse(url.toExternalForm()));
		}
		return false;
	}

	/**
	 * Http and https links are routed first: a link to another domain, or one with a path other
	 * than empty or /, goes to the splash screen as contentDeepLink. A bare app-domain link
	 * becomes the storefront command. Other schemes are dispatched on the host. Most commands call
	 * appAlreadyRunning first; if the app is not running, the link is kept for the splash screen
	 * and the command still reports true, except content, which then returns false.
	 */
	public boolean routeInternalAppUri(Uri url) {
		if (url == null) {
			return false;
		}

        if (url.getScheme().equals("http") || url.getScheme().equals("https")) {
            String path = url.getPath();
            boolean isAppDomainHttpUrl = PPAppUtils.isAppDomainHttpDeeplink(url);

            // content links (and links to other domains) are handed to the splash screen
            if (!isAppDomainHttpUrl || (path != null && path.length() != 0 && !path.equals("/"))) {
                resetActivityStack(StartViewController.class);
                final Uri contentDeepLink = url;
                PPAppUtils.startViewController(StartViewController.class, new RunnableWith<StartViewController>() {
                    @Override
                    public void run(StartViewController startViewController) {
                        startViewController.contentDeepLink = contentDeepLink;
                    }
                });
                return true;
            }

            // a bare app domain link falls back to the storefront
            url = Uri.parse("pugpig://storefront");
        }

        String cmd = url.getHost() != null ? url.getHost() : "";

        switch (cmd) {

            case "download":
                DownloadService.enqueueWork(Application.context(), url);
                return true;

            case "content":
                // A content link carrying editionID and pageURL opens that document at that page;
                // an unknown edition returns false.
                if (appAlreadyRunning(url)) {
                    String editionId = url.getQueryParameter("editionID");
                    String pageURL = url.getQueryParameter("pageURL");

					Document document = DocumentManager.sharedManager().documentWithUuid(editionId);

					if (document != null) {
                    	PPDocumentUtils.open(document, URLUtils.URLWithString(pageURL));
						return true;
					}
                }
                return false;

            case "login":
                if (appAlreadyRunning(url)) {
                    int providerIndex = PPStringUtils.intFromString(url.getQueryParameter("index"), -1);
                    String title = url.getQueryParameter("title");
                    String provider = url.getQueryParameter("provider");

                    // the provider name may also be given as the whole query
                    if (providerIndex < 0 && title == null && provider == null) {
                        // Example: login?news has no index, title or provider parameter, so news
                        // is used as the provider name.
                        provider = url.getQuery();
                    }

                    if (providerIndex >= 0) {
                        showAccount(providerIndex);
                    } else if (provider != null) {
                        showAccountForProvider(provider);
                    } else if (title != null) {
                        showAccountForTitle(title);
                    } else if (PPPurchasesManager.sharedManager().pugpigAuths.size() == 1) {
                        // Show the only provider rather than the full list of authentication options.
                        showAccount(0);
                    } else {
                        showAccount();
                    }
                }
                return true;

            case "settings":
                if (appAlreadyRunning(url)) {
                    int providerIndex = PPStringUtils.intFromString(url.getQueryParameter("index"), -1);
                    String title = url.getQueryParameter("title");

                    if (providerIndex >= 0) {
                        showSettings(providerIndex);
                    } else if (title != null) {
                        showSettingsTitle(title);
                    } else {
                        showSettings();
                    }
                }
                return true;

            case "subscribe":
                if (appAlreadyRunning(url)) {
                    showSubscribe();
                }
                return true;

            case "storefront":
                if (appAlreadyRunning(url)) {
                    String path = url.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        // Example: storefront/Sports%20News sets the pending filter name to Sports
                        // News, which returnToDocumentPicker applies to a running picker.
                        _docPickerFilterName = URLUtils.decode(path.startsWith("/") ? path.substring(1) : path);
                    }
                    returnToDocumentPicker();
                }
                return true;

			case "scrapbook":
                if (appAlreadyRunning(url)) {
                    openScrapbook();
                }
                return true;

			case "previewfeed":
                if (appAlreadyRunning(url)) {
                    String previewCode = url.getQueryParameter("code");
                    if (previewCode != null && previewCode.length() > 0) {
                        // The code becomes a preview endpoint path under the current endpoint;
                        // empty codes are ignored.
                        setPreviewEndpointWithCode(previewCode);
                    }
                }
                return true;

            default:
                // Allow config providers an option to execute custom code on app commands.
                if (customCommandUrlProviders != null) {
                    // Providers are tried in list order, and the first that accepts the link ends
                    // routing.
                    for (PPCommandUrl customCommandUrl : customCommandUrlProviders) {
                        if (customCommandUrl.executeCommand(url)) {
                            return true;
                        }
                    }
                }
                // Check if it was an authentication url.
                return PPPurchasesManager.sharedManager().forwardExternalUri(url);
        }
	}

	/**
	 * Matches the exact class, not subclasses, and returns the first live match in stack order.
	 */
	Activity runningActivityOfType(Class<? extends Activity> cls) {
		for(WeakReference<Activity> ref : activityStack) {
			if (ref != null && ref.get() != null) {
				if (ref.get().getClass().equals(cls)) {
					return ref.get();
				}
			}
		}
		return null;
	}

	public Scrapbook scrapbook() {
		return  _scrapbook;
	}

	/**
	 * Sets PPEndpointWasSelected even when clearing the endpoint, which disables firstrun:
	 * autoselect conditions in pickEndpoint. Every call starts a feed refresh.
	 */
	public void setActiveEndpoint(String endpoint) {
		UserDefaults appDefaults = new UserDefaults();
		appDefaults.setObject(endpoint, "KGActiveEndpoint");
		appDefaults.setBool(true, "PPEndpointWasSelected");
		appDefaults.synchronize();

		cachedActiveEndpoint = endpoint;
		NotificationCenter.postNotification(activeEndpointChangedNotification, cachedActiveEndpoint);

		refreshDocuments();
	}

	public void setDocPickerFilterIndex(int filterIndex) {
		_docPickerFilterIndex = filterIndex;
	}

	public void setDocPickerFilterName(String filterName) {
		_docPickerFilterName = filterName;
	}

	public void setDocPickerPosition(Dictionary position) {
		_docPickerPosition = position;
	}

	/**
	 * Queued rather than applied directly. It returns true at once, and processPagedDocTaskQueue
	 * applies the change, straight away when the queue is idle.
	 */
	public boolean setNightMode(final boolean nightMode) {
		return addPagedDocTaskToQueue(new PagedDocTask("PPNightModeChangeNotification", nightMode));
	}

	public boolean setContentFontSize(int fontSizeIndex) {
		return addPagedDocTaskToQueue(new PagedDocTask("PPTextSizeChangeNotification", fontSizeIndex));
	}

	private boolean addPagedDocTaskToQueue(PagedDocTask pagedDocTask) {
		pagedDocTaskQueue.put(pagedDocTask.name, pagedDocTask);
		if (!pagedDocTaskQueueRunning) processPagedDocTaskQueue();
		return true;
	}

	/**
	 * Called from the feed response handler. The primary document's uuid is saved as the new
	 * document for auto-open. Analytics get the checked URL and any error, downloads are notified,
	 * PPDocumentSetChanged is posted, the endpoint name is updated from the feed URL, and each
	 * auth provider may update its subscription state.
	 */
	public void setOPDSUpdated(URL feedURL, Exception error) {
		opdsUpdated = true;

		Document document = primaryDocument();
		if (document != null) {
			UserDefaults appDefaults = new UserDefaults();
            appDefaults.setObject(document.uuid(), newDocumentKey);
			appDefaults.synchronize();
		}

		KGAnalyticsManager.sharedInstance().trackOPDSFeedChecked(feedURL.toString());
		if (error != null) {
			KGAnalyticsManager.sharedInstance().trackOPDSFeedError(error.getLocalizedMessage());
		}

		DocumentNotificationManager.sharedManager().notifyAllDownloading();

		NotificationCenter.postNotification("PPDocumentSetChanged", null);

		// update the endpoint name for the feed just checked
		setActiveEndpointName(feedURL.toString());

		for (PPPugpigAuthorisation purchaseProvider : PPPurchasesManager.sharedManager().pugpigAuths) {
			purchaseProvider.updateSubscriptionStateIfPossible();
		}
	}

	/**
	 * Does nothing without a valid current endpoint. The code is URL-encoded into a path that
	 * activeEndpoint accepts as a preview endpoint even though it is not configured. Example: code
	 * ab 12 gives the path /pugpig_previews/codes/ab+12/endpoint.xml, resolved against the current
	 * endpoint.
	 */
	public void setPreviewEndpointWithCode(String code) {
		URL currentEndpoint = URLUtils.URLWithString(activeEndpoint());
		if (currentEndpoint != null) {
			try {
				String pathURL = String.format("/pugpig_previews/codes/%s/endpoint.xml", URLEncoder.encode(code, "UTF-8"));
				URL endpointURL = URLUtils.URLWithString(pathURL, currentEndpoint);

				if (endpointURL != null) {
					String newEndpoint = endpointURL.toString();
					resetActiveEndpoint(newEndpoint);
					returnToDocumentPicker();
				}
			} catch (UnsupportedEncodingException e) {

			}
		}
	}

	public boolean showAccount(){ return showAccount(-1);}

	/**
	 * Matches names case-insensitively and passes the provider's position in the list; an unknown
	 * or null name opens the full account screen.
	 */
	public void showAccountForProvider(String name) {
		boolean active = false;
		if (name != null) {
			int index = 0;
			for (PPPugpigAuthorisation purchaseProvider : PPPurchasesManager.sharedManager().pugpigAuths) {
				if (name.equalsIgnoreCase(purchaseProvider.name())) {
					showAccount(index);
					active = true;
					break;
				}
				index++;
			}
		}
		if (!active) {
			showAccount();
		}
	}

	// Asks the user to update when the app is older than the minimum supported version.
	public void showApplicationUpdateRequest() {
		String endpoint = activeEndpoint();

		if (endpoint == null) return;

		UserDefaults appDefaults = new UserDefaults();

		String currentVersion = PPConfig.appVersionName(true);

		String requiredVersion = appDefaults.stringForKey("PPMinSupportedVersion");

		// A negative comparison means the current version is below the required one. An empty or
		// missing minimum never forces an update, and the check only runs with an active endpoint.
		boolean applicationForcesUpdate = !TextUtils.isEmpty(requiredVersion) && PPStringUtils.versionCompare(currentVersion, requiredVersion) < 0;

		if (applicationForcesUpdate) {
			long lastRequestTime = appDefaults.longForKey("PPLastApplicationUpdateRequestTime");

			// if more than one day has passed since the last request
			if (new Date().getTime() - lastRequestTime > 86400000) {
				// The dialog is shown from the picker, one second after returning to it.
				returnToDocumentPicker(new RunnableWith<ViewController>() {
					@Override
					public void run(ViewController sender) {
						PPDispatchUtils.performNewSelectorAfterDelay(AppDelegate.this, "showApplicationUpdateRequestImpl", null, 1);
					}
				});
			}
		}
	}

	public void showFeedPicker() {
		// Only the start screen is kept, so back navigation from the feed picker leads there.
		resetActivityStack(StartViewController.class, FeedPickerViewController.class);
		PPAppUtils.startViewController(FeedPickerViewController.class);
	}

	public boolean showSettings() {
		return showSettings(-1);
	}

	public boolean showSettings(int providerIndex) {
		ViewLauncher launcher = ViewLauncher.launcherForClass(SettingsViewController.class);
		Intent intent = PPAppUtils.getViewControllerIntent(launcher);
		intent.putExtra("MENU_OPTION_INDEX", providerIndex);
		return showSettings(intent);
	}

	/**
	 * The parcelable intent extra is reset before the splash screen is updated, whether an
	 * existing instance is reused or a new one is started.
	 */
	public void showSplashScreen() {
		resetActivityStack(StartViewController.class);
		PPAppUtils.resetParcelableIntentExtra();

		// Start up activity if necessary / update views on existing
		Activity startViewControllerActivity = runningActivityOfType(StartViewController.class);

		if (startViewControllerActivity != null) {
			((StartViewController)startViewControllerActivity).updateSplashScreen();
		} else {
			PPAppUtils.startViewController(StartViewController.class, null, new RunnableWith<StartViewController>() {
				@Override
				public void run(StartViewController startViewController) {
					startViewController.updateSplashScreen();
				}
			});
		}
	}

	public void showSubscribe() {
		returnToDocumentPicker(new RunnableWith<ViewController>() {
			@Override
			public void run(ViewController withObject) {
				PPDispatchUtils.performNewSelectorAfterDelay(PPPurchasesManager.sharedManager(), "buySubscription", null, 0.5);
			}
		});
	}

	/**
	 * The concurrent queue allows removal while iterating, and cleared references are pruned in
	 * the same pass.
	 */
	public void unregisterActivity(Activity activity) {
		for (WeakReference<Activity> activityRef : activityStack) {
			// Remove the reference of the activity if it happens to be this one, or if the weak reference has become nullified.
			if (activityRef == null || activityRef.get() == null || activity == activityRef.get()) {
				activityStack.remove(activityRef);
			}
		}
	}

	// Refresh the feed and go back to the splash screen; picks an endpoint first if none is set.
	public boolean updateCurrentDocument() {
		// Without a valid endpoint URL this only picks an endpoint; once one is set, pickEndpoint
		// refreshes and shows the splash screen itself.
		if (URLUtils.URLWithString(activeEndpoint()) == null) {
			pickEndpoint();
			return true;
		}

		Document currentDoc =  DocumentManager.sharedManager().currentlyReadingDocument();

		if (currentDoc != null) {
			KGAnalyticsManager.sharedInstance().trackRefreshAction(currentDoc);
		}
		// No document counts as being read after this, and the label is dropped before the refresh
		// and the splash screen.
		DocumentManager.sharedManager().setCurrentlyReadingDocument(null);

		refreshedAgoLabel = null;
		refreshDocuments();
		showSplashScreen();
		return true;
	}

	/**
	 * Schedules itself again in 10 seconds before updating, so each call arranges the next run;
	 * the label is written only while it is set.
	 */
	public void updateRefreshedAgoLabel() {
		PPDispatchUtils.performNewSelectorAfterDelay(this, "updateRefreshedAgoLabel", null, 10);

		if (refreshedAgoLabel != null) {
			UserDefaults userDefaults = new UserDefaults();
			long lastUpdated = userDefaults.longForKey(kLastUpdatedAtKey);
			String updatedAgoString = PPStringUtils.getRelativeStringSince(lastUpdated);
			refreshedAgoLabel.setText(updatedAgoString);
		}
	}

	/**
	 * Uses the SIM country first, then the locale's country, upper-cased: a SIM value of gb gives
	 * GB. The result can be empty, which pickEndpoint treats as no country match.
	 */
	protected String deviceCountryCode() {
		String countryCode = null;

		TelephonyManager telMgr = (TelephonyManager)Application.context().getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			countryCode = telMgr.getSimCountryIso();
		}

		if (countryCode == null || countryCode.isEmpty()) {
			Locale currentLocale = currentLocale();
			countryCode = currentLocale.getCountry();
		}

		return countryCode.toUpperCase(Locale.getDefault());
	}

	// A crash in the previous run, as the crash reporter saw it.
	private void onCrashDetectedInPreviousExecution() {
		KGAnalyticsManager.sharedInstance().trackDeveloperEvent("Crash during previous execution");
	}

	// Records the crash for the next start (PPAppUtils.handleRestartingFromCrash), then hands it on
	// to the handler that was in place before.
	private void handleUncaughtException(Thread thread, Throwable e) {
		UserDefaults appDefaults = new UserDefaults();
		// The flag is written and synchronised before the previous handler runs, so it is stored
		// first.
		appDefaults.setBool(true, PPAppUtils.CRASHED_KEY);
		appDefaults.synchronize();
		if (ppOldExceptionHandler != null) {
			ppOldExceptionHandler.uncaughtException(thread, e);
		}
	}

	// The crash reporter's listener (while isCrashlyticsEnabled).
	private class CrashListener implements CrashlyticsListener {
		@Override
		public void crashlyticsDidDetectCrashDuringPreviousExecution() {
			onCrashDetectedInPreviousExecution();
		}
	}

	/**
	 * Installed by init as the default handler; it delegates to handleUncaughtException.
	 */
	private class UncaughtHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			handleUncaughtException(thread, e);
		}
	}
}
