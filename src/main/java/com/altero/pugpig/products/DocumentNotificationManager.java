/*
 * Keeps one system notification per document up to date while it downloads, by observing each
 * document's "downloadProgress" and "state" keys. notify registers a document, but only when
 * download notifications and the doc picker are both enabled. After that, each change lands in
 * observeValueForKeyPath, which rebuilds the notification from the current state and posts it
 * under an id taken from the document's uuid. cancel stops observing the document and removes its
 * notification; a clearing (state 6) or cancelled download triggers cancel by itself.
 */
package com.altero.pugpig.products;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentNotificationManager {
	private static DocumentNotificationManager sharedInstance;
	
	private NotificationManager notifyManager;

	// Indexed by document state
	private final static String[] stateTexts = {
			PPStringUtils.get(R.string.pugpig_download_notification_new),
			PPStringUtils.get(R.string.pugpig_download_notification_updated),
			PPStringUtils.get(R.string.pugpig_download_notification_authorising),
			PPStringUtils.get(R.string.pugpig_download_notification_downloading),
			PPStringUtils.get(R.string.pugpig_download_notification_processing),
			PPStringUtils.get(R.string.pugpig_download_notification_downloaded),
			PPStringUtils.get(R.string.pugpig_download_notification_clearing),
			PPStringUtils.get(R.string.pugpig_download_notification_requiresauthorisation),
	};

	/**
	 * Holds the uuids of the documents observed now, so observers are never added twice or removed
	 * when they were never added.
	 */
	private final Set<String> documentUUIDs = new HashSet<String>();
	/**
	 * Holds the ids of notifications left showing for an active state; an id is removed once its
	 * notification becomes dismissable or is cancelled.
	 */
	private static final Set<Integer> notificationIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	
	private void addObservedDocument(Document document) {
		if (!documentUUIDs.contains(document.uuid())) {
			// Both keys go to the same callback, with options 0 and a null context.
			document.addObserver(this, "downloadProgress", 0, null);
			document.addObserver(this, "state", 0, null);
			documentUUIDs.add(document.uuid());
		}
	}
	
	/**
	 * Returns null when there is no application context; observeValueForKeyPath checks for this
	 * before posting.
	 */
	private NotificationCompat.Builder builder(Document document) {
		Context context = Application.context();
		if (context == null)
			return null;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PPAppUtils.getNotificationChannelId(context));
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), PPAppUtils.applicationIcon());
		
		// The title starts as the downloading text (index 3); observeValueForKeyPath always
		// replaces it to match the real state.
		builder
		.setContentTitle(stateTexts[3])         // downloading
		.setContentText(document.name())
		.setSmallIcon(R.drawable.downloading)
		.setLargeIcon(bitmap)
		.setColor(PPTheme.currentTheme().colorForKey("PrimaryColor", Color.WHITE))
		.setGroup("DocumentNotification")
		.setCategory(NotificationCompat.CATEGORY_PROGRESS)
		.setDefaults(0)         // Important to silently update progress
		.setContentIntent(PPAppUtils.deepLinkPendingIntent(StringUtils.machineFormat("pugpig://content?editionID=%s", document.uuid())));
		return builder;
	}
	
	private int documentNotificationId(Document document) {
		// The same document always maps to the same id, so each post replaces the earlier
		// notification; two uuids with equal hash codes would share one notification.
		return document.uuid().hashCode();
	}
	
	/**
	 * The manager is cached after the first successful lookup; while there is no context it stays
	 * null and is looked up again on the next call.
	 */
	private NotificationManager notificationManager() {
		if (notifyManager == null) {
			Context context = Application.context();
			if (context != null)
				notifyManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		
		return notifyManager;
	}
	
	private void removeObservedDocument(Document document) {
		if (documentUUIDs.contains(document.uuid())) {
			document.removeObserver(this, "downloadProgress");
			document.removeObserver(this, "state");
			documentUUIDs.remove(document.uuid());
		}
	}
	
	public static DocumentNotificationManager sharedManager() {
		if (sharedInstance == null)
			sharedInstance = new DocumentNotificationManager();
			
		return sharedInstance;
	}
	
	/**
	 * Without a NotificationManager nothing happens here, and the document stays observed.
	 */
	public void cancel(Document document) {
		NotificationManager notifyManager = notificationManager();
		if (notifyManager != null) {
			removeObservedDocument(document);
			
			int notificationId = documentNotificationId(document);
			notifyManager.cancel(notificationId);
			notificationIds.remove(notificationId);
		}
	}
	
	public void notify(Document document) {
		// If either config flag is off the call does nothing; repeat calls for the same document
		// are absorbed by the uuid set.
		if (PPConfig.sharedConfig().enableDownloadNotifications() && PPConfig.sharedConfig().enableDocPicker())
			addObservedDocument(document);
	}
	
	public void notifyAllDownloading() {
		for (Document document : DocumentManager.sharedManager().documents())
			if (document.state() == 3)      // downloading
				notify(document);
	}
	
	/**
	 * keyPath, change and context are not read; the whole notification is rebuilt from the
	 * document's current state, so both observed keys give the same result.
	 */
	public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
		Document document = (Document)object;
		NotificationManager notifyManager = notificationManager();
		NotificationCompat.Builder builder = builder(document);
			
		// Returns early for documents no longer observed, for example after cancel, or when no
		// context or manager is available.
		if (!documentUUIDs.contains(document.uuid()) || notifyManager == null || builder == null)
			return;

		boolean keepNotification = false;
		
		if (document.state() == 3) {            // downloading
			// The progress is clamped to 0..1 and truncated: 0.456 gives 45, 1.3 gives 100 and
			// -0.2 gives 0.
			int progress = (int)(Math.min(Math.max(0, document.downloadProgress()), 1) * 100);
			builder.setProgress(100, progress, false);
			builder.setAutoCancel(false);
			keepNotification = true;
		} else if (document.state() == 4 ||     // processing
				document.state() == 2) {        // authorising; indeterminate
			
			// Processing (4) and authorising (2) have no measurable progress, so an indeterminate
			// bar is shown.
			builder.setProgress(0, 0, true);
			builder.setAutoCancel(false);
			keepNotification = true;
		} else {
			// none of the above, dismiss
			builder.setSmallIcon(R.drawable.download_anim0);
			// Other states remove the bar and let a tap dismiss the notification.
			builder.setProgress(0, 0, false);
			builder.setAutoCancel(true);
		}

		// A failed download falls back to state 0, which would otherwise be titled "new", so it
		// gets the failed text.
		if (document.state() == 0 && PPDocumentUtils.downloadFailed(document)) {
			builder.setContentTitle(PPStringUtils.get(R.string.pugpig_download_notification_failed));
		} else {
			// The state is used directly as an index, so it must lie between 0 and 7, the eight
			// entries of stateTexts.
			builder.setContentTitle(PPStringUtils.userFormat("%s", stateTexts[document.state()]));
		}

		// Any failure to post or cancel is swallowed, so the observer callback never throws from
		// this block.
		try {
			int notificationId = documentNotificationId(document);
			notifyManager.notify(notificationId, builder.build());

			if (keepNotification)
				notificationIds.add(notificationId);
			else
				notificationIds.remove(notificationId);

			// The final notification is posted before the cancel, and the cancel then removes both
			// the notification and the observers.
			if (document.state() == 6 || PPDocumentUtils.downloadCancelled(document))
				cancel(document);
		}
		catch (Exception x) {
			// Notification failures are ignored
		}
	}
}
