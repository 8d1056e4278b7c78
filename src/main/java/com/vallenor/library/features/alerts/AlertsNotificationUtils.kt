/*
 * Turns incoming push data of alert type into a system notification whose tap intent carries the
 * alert's fields as extras, and shows that alert in a dialog when the app is opened with such an
 * intent. launchNotification writes the XTRA_* extras and processAlertNotification reads the same
 * keys back. Per-alert read and archived state lives in ReadAlert rows keyed by alert id and
 * church id, read and written through the application database's DAO. After each background state
 * change, the unread count is pushed to a view model and app data is saved. migrateSettingToDb
 * moves read ids kept in shared preferences into rows whose church id is "*".
 */
package com.vallenor.library.features.alerts

import android.app.PendingIntent
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.sqlite.db.SupportSQLiteDatabase
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AlertsArea
import com.vallenor.library.features.alerts.db.ReadAlert
import com.vallenor.library.features.thub.AppsUserDataRepository
import com.vallenor.library.model.Alert
import com.vallenor.library.model.BasicClickTarget
import com.vallenor.library.model.Church
import com.vallenor.library.model.RecentEntry
import com.vallenor.library.notifications.FCMessagesListenerService
import com.vallenor.library.repository.ChurchRepository
import com.vallenor.library.repository.HttpClientFactory
import com.vallenor.library.util.StringUtils
import com.vallenor.library.util.Utils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as an incoming-message handler for FCMessagesListenerService. One instance keeps the
 * last-shown dialog key between calls.
 */
class AlertsNotificationUtils(private val mApplication: LibApplication) : FCMessagesListenerService.IncomingMessagesHandler {
    /**
     * Holds the "churchId-alert" key of the last alert dialog started. Only
     * processAlertNotification uses it, and it lives in memory only, so it starts empty for each
     * new instance.
     */
    private var mLastAlertNotificationId: String? = null
    private var lastAlertChurchId = ""
    private var lastAlertSubject = ""
    private var lastAlertMessage: String? = ""
    private var lastAlertTime: Long = 0

    /**
     * Returns false only when "type" is present and is not "alert". An alert-type message returns
     * true even if it is dropped: for {"type":"news"} the result is false, while {"orgId":"7"}
     * with no "alert" field returns true and shows nothing.
     */
    override fun onMessageReceived(data: Map<String, String>): Boolean {
        val type = data["type"]
        if (type == null || TYPE_ALERT == type) {
            val orgId = data["orgId"]
            if (orgId != null && orgId.isNotEmpty()) {
                val subject = data["subject"]
                val alert = data["alert"]
                val picture = data["imageUrl"]
                var appLink = data["webLink"]
                appLink = RecentEntry.decodeAppLinkUrl(appLink)
                val badge = data["badge"]

                // isNotBlank also rejects an orgId made only of spaces, which got past the
                // isNotEmpty check above.
                if (StringUtils.isNotBlank(orgId) && alert != null && subject != null) {
                    // Build the notifications
                    launchNotification(orgId, subject, alert, picture, appLink)

                    /* Check if we need to update the unread badge count */
                    if (badge != null) {
                        // The badge count is sent for the currently selected church, not for the
                        // orgId in the message.
                        val church = ChurchRepository.getCurrentChurch()
                        if (church != null) {
                            val churchId = church.id
                            if (churchId != null) {
                                // A non-numeric badge makes toInt throw out of this method after
                                // the notification launch has already started.
                                val unreadBadgeCount = badge.toInt()
                                mApplication.newBadgeCountBroadcastMessage(churchId, unreadBadgeCount)
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, "onMessageReceived() Alert notification arrived without church id (orgId parameter)")
            }
            // Notify that we accept the message
            return true

            // Notify that we skip this message
        } else
            return false
    }

    /**
     * If the user clicks on an alert notification,
     * this method is called to show the Alert it carries.
     * The same alert is not shown twice in a row.
     *
     * @param activity The main Activity listening for notifications
     * @param intent   The notification intent
     */
    fun processAlertNotification(activity: ChurchActivity,
                                 intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            // Get the church id
            val alertChurchId = extras.getString(XTRA_ALERT_CHURCH_ID)
            // Intents without the church id extra, such as a normal launch, are ignored.
            if (null != alertChurchId) {
                val title = extras.getString(XTRA_ALERT_TITLE)
                val subject = extras.getString(XTRA_ALERT_SUBJECT)
                val alert = extras.getString(XTRA_ALERT_MESSAGE)
                val imageUrl = extras.getString(XTRA_ALERT_IMAGE_URL)
                val appLink = extras.getString(XTRA_ALERT_WEB_LINK)
                // Uses the same "orgId-alert" form as the notification id. For church "7" and
                // alert "Hi" the key is "7-Hi", so the same intent handled twice shows one dialog,
                // and a different alert replaces the key.
                val nextAlertNotificationId = "$alertChurchId-$alert"
                if (nextAlertNotificationId != mLastAlertNotificationId) {
                    mLastAlertNotificationId = nextAlertNotificationId
                    GlobalScope.launch {
                        // The image is fetched inside the coroutine, off the calling thread. Any
                        // failure in opening or decoding gives null, and the dialog then uses the
                        // launcher icon.
                        val image = imageUrl?.let { runCatching { URL(it).openStream().use(BitmapFactory::decodeStream) }.getOrNull() }
                        showAndResetAlertDialog(activity, alertChurchId, title, subject, alert, image, imageUrl, appLink)
                    }
                }
            }
        }
    }

    /**
     * Builds and posts the notification on Dispatchers.IO; the caller returns at once.
     */
    private fun launchNotification(orgId: String,
                                   subject: String,
                                   alert: String,
                                   picture: String?,
                                   appLink: String?) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                // Tapping the notification reopens the app with the alert details as extras
                val packageManager = mApplication.packageManager
                // When the package has no launch intent, nothing is posted.
                val intent = packageManager.getLaunchIntentForPackage(mApplication.packageName)
                    ?: return@withContext
                val title = mApplication.applicationInfo.loadLabel(packageManager).toString()
                intent.putExtra(XTRA_ALERT_CHURCH_ID, orgId)
                intent.putExtra(XTRA_ALERT_TITLE, title)
                intent.putExtra(XTRA_ALERT_SUBJECT, subject)
                intent.putExtra(XTRA_ALERT_MESSAGE, alert)
                intent.putExtra(XTRA_ALERT_IMAGE_URL, picture)
                intent.putExtra(XTRA_ALERT_WEB_LINK, appLink)
                // Hashing "orgId-alert" makes a repeat of the same alert replace its earlier
                // notification. It also gives each alert its own PendingIntent request code, and
                // FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
                val notificationId = "$orgId-$alert".hashCode()
                val pendingIntent = PendingIntent.getActivity(mApplication, notificationId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val notificationManager = NotificationManagerCompat.from(mApplication)
                // The channel is created on every call; creating an existing channel id again only
                // updates its name.
                notificationManager.createNotificationChannel(
                    NotificationChannelCompat.Builder(ALERTS_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName(title)
                        .build())
                val notification = NotificationCompat.Builder(mApplication, ALERTS_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(subject)
                    .setContentText(alert)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(alert))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                // When notifications are disabled the alert is dropped without logging. A
                // SecurityException, as when the notification permission is missing, is logged.
                if (notificationManager.areNotificationsEnabled()) {
                    try {
                        notificationManager.notify(notificationId, notification)
                    } catch (e: SecurityException) {
                        Log.w(TAG, "launchNotification() notification permission missing")
                    }
                }
            }
        }
    }

    /**
     * Runs on the executor threads of the setters below; it pushes the area's unread count and
     * asks for an async save of app data.
     */
    private fun notifyAlertsChanged(alertsArea: AlertsArea) {
        mApplication.unreadAlertsViewModel.setUnreadAlerts(alertsArea.getUnreadCount())
        AppsUserDataRepository.saveAppDataAsync()
    }

    /**
     * Requires a non-null activity and does nothing if the activity has no church. The dialog work
     * runs on the UI thread.
     */
    internal fun showAndResetAlertDialog(activity: LibAbstractActivity<*>?,
                                         alertChurchId: String,
                                         alertTitle: String?,
                                         subject: String?,
                                         message: String?,
                                         image: Bitmap?,
                                         imageUrl: String?,
                                         appLink: String?) {
        val church = activity!!.church
        if (church != null) {
            activity.runOnUiThread {
                // Get a weak reference to the current activity
                val activityRef = WeakReference(activity)

                // Reset alerts cache so we show skip this alert next time we click on the alerts button
                val alertsUrl = activity.getString(R.string.default_church_alerts_url, alertChurchId)
                val recentUrl = activity.getString(R.string.default_church_recent_url, alertChurchId)
                // Drops the cached alerts and recent responses for the alert's church, so the next
                // fetch loads fresh data. Loaded entries are cleared only when that church is the
                // current one.
                HttpClientFactory.invalidateCachedFile(alertsUrl, recentUrl)
                if (alertChurchId == church.id) {
                    val alertsArea = church.alertsArea
                    alertsArea?.clearEntries()
                }

                // Build and show dialog
                val bldr = StringBuilder()
                // The subject is bolded, and both subject and message are HTML-encoded before
                // fromHtml, so markup in the alert text is shown as literal text.
                if (subject != null && subject.isNotBlank()) {
                    bldr.append("<b>").append(TextUtils.htmlEncode(subject)).append("</b><br/>")
                }
                bldr.append(message?.let { TextUtils.htmlEncode(it) })
                val alertDialogBuilder = MaterialAlertDialogBuilder(activity)
                    .setTitle(alertTitle)
                    .setMessage(Utils.fromHtml(bldr.toString()))
                if (image != null) {
                    alertDialogBuilder.setIcon(BitmapDrawable(activity.resources, image))
                } else {
                    alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
                }
                // A non-blank link adds a neutral button titled from the resolved click target.
                // The click is handled only while the weakly referenced activity still exists and
                // is not destroyed.
                if (StringUtils.isNotBlank(appLink)) {
                    val clickTarget = BasicClickTarget
                        .buildClickTargetFromURL(activity, church, appLink)
                    alertDialogBuilder.setNeutralButton(clickTarget.title) { dialog, which ->
                        val altActivity = activityRef.get()
                        if (altActivity != null && !altActivity.isDestroyed) {
                            activity.handleClick(clickTarget)
                        }
                    }
                }
                activity.showDialog(alertDialogBuilder)
            }
        }
    }

    /**
     * Each call uses a new single-thread executor. A missing row is created as unread with the
     * given archive flag, while an existing row keeps its read flag.
     */
    fun setAlertArchived(alert: Alert, isArchived: Boolean) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val readAlertDao = mApplication.database.readAlertDao()
            var readAlert = readAlertDao.loadById(alert.id, alert.church.id)
            if (readAlert == null) {
                readAlert = ReadAlert(alert.id, alert.church.id, false, isArchived)
            } else {
                readAlert.isArchived = isArchived
            }
            readAlertDao.insertAll(readAlert)
            notifyAlertsChanged(alert.church.getAreaById(alert.areaId) as AlertsArea)
        }
    }

    /**
     * Marking read creates or updates the row. Marking unread deletes the row unless it is
     * archived, so archived alerts keep their row with its read flag.
     */
    fun setAlertRead(alert: Alert, isRead: Boolean) {
        // Mark alert local instance as true
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            alert.isRead = isRead
            val readAlertDao = mApplication.database.readAlertDao()
            var readAlert = readAlertDao.loadById(alert.id, alert.church.id)
            // Create record in db
            if (readAlert == null && isRead) {
                readAlert = ReadAlert(alert.id, alert.church.id, true, false)
            }
            if (isRead) {
                // Cannot be null here, because a row was created above whenever isRead is true.
                readAlert!!.isRead = true
                readAlertDao.insertAll(readAlert)
            } else {
                // Do not delete the read entry if it is archived, so it can be unarchived completely
                if (readAlert != null && !readAlert.isArchived) {
                    readAlertDao.delete(readAlert)
                    // Check if there is a universal entry to delete
                    val universalReadAlert = ReadAlert(alert.id, "*", true, false)
                    readAlertDao.delete(universalReadAlert)
                }
            }
            notifyAlertsChanged(alert.church.getAreaById(alert.areaId) as AlertsArea)
        }
    }

    /**
     * Marks every given alert read in memory and in the database in one insertAll. Rows of the
     * church that are not in the list are written back unchanged. Example: rows A (unread) and B
     * (archived) with alerts [A, C] write A read, C as a new read row, and B as it was.
     */
    fun setAlertsRead(alerts: List<Alert>, churchId: String?) {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val readAlertDao = mApplication.database.readAlertDao()
            // grab existing entries into a map for quick lookup
            val map: MutableMap<String?, ReadAlert?> = HashMap()
            for (ra in readAlertDao.getAllByChurch(churchId)) {
                map[ra!!.alertId] = ra
            }
            // Build list of alert-read combos to update database with
            val readAlerts: MutableList<ReadAlert?> = ArrayList()
            for (alert in alerts) {
                alert.isRead = true
                var readAlert = map[alert.id]
                if (readAlert != null) {
                    readAlert.isRead = true
                    // remove from map so leftover records can be wiped out
                    map.remove(alert.id)
                } else {
                    // A null churchId throws here as soon as a new row is needed.
                    readAlert = ReadAlert(alert.id, churchId!!, true, false)
                }
                readAlerts.add(readAlert)
            }
            readAlerts.addAll(map.values)
            readAlertDao.insertAll(*readAlerts.toTypedArray())
            // If there are any alerts, the alert area needs updating
            if (alerts.isNotEmpty()) {
                // The area of the first alert is taken as the area for the whole list.
                notifyAlertsChanged(alerts[0].church.getAreaById(alerts[0].areaId) as AlertsArea)
            }
        }
    }

    /**
     * Unlike the setters, this read and the ones below run the DAO call on the caller's thread.
     */
    fun getArchivedAlerts(churchId: String?): List<String> {
        return mApplication.database.readAlertDao().getAllArchivedIdsByChurch(churchId)
    }

    fun getAlertReadStatus(alertId: String, church: Church): ReadAlert? {
        return mApplication.database
            .readAlertDao()
            .loadById(alertId, church.id)
    }

    fun getReadAlerts(churchId: String?): List<String> {
        return mApplication.database
            .readAlertDao()
            .getReadAllIdsByChurch(churchId)
    }

    fun deleteAllReadAlerts() {
        mApplication.database
            .readAlertDao()
            .deleteAll()
    }

    /**
     * Rebuilds rows from two id sets on the caller's thread. Read ids take their archive flag from
     * archivedAlerts, and archived-only ids become unread archived rows. Example: read {a, b} and
     * archived {b, c} give a (read), b (read, archived) and c (unread, archived). A null id, or a
     * null churchId with any id, throws.
     */
    fun restoreAlertsRead(churchId: String?, readAlerts: MutableSet<String?>, archivedAlerts: MutableSet<String?>) {
        val alerts: MutableList<ReadAlert> = ArrayList()
        for (alertId in readAlerts) {
            alerts.add(ReadAlert(alertId!!, churchId!!, true, archivedAlerts.contains(alertId)))
        }
        for (alertId in archivedAlerts) {
            if (!readAlerts.contains(alertId)) {
                alerts.add(ReadAlert(alertId!!, churchId!!, false, true))
            }
        }
        mApplication.database
            .readAlertDao()
            .insertAll(*alerts.toTypedArray())
    }

    /**
     * The preference holds newline-separated alert ids. Each becomes a row with church id "*", and
     * CONFLICT_IGNORE skips ids already present. The key is removed even when empty, but the
     * removal only happens once the caller commits or applies the editor.
     */
    fun migrateSettingToDb(db: SupportSQLiteDatabase, settings: SharedPreferences, editor: SharedPreferences.Editor) {
        val readAlerts = settings.getString("PREFS_READ_ALERTS", "")!!
        if (readAlerts.length > 0) {
            for (alertId in readAlerts.split("\n")) {
                val contentValues = ContentValues()
                contentValues.put("alert_id", alertId)
                contentValues.put("church_id", "*")
                db.insert("ReadAlert", SQLiteDatabase.CONFLICT_IGNORE, contentValues)
            }
        }
        editor.remove("PREFS_READ_ALERTS")
    }

    /**
     * Every intent extra key shares XTRA_ALERT_BASE as a prefix.
     */
    companion object {
        private val TAG = AlertsNotificationUtils::class.java.simpleName
        private const val TYPE_ALERT = "alert"
        private const val ALERTS_CHANNEL_ID = "alerts"
        private const val XTRA_ALERT_BASE = "com.vallenor.AlertsNotificationUtils"
        private const val XTRA_ALERT_CHURCH_ID = "$XTRA_ALERT_BASE.ALERT_CHURCH_ID"
        private const val XTRA_ALERT_TITLE = "$XTRA_ALERT_BASE.ALERT_TITLE"
        private const val XTRA_ALERT_SUBJECT = "$XTRA_ALERT_BASE.ALERT_SUBJECT"
        private const val XTRA_ALERT_MESSAGE = "$XTRA_ALERT_BASE.ALERT_MESSAGE"
        private const val XTRA_ALERT_IMAGE_URL = "$XTRA_ALERT_BASE.ALERT_IMAGE_URL"
        private const val XTRA_ALERT_WEB_LINK = "$XTRA_ALERT_BASE.ALERT_WEB_LINK"
        private const val DEBUG = false
    }
}
