/*
 * Schedules daily medication reminder alarms from server data, posts push notifications, and sends
 * analytics and delivery reports through ServiceHelper. getMedicationAlerts fetches the alert list
 * on an IO thread and passes it, on the main thread, to scheduleMedShelfAlerts. That method
 * cancels the alarms whose ids PreferencesHelper stored on the previous run, calls
 * scheduleMedNotification for each alert, and stores the new ids. Each alarm's PendingIntent uses
 * the alert id as its request code, which is how a later run finds and cancels it. Every server
 * call adds its subscription to one CompositeDisposable and increments and decrements the shared
 * idling counter around the call.
 */
package org.renrotor.android.data.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet

import org.renrotor.android.RenrotorApp
import org.renrotor.android.R
import org.renrotor.android.data.model.DoseAlert
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.MedicationAlerts
import org.renrotor.android.data.model.NotificationDeliveryBody
import org.renrotor.android.data.prefs.PreferencesHelper
import org.renrotor.android.data.service.ServiceHelper
import org.renrotor.android.util.IdlingUtils
import org.renrotor.android.util.MedicationAlertReceiver
import org.renrotor.android.util.NotificationUtils

/**
 * Schedules medication reminders, shows push notifications and reports
 * notification analytics and delivery status to the server.
 */
class FirebaseNotificationHelper(
  private val mContext: Context,
  private val mServiceHelper: ServiceHelper,
  private val mPreferencesHelper: PreferencesHelper
) : NotificationHelper {
  /**
   * Holds the subscription of every server call made by this helper.
   */
  private val mCompositeDisposable = CompositeDisposable()
  /**
   * Throws ClassCastException unless the application class is RenrotorApp; it is used only for
   * string lookups.
   */
  private val mAppContext = mContext.applicationContext as RenrotorApp

  /**
   * The token arrives asynchronously; the saved token changes only when the fetch succeeds.
   */
  override fun updateFirebaseInstanceToken() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
      if (!task.isSuccessful) {
        // On failure the previously saved token is kept unchanged.
        Log.w(TAG, "getInstanceId failed", task.exception)
        return@addOnCompleteListener
      }
      val token = task.result.toString()
      mPreferencesHelper.saveInstanceToken(token)
    }
  }

  /**
   * alert and alert.isEnabled must be non-null, or the !! operators throw before any alarm is set.
   */
  override fun scheduleMedNotification(
    patientId: String?,
    alert: DoseAlert?,
    title: String?,
    message: String?,
    medId: String?,
    patientName: String?
  ) {
    // These extras are what MedicationAlertReceiver gets when the alarm fires; medId travels under
    // "selected_patient_data".
    val intent = Intent(mContext, MedicationAlertReceiver::class.java).apply {
      putExtra("patientId", patientId)
      putExtra("selected_patient_data", medId)
      putExtra("alertId", alert!!.alertId)
      putExtra("alertTitle", title)
      putExtra("alertMessage", message)
      putExtra("patientName", patientName)
      putExtra("channelName", "Renrotor")
    }
    val firingCal = Calendar.getInstance()
    val currentCal = firingCal.clone() as Calendar
    // doseAlertTime must be "H:mm"-style text with at least two numeric parts, or indexing or
    // toInt throws; "21:05" gives hour 21, minute 5.
    val time = alert!!.doseAlertTime.split(":").toTypedArray()
    firingCal[Calendar.HOUR_OF_DAY] = time[0].toInt()
    firingCal[Calendar.MINUTE] = time[1].toInt()
    firingCal[Calendar.SECOND] = 0
    firingCal[Calendar.MILLISECOND] = 0
    // A time at or before now moves to tomorrow: at 09:30, alert "08:15" fires at 08:15 the next
    // day, and so does an alert equal to the current minute once its seconds have started.
    if (firingCal.compareTo(currentCal) <= 0) {
      firingCal.add(Calendar.DATE, 1)
    }
    // The request code is the alert id, so rescheduling the same alert replaces its PendingIntent,
    // and FLAG_UPDATE_CURRENT refreshes the extras.
    val pendingIntent = PendingIntent.getBroadcast(
      mContext, alert.alertId, intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // From Android S, exact alarms need permission; without it this call neither sets nor cancels
    // anything. RTC alarms do not wake a sleeping device.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (alarmManager.canScheduleExactAlarms()) {
        if (alert.isEnabled!!) {
          alarmManager.setExact(
            AlarmManager.RTC, firingCal.timeInMillis, pendingIntent
          )
        } else {
          alarmManager.cancel(pendingIntent)
        }
      }
    } else {
      if (alert.isEnabled!! && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
        alarmManager.setExact(
          AlarmManager.RTC, firingCal.timeInMillis, pendingIntent
        )
      } else {
        alarmManager.cancel(pendingIntent)
      }
    }

  }

  /**
   * Requires a non-null list; the old alarms are cancelled and their stored ids cleared before the
   * list is read.
   */
  override fun scheduleMedShelfAlerts(medicationAlerts: List<MedicationAlerts?>?) {

    val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    // These are the ids stored by the previous run. Every one is cancelled before rescheduling, so
    // alerts the server no longer returns stop firing.
    val oldAlertIds = mPreferencesHelper.fetchMedShelfAlertIds()
    oldAlertIds?.let { ids ->
      for (id in ids) {
        // This intent carries no extras, but PendingIntent matching ignores extras, so the same
        // component and request code match the alarm set in scheduleMedNotification.
        val intent = Intent(mContext, MedicationAlertReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
          mContext, id!!.toInt(), intent,
          PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager.cancel(pendingIntent)
      }
      // Clears the stored ids so they are not cancelled twice; the new set is saved at the end.
      mPreferencesHelper.saveMedShelfAlertIds(null)
    }
    val alertIds = ArrayList<String>()
    for (medAlertWithPatient in medicationAlerts!!) {
      medAlertWithPatient!!.medications?.let { medications ->
        if (medications.isNotEmpty()) {
          for (item in medications) {
            item.alertList?.let { alertList ->
              if (alertList.isNotEmpty()) {
                for (alert in alertList) {
                  val title = mAppContext.getString(R.string.medicine_reminder_title)
                  // Only an exactly empty name picks the proxy text; a null name takes the first
                  // branch.
                  val message = if (medAlertWithPatient.patientName != "") {
                    mAppContext.getString(
                      R.string.medicine_reminder_description,
                      medAlertWithPatient.patientName
                    )
                  } else {
                    mAppContext.getString(R.string.medicine_reminder_patient_proxy_description)
                  }
                  scheduleMedNotification(
                    medAlertWithPatient.patientId, alert, title, message,
                    item.medInternalId,
                    medAlertWithPatient.patientName
                  )
                  // Ids are kept as strings so they fit the stored string set; the HashSet drops
                  // duplicates.
                  alertIds.add(alert.alertId.toString())
                }
              }
            }

          }
        }
      }
    }
    mPreferencesHelper.saveMedShelfAlertIds(HashSet(alertIds))
  }

  override fun setLocalMedNotifications(userHash: String?, deviceToken: String?) {
    getMedicationAlerts(userHash, deviceToken)
  }

  /**
   * Method to get list of medication alerts(Med shelf reminders) from server and schedule
   * notification for each alert.
   */
  override fun getMedicationAlerts(userHash: String?, deviceToken: String?) {
    // Both onSuccess and onError decrement, so the counter is balanced however the call ends.
    IdlingUtils.countingIdlingResource.increment()
    mCompositeDisposable.add(
      mServiceHelper.getMedShelfAlerts(userHash!!, deviceToken!!)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableSingleObserver<List<MedicationAlerts?>>() {
          override fun onSuccess(medicationAlerts: List<MedicationAlerts?>) {
            IdlingUtils.countingIdlingResource.decrement()
            scheduleMedShelfAlerts(medicationAlerts)
          }

          // Errors are swallowed and the existing alarms stay as they are.
          override fun onError(e: Throwable) {
            IdlingUtils.countingIdlingResource.decrement()
          }

        })
    )
  }

  /**
   * Sends the given error analytics entry to the server.
   */
  override fun loggingErrorAnalytics(handleErrorAnalytics: HandleErrorAnalytics) {
    // Sent with the stored user hash; the result is ignored apart from balancing the idling
    // counter.
    IdlingUtils.countingIdlingResource.increment()
    mCompositeDisposable.add(
      mServiceHelper.loggingErrorAnalytics(
        mPreferencesHelper.fetchUserHash(), handleErrorAnalytics
      ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableCompletableObserver() {

          override fun onComplete() {
            IdlingUtils.countingIdlingResource.decrement()
          }

          override fun onError(e: Throwable) {
            IdlingUtils.countingIdlingResource.decrement()
          }
        })
    )
  }

  override fun notificationDeliveryStatus(
    correlationId: String, notificationDeliveryBody: NotificationDeliveryBody
  ) {
    IdlingUtils.countingIdlingResource.increment()
    mCompositeDisposable.add(
      mServiceHelper.notificationDeliveryStatus(correlationId, notificationDeliveryBody)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableCompletableObserver() {
          public override fun onComplete() {
            IdlingUtils.countingIdlingResource.decrement()
          }

          // Only the failure is logged; success has no other effect.
          public override fun onError(e: Throwable) {
            IdlingUtils.countingIdlingResource.decrement()
            Log.e(TAG, "onError: ", e)
          }


        })
    )
  }

  /**
   * Shows a push notification under a newly generated notification ID.
   */
  override fun notifyAllNotifications(
    title: String?, message: String?, notificationData: String?
  ) {
    // The resource text must parse as an integer, or toInt throws.
    val reqCode = mContext.getString(R.string.req_code_notification).toInt()
    val notificationId = generateNotificationId()
    notifyPushMessage(
      reqCode, notificationId, mContext.getString(R.string.default_notification_channel_id),
      title, message, notificationData
    )
  }

  /**
   * Shows the push notification in the notification bar and logs its receipt for analytics.
   */
  private fun notifyPushMessage(
    reqCode: Int, notificationId: Int, channelId: String, title: String?,
    message: String?, notificationData: String?
  ) {
    // notificationData must be non-null because of the !! operator.
    val builder: Notification.Builder = NotificationUtils.setNotificationData(
      mContext, reqCode, title, message, channelId, notificationData!!
    )

    val mNotificationManager =
      mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationChannel =
        NotificationUtils.getNotificationChannel(builder, channelId, "Renrotor")
      // Creating a channel whose id already exists does not add a duplicate, so this can run for
      // every notification.
      mNotificationManager.createNotificationChannel(notificationChannel)
    }

    // Reusing an id that is still shown replaces that notification instead of adding a new one.
    mNotificationManager.notify(notificationId, builder.build())
    // Both values are read before the GCM id is overwritten below, so the log carries the id that
    // belongs to this message.
    val messageType = mPreferencesHelper.fetchMessageType()
    val token = mPreferencesHelper.fetchGcmId()
    // The device string joins manufacturer, model and release with no separators, for example
    // "Pixel" + "7" + "14".
    val handleErrorAnalytics = HandleErrorAnalytics(
      "INFO", "$messageType is received on Android $token",
      android.os.Build.MANUFACTURER + android.os.Build.MODEL + android.os.Build.VERSION.RELEASE,
      message, TAG, "notifyPushMessage()"
    )
    loggingErrorAnalytics(handleErrorAnalytics)
    // Clears the stored GCM id so a later log repeats it only if a new one has been saved.
    mPreferencesHelper.saveGcmId("")
  }


  /**
   * Uses whole seconds since the epoch, modulo Int.MAX_VALUE; 1,700,000,000,123 ms gives
   * 1,700,000,000. Two calls in the same second get the same id.
   */
  private fun generateNotificationId(): Int {
    return (Date().time / 1000L % Int.MAX_VALUE).toInt()
  }

  companion object {
    /**
     * Serves as the log tag and as the source name in analytics entries.
     */
    val TAG = FirebaseNotificationHelper::class.java.simpleName
  }
}
