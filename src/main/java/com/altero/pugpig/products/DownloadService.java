/*
 * Runs one queued download job. It reloads the OPDS feed from the active endpoint, picks the
 * edition named by editionID (or the first document), starts its download, and keeps the job alive
 * until the download ends, stalls or is stopped. onHandleWork marks the service busy, calls
 * downloadDocument, and then blocks in waitUntilIdle(false) until a path calls signalCompletion.
 * The feed callback and the 500 ms re-checks of exitAfterDocumentDownload run asynchronously, and
 * each ending path signals completion. Push-triggered jobs obey the automatic-download network
 * settings and report their outcome to analytics.
 */
package com.altero.pugpig.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.app.PPSafeJobIntentService;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.Date;

public class DownloadService extends PPSafeJobIntentService {
	/**
	 * This is the number of seconds progress may stay unchanged before makingProgress reports a
	 * stall.
	 */
	private static final int NO_PROGRESS_TIMEOUT = 60; // 60 secs
	/**
	 * With a limit of 1, a job starts a download at most once; if the document drops back to state
	 * 0 or 1 later, startedDownloadingDocument returns false.
	 */
	private static final int MAX_DOWNLOAD_ATTEMPTS = 1; // 1 download attempt at the most
	
	private int downloadAttempts;
	private Document document;
	/**
	 * This is when progress was first seen unchanged; it stays null while progress keeps moving.
	 */
	private Date lastProgressUnchanged;
	/**
	 * Starting at -1 makes the first comparison in makingProgress always differ.
	 */
	private float lastProgress;
	private long lastProgressReportedTime;
	
	private boolean triggeredByPush = false;

	private ConditionLock busyLock = new ConditionLock();
	/**
	 * busyLock guards this flag; it is true from the start of onHandleWork until signalCompletion.
	 */
	private boolean busyFlag = false;
	private String serviceId = Integer.toHexString(hashCode());

	// ----------------------------
	// JobIntentService
	// ----------------------------
	public static void enqueueWork(Context context, Uri uri) {
		// The URI travels as the intent's data and is read back in onHandleWork.
		enqueueWork(context, DownloadService.class, 102, new Intent(context, DownloadService.class).setData(uri));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Signalling here releases a thread still blocked in waitUntilIdle(false) when the service
		// is destroyed.
		signalCompletion();
	}

	@Override
	protected void onHandleWork(Intent intent) {
		// This waits for any earlier job to clear busyFlag, then sets it to true for this job.
		waitUntilIdle(true);
		try {
			downloadDocument(intent.getData());
		} catch (Exception x) {
			// Unhandled exceptions end the job
			signalCompletion();
		}
		// Wait until the download has settled (signalCompletion) before finishing the job
		waitUntilIdle(false);
	}

	// ----------------------------

	private void downloadDocument(Uri uri) {

		// Per-job fields are reset here because one service instance may handle several jobs in a
		// row.
		document = null;
		downloadAttempts = 0;
		lastProgressUnchanged = null;
		lastProgress = -1F;

		// A null uuid makes the feed callback pick the first document instead.
		String uuid = uri != null ? uri.getQueryParameter("editionID") : null;
		
		triggeredByPush = uri != null && uri.getBooleanQueryParameter("triggered_by_push", false);
		final AppDelegate appDelegate = (AppDelegate)Application.delegate();

		// A download is allowed when both settings are on (any network), or when the current
		// network's own setting is on. For example, with only Wi-Fi allowed while on mobile data,
		// the download is deferred.
		if (triggeredByPush) {
			// Does the current network state accord with the automatic download settings?
			if (!(appDelegate.allowMobileAutomaticDownloads() && appDelegate.allowWifiAutomaticDownloads() ||
					appDelegate.allowMobileAutomaticDownloads() && NetworkReachability.networkReachabilityState() == NetworkReachability.State.Mobile ||
					appDelegate.allowWifiAutomaticDownloads() && NetworkReachability.networkReachabilityState() == NetworkReachability.State.Wifi)) {
				KGAnalyticsManager.sharedInstance().trackBackgroundDownloadDeferred();
				signalCompletion();
				return;
			}
		}

		URL url = URLUtils.URLWithString(appDelegate.activeEndpoint());
		if (url == null) {
			if (triggeredByPush)
				KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("NoEndpoint");
			signalCompletion();
		}
		else {
			// The handler runs later, so the job stays busy until the handler or the checks it
			// starts call signalCompletion.
			DocumentManager.sharedManager().addDocumentsFromOPDSFeedURL(url, true, new DocumentManager.OPDSResponseHandler() {
				@Override
				public void apply(int statusCode, Exception exception) {

					// The feed result is recorded even when loading failed.
					appDelegate.setOPDSUpdated(url, exception);

					// Ensure queued downloads proceed after the feed load
					DocumentManager.sharedManager().resumeDownloads();

					Document document = null;
					if (uuid != null) {
						document = DocumentManager.sharedManager().documentWithUuid(uuid);
					}
					// If no document specified, take the first one
					else if (DocumentManager.sharedManager().documents().size() > 0) {
						document = DocumentManager.sharedManager().documents().get(0);
					}

					// Only documents accepted here are tracked; any other document ends the job
					// after being given the first matching analytics reason.
					if (PPDocumentUtils.canDownloadAutomatically(document)) {
						DownloadService.this.document = document;
						exitAfterDocumentDownload();
					}
					else {
						if (document == null) {
							if (triggeredByPush)
								KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("NoDocument");
						}
						else if (document.state() == 5)  {      // downloaded
							if (triggeredByPush)
								KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("NoNewDocument");
						}
						else if (document.requiresAuthorisation()) {
							if (triggeredByPush)
								KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("FailedToAuth");
						}
						else {
							if (triggeredByPush)
								KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("Unknown");
						}
						signalCompletion();
					}
				}
			});
		}
	}

	/**
	 * Re-checks the tracked document and ends the job on the first condition that matches, in this
	 * order: no document, downloaded (5), clearing (6), download could not start, stalled, or job
	 * stopped.
	 */
	private void exitAfterDocumentDownload() {
		if (document == null) {
			if (triggeredByPush)
				KGAnalyticsManager.sharedInstance().trackBackgroundPushFailed("DownloadAborted");
			signalCompletion();
		}
		else if (document.state() == 5) {
			signalCompletion();
		}
		else if (document.state() == 6) {
			signalCompletion();
		}
		else if (!startedDownloadingDocument()) {
			signalCompletion();
		}
		else if (!makingProgress()) {
			signalCompletion();
		}
		else if (isStopped()) {
			signalCompletion();
		}
		else {
			// Show progress again
			if (lastProgressUnchanged == null && (SystemClock.elapsedRealtime() - lastProgressReportedTime) > 30_000) {
				lastProgressReportedTime = SystemClock.elapsedRealtime();
			}

			// Polling continues only while busy, so once anything has signalled completion the
			// chain of re-checks stops.
			if (busyFlag) {
				// Check the download again shortly
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitAfterDocumentDownload();
					}
				}, 500);
			}
		}
	}

	private boolean startedDownloadingDocument() {
		try {
			// Only new (0) or updated (1) documents need a download started; any other state
			// counts as already started, and an exception counts as failure.
			if (document.state() == 0 ||
					document.state() == 1) {

				if (downloadAttempts >= MAX_DOWNLOAD_ATTEMPTS) {
					return false;
				}
				else {
					downloadAttempts++;

					if (triggeredByPush)
						PPDocumentUtils.download(document, PPDocumentUtils.RequestedBy.Push);
					else
						PPDocumentUtils.download(document, PPDocumentUtils.RequestedBy.User);
				}
			}
		}
		catch (Exception x) {
			return false;
		}
		return true;
	}

	private boolean makingProgress() {
		// Each call is one poll, about 500 ms apart. If progress stays at 0.4, the first repeat
		// records the time, and 60 s later the check returns false.
		if (lastProgress != document.downloadProgress()) {
			lastProgressUnchanged = null;
			lastProgress = document.downloadProgress();
		}
		else if (lastProgressUnchanged == null) {
			lastProgressUnchanged = new Date();
		}
		else {
			// Integer division truncates, so 59.9 s counts as 59 and is still within the limit.
			long progressUnchangedTime = (new Date().getTime() - lastProgressUnchanged.getTime()) / 1000;  // calculate time in seconds
			if (progressUnchangedTime >= NO_PROGRESS_TIMEOUT) {
				return false;
			}
		}

		return true;
	}

	// ----------------------------
	// Synchronisation & locking
	// ----------------------------
	/**
	 * Waits until the service is no longer busy, then sets the busy flag to the given value.
	 */
	private void waitUntilIdle(boolean busy) {
		try {
			busyLock.lock();
			// The loop re-checks the flag after each wake-up, because signalAll wakes every
			// waiter.
			while (busyFlag)
				busyLock.await();
		} finally {
			// Setting the flag in finally applies it even if waiting ends with an exception.
			busyFlag = busy;
			busyLock.unlock();
		}
	}

	private void signalCompletion() {
		try {
			busyLock.lock();
			busyFlag = false;
			// Wakes every waiter, both the current job blocked in waitUntilIdle(false) and a next
			// job waiting in waitUntilIdle(true).
			busyLock.signalAll();
		} finally {
			busyLock.unlock();
		}
	}
}
