package com.altero.pugpig.net.analytics;

import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.KGMultipleStoreAuthorisation;
import com.altero.pugpig.net.auth.KGMultipleStoreSubscriptionAuthorisation;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.NotImplementedException;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPCustomClassHelper;
import com.altero.pugpig.util.StringUtils;

/**
 * Single shared helper that turns document download, purchase and page-change notifications into
 * KGAnalytics calls, keeping per-document download flags on disk across restarts.
 */
public class KGAnalyticsHelper {

	private static KGAnalyticsHelper sharedInstance;

	private KGAnalytics analytics;
	
	// Automatic screen updates
	private PagedDocControl pageControl;
	private Document currentDocument;
	private ViewController slideshow;
	private String slideshowSourceScreen;

	// Keep track of autodownloads, to be able to distinguish from downloads by the user
	private final static int KGAnalyticsHelperDownloadStateTrackedDownloading = (1<<0);
	/**
	 * Download state bits are OR-ed together per document uuid, so automatic marking and tracking
	 * can coexist in one integer.
	 */
	private final static int KGAnalyticsHelperDownloadStateTrackedProcessing = (1<<1);
	/**
	 * Set by markAutomaticDocumentDownload before a download starts, so the start, end and failure
	 * events are also reported as automatic ones.
	 */
	private final static int KGAnalyticsHelperDownloadStateBackground = (1<<7);
	private Dictionary trackedDownloadingDocumentStates;
	private String trackedDownloadsCachePath;


	/**
	 * Replaces any earlier shared instance without removing its observers, so the old instance
	 * keeps receiving download notifications.
	 */
	public static KGAnalyticsHelper createSharedInstanceWithAnalytics(KGAnalytics analytics) {
		sharedInstance = (KGAnalyticsHelper)(new KGAnalyticsHelper()).initWithAnalytics(analytics);
		return sharedInstance;
	}


	/**
	 * Returns a concrete analytics object of the named class name.
	 * If the named class cannot be instantiated or initialised then <CODE>null</CODE> is returned.
	 * @param analyticsClassName The class name of the analytics provider.
	 * @param config Configuration dictionary, which your provider-specific implementation of KGAnalytics's {@link KGAnalytics#init(Dictionary) init} method will interpret.
	 * @return The named KGAnalytics instance, or <CODE>null</CODE> if unsuccessful.
	 */
	public static KGAnalytics customAnalyticsClass(String analyticsClassName, Dictionary config) {
		KGAnalytics analytics = null;
		try {
			// Any exception from lookup, the cast or init() is caught below, so a missing or
			// misconfigured provider yields null.
			analytics = (KGAnalytics) PPCustomClassHelper.instanceFromName(analyticsClassName, "com.altero.pugpig.net.analytics", KGAnalytics.class);
			analytics.init(config);
		}
		catch (Exception e) {
			analytics = null;
		}
		return analytics;
	}


	/*
	 * If the download was tracked (downloading or processing), log the failure,
	 * additionally as an automatic download failure if it was marked as one.
	 * Then remove the document from the list of tracked downloads.
	 */
	private void downloadDidFail(Notification notification) {
		Document document = (Document) notification.object();

		// Only a document reporting downloadFailed() is logged; the entry is removed and persisted
		// whatever the result.
		if (document.downloadFailed()) {
			Integer dictValue = trackedDownloadingDocumentStates.integerForKey(document.uuid());
			// A document never seen by downloadDidStart has no tracked bit and logs nothing, so
			// failures of untracked downloads are not reported.
			if ((dictValue & (KGAnalyticsHelperDownloadStateTrackedDownloading | KGAnalyticsHelperDownloadStateTrackedProcessing)) != 0) {
				if ((dictValue & KGAnalyticsHelperDownloadStateBackground) != 0)
					analytics.trackAutoDownloadFailed(document);
				analytics.trackDownloadFailed(document);
			}
		}
		trackedDownloadingDocumentStates.removeObjectForKey(document.uuid());
		writeTrackedDownloadStates();
	}


	/*
	 * Add specified document to list of tracked downloads, if wasn't already on list
	 * Log download started event
	 */
	private void downloadDidStart(Notification notification) {
		Document document = (Document) notification.object();
		Integer dictValue = trackedDownloadingDocumentStates.integerForKey(document.uuid());
		// Ignoring the background bit, proceed only when no tracking bit is set, so a repeated
		// start notification is logged once.
		if ((dictValue & ~KGAnalyticsHelperDownloadStateBackground) == 0) {
			dictValue |= KGAnalyticsHelperDownloadStateTrackedDownloading;  // set flag
			trackedDownloadingDocumentStates.setInteger(dictValue, document.uuid());
			writeTrackedDownloadStates();

			// The automatic event is sent before the general one, and both are sent for a
			// background download.
			if ((dictValue & KGAnalyticsHelperDownloadStateBackground) != 0)
				analytics.trackAutoDownloadStart(document);
			analytics.trackDownloadStart(document);
		}
	}


	/*
	 *  If the download was tracked (downloading or processing), log the end,
	 *  additionally as an automatic download end if it was marked as one.
	 *  Then remove the document from the list of tracked downloads.
	 */
	private void downloadDidSucceed(Notification notification) {
		Document document = (Document) notification.object();
		Integer dictValue = trackedDownloadingDocumentStates.integerForKey(document.uuid());
		// Same check as on failure: only a download seen starting is reported as ended.
		if ((dictValue & (KGAnalyticsHelperDownloadStateTrackedDownloading | KGAnalyticsHelperDownloadStateTrackedProcessing)) != 0) {
			if ((dictValue & KGAnalyticsHelperDownloadStateBackground) != 0)
				analytics.trackAutoDownloadEnd(document);
			analytics.trackDownloadEnd(document);
		}
		// Removing the entry also clears the background flag, so a later manual download of the
		// same document is not counted as automatic.
		trackedDownloadingDocumentStates.removeObjectForKey(document.uuid());
		writeTrackedDownloadStates();
	}


	protected Object init() {
		return this;
	}


	private Object initWithAnalytics(KGAnalytics analytics) {
		Object result = this;
		// The tracked states live in the caches directory under a fixed file name; the directory
		// is created before any write to it.
		trackedDownloadsCachePath = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGAnalyticsTrackedDownloads");
		FileManager.createDirectoryAtPath(FileManager.cachesDirectoryPath(), true);
		
		this.analytics = analytics;
		
		// Set up observers
		NotificationCenter.addObserver(this, "paymentQueueUpdatedTransactions", "KGAuthChangeNotification", null);
		NotificationCenter.addObserver(this, "downloadDidStart", Document.DownloadDidStartNotification, null);
		NotificationCenter.addObserver(this, "downloadDidSucceed", Document.DownloadDidSucceedNotification, null);
		NotificationCenter.addObserver(this, "downloadDidFail", Document.DownloadDidFailNotification, null);
		
		// Restore list of downloads we're tracking
		trackedDownloadingDocumentStates = Dictionary.withContentsOfFile(trackedDownloadsCachePath);
		// A missing or unreadable file leaves an empty dictionary, so every document starts
		// untracked.
		if (trackedDownloadingDocumentStates == null)
			trackedDownloadingDocumentStates = new Dictionary();
		
		return result;
	}


	/**
	 * Reads provider, type, identifier and extra from the KGAuthChangeNotification user info; a
	 * notification without user info is ignored.
	 */
	private void paymentQueueUpdatedTransactions(Notification notification) {
		if (notification != null && notification.userInfo() != null) {
			String provider = (String)notification.userInfo().objectForKey("provider");
			Authorisation.ChangeType type = (Authorisation.ChangeType)notification.userInfo().objectForKey("type");
			String identifier = (String)notification.userInfo().objectForKey("identifier");
			Object extra = (Object)notification.userInfo().objectForKey("extra");

			// Price, currency and transaction id come from the matching store authorisation; when
			// it is absent, nothing is tracked for the purchase.
			if (type == Authorisation.ChangeType.purchase) {
				KGMultipleStoreAuthorisation auth = PPPurchasesManager.sharedManager().appStoreSingleAuth;
				if (auth != null) {
					analytics.trackSingleIssuePurchase(
							identifier,
							auth.getPriceCurrency(identifier),
							auth.getPriceValue(identifier),
							auth.getTransactionId(extra),
							provider
					);
				}
			}
			else if (type == Authorisation.ChangeType.subscribe) {
				KGMultipleStoreSubscriptionAuthorisation auth = PPPurchasesManager.sharedManager().appStoreSubsAuth;
				if (auth != null) {
					analytics.trackSubscriptionPurchase(
							identifier,
							auth.getPriceCurrency(identifier),
							auth.getPriceValue(identifier),
							auth.getTransactionId(extra),
							provider
					);
				}
			}
			else {
				// Every change type other than purchase or subscribe resyncs the subscriber state.
				analytics.syncSubscriberState();
			}
		}
	}


	public static KGAnalyticsHelper sharedInstance() {
		return sharedInstance;
	}


	private void writeTrackedDownloadStates() {
		trackedDownloadingDocumentStates.writeToFile(trackedDownloadsCachePath);
	}
	
	
	
	
	/**
	* Use startUpdatingScreensForPageControl to register for page number changes of a pageControl
	* @param pageControl the page control to observe
	* @param currentDocument the current document or null.
	* @see #stopUpdatingScreensForPageControl
	**/
	public void startUpdatingScreensForPageControl(PagedDocControl pageControl, Document currentDocument) {
		// Stopping first drops the observer on any previous page control, so it is never observed
		// twice.
		stopUpdatingScreensForPageControl();

		this.currentDocument = currentDocument;
		this.pageControl = pageControl;
		// Each change of pageNumber arrives in observeValueForKeyPath, which records a page view
		// for currentDocument.
		this.pageControl.addObserver(this, "pageNumber", 0, null);
	}
	/**
	* If you've started the helper with startUpdatingScreensForPageControl, then call stopUpdatingScreensForPageControl if your app changes issues.
	**/
	public void stopUpdatingScreensForPageControl() {
		if (this.pageControl != null) {
			this.pageControl.removeObserver(this, "pageNumber");
			this.pageControl = null;
		}
		this.currentDocument = null;
	}


	public void observeValueForKeyPath(String keyPath, Object object, Dictionary info, Object context) {
		// Identity comparison means notifications from a page control no longer held are ignored.
		if (object == pageControl) {
			analytics.setPageViewInPageControl(pageControl, currentDocument);
		}
		else if (object == slideshow) {
			throw new NotImplementedException();
		}
	}
	
	/**
	 * Slideshow support: start updating pages, for example from a slideshow
	 */
	public void startUpdatingScreensForSlideshow(ViewController viewController) {
		throw new NotImplementedException();
	}
	
	/**
	 * Slideshow support: stop updating pages
	 */
	public void stopUpdatingScreensForSlideshow() {
		throw new NotImplementedException();
	}


	/*
	 * Flag the document's download as automatic, so its download events
	 * are also tracked as automatic download events
	 */
	public void markAutomaticDocumentDownload(Document document) {
		// Must run before the download start notification to have effect, since downloadDidStart
		// reads the flag once.
		Integer int_value = trackedDownloadingDocumentStates.integerForKey(document.uuid());
		int_value |= KGAnalyticsHelperDownloadStateBackground;
		trackedDownloadingDocumentStates.setInteger(int_value, document.uuid());
		writeTrackedDownloadStates();
	}
}
