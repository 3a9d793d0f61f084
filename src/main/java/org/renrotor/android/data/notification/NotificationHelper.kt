package org.renrotor.android.data.notification

import org.renrotor.android.data.model.DoseAlert
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.MedicationAlerts
import org.renrotor.android.data.model.NotificationDeliveryBody

/**
 * Schedules medication reminders, shows push notifications and reports
 * notification analytics and delivery status to the server.
 */
interface NotificationHelper {

  /**
   * Stores the current messaging token; on failure it only logs and keeps the old token.
   */
  fun updateFirebaseInstanceToken()

  fun scheduleMedNotification(
    patientId: String?, alert: DoseAlert?, title: String?, message: String?, medId: String?,
    patientName: String?
  )

  /**
   * Cancels the previously stored reminder alarms, then schedules every alert in the list.
   */
  fun scheduleMedShelfAlerts(medicationAlerts: List<MedicationAlerts?>?)

  fun setLocalMedNotifications(userHash: String?, deviceToken: String?)

  fun getMedicationAlerts(userHash: String?, deviceToken: String?)

  /**
   * Sends the given error analytics entry to the server.
   */
  fun loggingErrorAnalytics(handleErrorAnalytics: HandleErrorAnalytics)

  /**
   * Reports delivery of the notification identified by correlationId.
   */
  fun notificationDeliveryStatus(
    correlationId: String, notificationDeliveryBody: NotificationDeliveryBody
  )

  /**
   * Shows a push notification under a newly generated notification ID.
   */
  fun notifyAllNotifications(
    title: String?, message: String?, notificationData: String?
  )

}
