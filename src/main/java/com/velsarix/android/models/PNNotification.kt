package com.velsarix.android.models

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import com.google.firebase.messaging.RemoteMessage
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PNNotificationDismissedReceiver
import com.velsarix.android.PNNotificationOpenedReceiver
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.PushSDK
import com.velsarix.android.R
import com.velsarix.android.badge.PNBadge
import com.velsarix.android.enums.PNNotificationBadgeBehavior
import com.velsarix.android.enums.PNSettingsKey
import com.velsarix.android.extensions.SafeCall
import com.velsarix.android.providers.BitmapDownloader
import com.velsarix.android.providers.BitmapScaler
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.min
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class PNNotification private constructor(
    private val context: Context,
    val message: RemoteMessage,
    data: Map<String, String>,
    private val sdk: PushSDK
) {

    private val internals: NotificationInternals
    var data: HashMap<String, JsonElement> = HashMap()
        private set

    /**
     * Order: manifest meta-data, then the stored icon resource setting, then the bundled drawable.
     * getInt returns 0 when the key is absent, which falls through. A null metaData throws and is
     * caught.
     */
    fun getSmallIconResId(): Int {
        val settings = sdk.settings

        try {
            val ai = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            }
            val smallIconResId = ai.metaData.getInt("com.velsarix.android.push.smallicon")
            if(smallIconResId != 0){
                LoggerHolder.logger.debug("[$TAG] Small icon using meta directive $smallIconResId");
                return  smallIconResId;
            }
        }catch (e: Exception) {
            e.message?.let { LoggerHolder.logger.error(it) }
        }

        settings.store.getInteger(PNSettingsKey.NOTIFICATION_ICON_RESOURCE.key)?.let { iconResource ->
            LoggerHolder.logger.debug("[$TAG] Small icon using notificationIconResource ${settings.store.getInteger(PNSettingsKey.NOTIFICATION_ICON_RESOURCE.key)}");
            return  iconResource;
        }

        LoggerHolder.logger.debug("[Small icon] Using fallback icon");
        return R.drawable.push_small_icon;
    }

    /**
     * Throws if "notification_id" is missing or not an integer; collapseKey and toSimpleObject can
     * reach this.
     */
    val id: Int get() = data["notification_id"]!!.jsonPrimitive.int
    val piid: String get() = data["piid"]!!.jsonPrimitive.content
    val landingURL: String get() = data["landing_url"]!!.jsonPrimitive.content
    val imageURL: String? get() = data["image"]?.jsonPrimitive?.contentOrNull
    val contentWebhookURL: String? get() = data["content_webhook_url"]?.jsonPrimitive?.contentOrNull
    val actions: List<PNNotificationAction>
        get() = data["pn_actions"]?.let { parseActions(it) } ?: emptyList()
    val badgeConfig: PNBadgeConfig?
        get() = run {
            // A count on the notification block takes precedence over the payload "badge" value. A
            // missing or unknown behaviour is treated as SET.
            val count = notification?.notificationCount ?: data["badge"]?.jsonPrimitive?.intOrNull
            count?.let { badgeCount ->
                val behaviorStr = data["badge_behavior"]?.jsonPrimitive?.contentOrNull?.lowercase()
                val behavior = when (behaviorStr) {
                    "set" -> PNNotificationBadgeBehavior.SET
                    "increment" -> PNNotificationBadgeBehavior.INCREMENT
                    else -> PNNotificationBadgeBehavior.SET
                }
                PNBadgeConfig(badgeCount, behavior)
            }

        }
    val meta: PNNotificationMeta?
        get() = try {
            // An explicit JSON null yields null. A non-object value makes jsonObject throw, which
            // is logged and also yields null.
            if (data["meta"] == JsonNull) null
            else data["meta"]?.jsonObject?.let { PNNotificationMeta(it) }
        } catch (e: Exception) {
            LoggerHolder.logger.verbose("[$TAG] meta field is empty")
            null
        }
    val title: String
        get() = internals.title ?: "New Content Available"
    val body: String
        get() = internals.body

    val iconURL: String? get() = data["icon"]?.jsonPrimitive?.contentOrNull
    val smallIconURL: String? get() = data["small_icon"]?.jsonPrimitive?.contentOrNull

    val ttl: Int get() =  message.ttl.toInt()

    val priority: Int
        get() = notification?.notificationPriority ?: message.priority.toInt()

    /**
     * Candidates are tried in order: notification tag, message collapse key, payload
     * "collapse_key", then the notification id. Non-numeric values are skipped.
     */
    val collapseKey: Int
        get() = notification?.tag?.toIntOrNull() 
            ?: (message.collapseKey)?.toIntOrNull()
                                                     ?: data["collapse_key"]?.jsonPrimitive?.intOrNull
                                                     ?: id

    val channelId: String
        get() = notification?.channelId
            ?: data["channel_id"]?.jsonPrimitive?.contentOrNull
            ?: PNNotificationChannel.DEFAULT_CHANNEL.identifier

    val groupId: String
        get() = data["group_id"]?.jsonPrimitive?.contentOrNull
            ?: "pn_default_group"

    val visibility: Int
        get() = data["visibility"]?.jsonPrimitive?.intOrNull
            ?: NotificationCompat.VISIBILITY_PUBLIC

    /**
     * Defaults to "alarm" when the payload gives no category.
     */
    val category: String
        get() = data["category"]?.jsonPrimitive?.contentOrNull
            ?: "alarm"

    val accentColor: String? get() = data["small_icon_accent_color"]?.jsonPrimitive?.contentOrNull

    // Whether the app was in the foreground when the message arrived
    internal val receivedState: String

    val isSilent: Boolean
        get() = data["silent"]?.jsonPrimitive?.booleanOrNull ?: false

    val notification: RemoteMessage.Notification?
        get() = message.notification

    val badgeIconType: Int
        get() {
            // 1 is NotificationCompat.BADGE_ICON_SMALL.
            val rawValue = data["badge_icon_size"]?.jsonPrimitive?.intOrNull ?: 1
            return rawValue
        }

    // Constructor
    init {
        // Both keys are guaranteed non-blank only when construction goes through the factories
        // below. Malformed JSON in either key throws out of the constructor.
        val notificationJson = data["pn_notification"]!!
        internals = json.decodeFromString<NotificationInternals>(notificationJson)
        // From here on, "data" is the decoded "pn_data" map, not the raw message map passed in.
        this.data = json.decodeFromString<HashMap<String, JsonElement>>(data["pn_data"]!!)
        receivedState = if (PNHelpers.isAppInForeground(context)) "foreground" else "background"
    }

    internal fun toNotificationCompat(
        context: Context,
        appConfig: PNApplicationConfig?,
    ): Notification {

        val deleteIntent = Intent(context, PNNotificationDismissedReceiver::class.java).apply {
            putExtra("pn_message", message)
            putExtra("pn_action", "pn_action_dismiss")
        }

        // The request code is the negated collapse key, so this broadcast never shares a code with
        // the content intent below. With FLAG_UPDATE_CURRENT, a later notification with the same
        // key replaces the extras of the earlier one.
        val deletePendingIntent =
            PendingIntent.getBroadcast(
                context,
                -this@PNNotification.collapseKey,
                deleteIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        val channelId = appConfig?.channels?.firstOrNull { it.isDefault }?.identifier
            ?: "pn_default_channel"
        // A payload channel other than "pn_default_channel" wins. Otherwise the app config's
        // default channel is used, and "pn_default_channel" is the last resort.
        val channelIdFinal =
            if (this@PNNotification.channelId != "pn_default_channel") {
                this@PNNotification.channelId
            } else {
                channelId
            }
        val intent = Intent(context, PNNotificationOpenedReceiver::class.java).apply {
            // The landing URL becomes the intent data, and intent data takes part in PendingIntent
            // matching alongside the request code.
            data = Uri.parse(landingURL)
            putExtra("pn_message", message)
            putExtra("pn_action", "pn_action_default")
            putExtra("pn_click_behavior", notification?.clickAction)
        }
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                this@PNNotification.collapseKey,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        val builder =
            NotificationCompat.Builder(context, channelIdFinal)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deletePendingIntent)
                .setCategory(this@PNNotification.category)
                .setPriority(this@PNNotification.priority)
                .setVisibility(this@PNNotification.visibility)
                .setChannelId(channelIdFinal)
                .setGroup(this@PNNotification.groupId)
                .setAutoCancel(true)
                .setContentTitle(this@PNNotification.title)
                .setContentText(this@PNNotification.body)
                .setTicker(this@PNNotification.body)
        // The payload colour wins over the app config colour. Either must be a form
        // Color.parseColor accepts, such as "#RRGGBB", or this method throws.
        val accentColor = this@PNNotification.accentColor ?: appConfig?.notificationColor
        accentColor?.let {
            builder.setColor(Color.parseColor(it))
        }
        builder.setSmallIcon(getSmallIcon())
        // These calls override the payload priority and visibility set above, so the built
        // notification always carries PRIORITY_HIGH and VISIBILITY_PUBLIC.
        builder.setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        this@PNNotification.badgeConfig?.let { badgeConfig ->
            val badgeContext = PNSettingsManager.get(context)
            val badgeCount =
                badgeContext.store.preferences.getInt(PNSettingsKey.BADGE_COUNT.key, 0)
            // Example: stored count 3 and payload count 2 gives 5 with INCREMENT and 2 with SET.
            // Every call persists the result and pushes it to the launcher badge, so building
            // twice increments twice.
            val updatedCount = when (badgeConfig.behavior) {
                PNNotificationBadgeBehavior.SET -> badgeConfig.count
                PNNotificationBadgeBehavior.INCREMENT -> badgeCount + badgeConfig.count
            }

            // Set badge properties
            builder.setBadgeIconType(badgeIconType)
            builder.setNumber(updatedCount)

            // Store updated count
            badgeContext.store.putValue(
                PNSettingsKey.BADGE_COUNT.key,
                updatedCount
            )
            PNBadge.setBadge(context, updatedCount)
        }

        // Handle images
        val image = imageURL?.let { url ->
            loadBitmap(url)
        }
        // Without a separate icon URL, the main image doubles as the large icon.
        val icon = iconURL?.let { url ->
            loadBitmap(url)
        } ?: image
        val fullIcon = appConfig?.useNotificationImageForIcon ?: false
        val largeIcon = if (fullIcon && icon != null) {
            // Crop to a centered square
            val size = min(icon.width, icon.height)
            val x = icon.width / 2 - size / 2
            val y = icon.height / 2 - size / 2
            Bitmap.createBitmap(icon, x, y, size, size)
        } else {
            icon
        }
        largeIcon?.let {
            builder.setLargeIcon(it)
        }
        image?.let { bmp ->
            val bigPicture = NotificationCompat.BigPictureStyle()
                .bigPicture(bmp)

            // The transparent bitmap matches the large icon's size, so the expanded view shows no
            // large icon while the collapsed view keeps the cropped one.
            if (fullIcon && largeIcon != null) {
                // Blank bitmap hides the large icon in the expanded view
                bigPicture.bigLargeIcon(
                    Bitmap.createBitmap(largeIcon.width, largeIcon.height, Bitmap.Config.ARGB_8888)
                )
            } else {
                bigPicture.bigLargeIcon(largeIcon)
            }
            builder.setStyle(bigPicture)
        }
        val shouldDisplayNotificationsInForeground =
            appConfig?.shouldDisplayNotificationsInForeground ?: false
        // receivedState is captured at construction, not here. A message that arrived in the
        // foreground is always silent unless the app config asks to display foreground
        // notifications; otherwise the payload "silent" flag decides.
        builder.setSilent(
            if (shouldDisplayNotificationsInForeground || receivedState != "foreground") isSilent else true)


        // Handle actions
        actions.forEach { action ->
            builder.addAction(
                action.toNotificationCompatAction(context, this@PNNotification)
            )
        }

        return builder.build()
    }

    fun toSimpleObject(): Map<String, *> {
        return hashMapOf(
            "id" to id,
            "piid" to piid,
            "landingURL" to landingURL,
            "imageURL" to imageURL,
            "contentWebhookURL" to contentWebhookURL,
            "actions" to actions.map { it.toSimpleObject() },
            "badgeConfig" to badgeConfig?.toSimpleObject(),
            "meta" to meta?.toSimpleObject(),
            "title" to title,
            "body" to body,
            "iconURL" to iconURL,
            "ttl" to ttl,
            "priority" to priority,
            "collapseKey" to collapseKey,
            "channelId" to channelId,
            "groupId" to groupId,
            "isSilent" to isSilent
        )
    }

    @Throws(IOException::class)
    fun getSmallIcon(): IconCompat {
        // Order: remote bitmap scaled for density, then a file in app-private storage named by the
        // stored path, then a drawable resource id.
        this.smallIconURL?.let { url ->
            // 1. Try remote icon first
            loadBitmap(url, ::processBitmap)?.let { bmp ->
                return IconCompat.createWithBitmap(bmp)
            }
        }

        // 2. Try local file
        sdk.settings.store.let { store ->
            store.preferences.getString(PNSettingsKey.NOTIFICATION_ICON_PATH.key, null)?.let { path ->
                LoggerHolder.logger.verbose("[Small icon] Using small icon from app config store")
                LoggerHolder.logger.debug("[e][Small icon] getting bitmap $path")
                var inputStream: FileInputStream? = null
                val loadedBmp = try {
                    inputStream = context.openFileInput(path)
                    BitmapFactory.decodeStream(
                        inputStream,
                        null,
                        BitmapFactory.Options().apply {
                            inPreferredConfig = Bitmap.Config.ARGB_8888
                        }
                    )
                } catch (e: Exception) {
                    e.message?.let { LoggerHolder.logger.error(it) }
                    null
                } finally {
                    // The stream is closed even when decoding throws.
                    inputStream?.close()
                }

                loadedBmp?.let {
                    return IconCompat.createWithBitmap(
                        it,
                    )
                }
            }
        }

        // 3. Fallback to drawable resource
        LoggerHolder.logger.debug("[Small icon] Using local resource")
        return IconCompat.createWithResource(
            context,
            getSmallIconResId()
        )
    }

    private fun resolveDrawableId(resourceName: String): Int {
        // Blank names and a lone digit return 0 without any lookup.
        val cleanedResourceName = resourceName.trim().takeIf { name ->
            !name.isBlank() && !name.matches(Regex("^[0-9]"))
        }
            ?: return 0

        val drawableResourceId = context.resources.getIdentifier(
            cleanedResourceName,
            "drawable",
            context.packageName
        )

        if (drawableResourceId != 0) return drawableResourceId

        // Fall back to the platform's built-in drawables
        val fallbackResourceId =
            SafeCall.call { getDrawableResourceId(resourceName) }

        return fallbackResourceId ?: 0
    }

    private fun getDrawableResourceId(resourceName: String): Int {
        val clazz = android.R.drawable::class.java
        val field = clazz.getField(resourceName)
        return field.getInt(null)
    }

    private fun processBitmap(bitmap: Bitmap): Bitmap {
        return BitmapScaler.scaleForDensity(sdk.applicationContext, bitmap)
    }

    /**
     * Only http and https sources are downloaded, and the processor applies only to them. Any
     * other string is treated as an asset or drawable name.
     */
    private fun loadBitmap(source: String, processor: ((Bitmap) -> Bitmap)? = null): Bitmap? {
        return when {
            source.isBlank() -> null
            source.trim().startsWith("http://") || source.trim().startsWith("https://") -> {
                BitmapDownloader.downloadBitmap(
                    context,
                    source,
                    false,
                    null,
                    processor
                )
            }
            else -> loadBitmapByName(source)
        }
    }

    private fun loadBitmapByName(name: String): Bitmap? {
        return try {
            // Tries the exact asset name first, then the name with each extension in list order,
            // then a drawable of that name. Any Throwable yields null.
            SafeCall.call {
                loadAssetBitmap(name)
            } ?:
            listOf(".png", ".webp", ".jpg", ".gif", ".bmp").firstNotNullOfOrNull { ext ->
                SafeCall.call {
                    loadAssetBitmapWithExtension(name, ext)
                }
            } ?:
            resolveDrawableId(name).takeIf { it != 0 }?.let { resourceId ->
                BitmapFactory.decodeResource(context.resources, resourceId)
            }
        } catch (_: Throwable) {
            null
        }
    }

    private fun loadAssetBitmap(name: String): Bitmap? {
        return BitmapFactory.decodeStream(context.assets.open(name))
    }

    private fun loadAssetBitmapWithExtension(name: String, extension: String): Bitmap? {
        return BitmapFactory.decodeStream(context.assets.open("$name$extension"))
    }

    private fun parseActions(json: JsonElement): List<PNNotificationAction>? {
        // A parse failure surfaces as null, which the actions getter turns into an empty list.
        return SafeCall.call {
            parseActionsArray(json)
        }
    }

    companion object Factory {
        private val TAG = "PNNotification"

        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Actions are ordered by their ordinal, so the builder adds buttons in that order.
         */
        private fun parseActionsArray(json: JsonElement): List<PNNotificationAction> {
            return this.json.decodeFromString<List<PNNotificationAction>>(json.jsonArray.toString())
                .sortedBy { it.ordinal }
        }

        internal fun fromData(
            context: Context,
            remoteMessage: RemoteMessage,
            data: Map<String, String>,
            sdk: PushSDK
        ): PNNotification? {
            if (isPNNotificationPayload(data)) {
                // Uses the supplied map rather than remoteMessage.data, so callers may pass a
                // different data map than the message carries.
                return PNNotification(context, remoteMessage, data, sdk)
            }
            return null
        }

        fun fromRemoteMessage(
            context: Context,
            remoteMessage: RemoteMessage,
            sdk: PushSDK
        ): PNNotification? {
            if (isPNNotificationPayload(remoteMessage.data)) {
                return PNNotification(context, remoteMessage, remoteMessage.data, sdk)
            }
            return null
        }

        fun isPNNotificationPayload(data: Map<String, String>): Boolean {
            // Both keys must be present and non-blank, or the init block would fail on "!!" or on
            // decoding empty text.
            return !data["pn_data"].isNullOrBlank() && !data["pn_notification"].isNullOrBlank()
        }

    }

}
