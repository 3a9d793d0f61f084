package org.renrotor.android.util

/**
 * Ids of elements in the loaded web page. They must match the page markup.
 */
object HtmlUtils {

    //div id
    const val NOTIFICATION_DIV_ID = "notificationCard"

    //modal id
    const val GEOFENCE_ENABLE_DIALOG_ID = "geoFenceCard"

    //div id
    const val MED_SHELF_ALARM_REMINDER_ENABLE_DIV_ID = "alarmReminderCard"

}
