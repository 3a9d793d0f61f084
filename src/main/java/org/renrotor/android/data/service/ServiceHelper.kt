/*
 * Declares the app's network calls as Rx types that callers subscribe to; AppServiceHelper is the
 * implementation shown. The Single calls yield a parsed response, while the Completable calls only
 * signal whether the request succeeded.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import io.reactivex.Single
import org.renrotor.android.data.model.ApiAnalytics
import org.renrotor.android.data.model.AppUpdate
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.MedicationAlerts
import org.renrotor.android.data.model.NotificationDeliveryBody

interface ServiceHelper {
    fun fetchAppUpdate(preferredLanguage: Number) : Single<AppUpdate>

    fun getMedShelfAlerts(userHash: String, deviceToken: String) :Single<List<MedicationAlerts>>

    fun notifyArrival(userHash: String, locationId: String, deviceToken: String) : Completable

    fun loggingErrorAnalytics(userHash: String, handleErrorAnalytics: HandleErrorAnalytics) : Completable

    /**
     * Only here is userHash nullable; the other calls that take it require a value.
     */
    fun apiAnalytics(correlationId: String, userHash: String?, apiAnalytics: ApiAnalytics): Completable

    fun notificationDeliveryStatus(correlationId: String, notificationDeliveryBody: NotificationDeliveryBody): Completable

}
