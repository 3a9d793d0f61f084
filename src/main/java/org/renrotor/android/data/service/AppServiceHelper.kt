/*
 * Implements ServiceHelper by mapping each call onto one Retrofit interface. For each call it asks
 * AppServiceGenerator for a proxy of that interface and passes the arguments on unchanged. The
 * returned Single or Completable is cold, so no request is sent until a caller subscribes. HTTP
 * errors and failed connections reach the subscriber's onError rather than being thrown here.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import io.reactivex.Single
import org.renrotor.android.data.model.ApiAnalytics
import org.renrotor.android.data.model.AppUpdate
import org.renrotor.android.data.model.HandleErrorAnalytics
import org.renrotor.android.data.model.MedicationAlerts
import org.renrotor.android.data.model.NotificationDeliveryBody

class AppServiceHelper: ServiceHelper {

    override fun fetchAppUpdate(preferredLanguage: Number) : Single<AppUpdate> {
        // A new proxy is created on every call; whichever method runs first also makes
        // AppServiceGenerator set up logging and timeouts before its proxy is built.
        val service = AppServiceGenerator.createServiceClass(AppUpdateService::class.java)

        return service.fetchAppUpdate(preferredLanguage)
    }

    override fun getMedShelfAlerts(userHash: String, deviceToken: String): Single<List<MedicationAlerts>> {
        val service = AppServiceGenerator.createServiceClass(MedicationAlertsService::class.java)

        return service.getAlerts(userHash, deviceToken)
    }

    override fun notifyArrival(userHash: String, locationId: String, deviceToken: String): Completable {
        val service = AppServiceGenerator.createServiceClass(ArrivalService::class.java)

        return service.notifyArrival(userHash, locationId, deviceToken)
    }

    /**
     * Unlike apiAnalytics, this sends no correlation-id header and requires a non-null userHash.
     */
    override fun loggingErrorAnalytics(userHash: String, handleErrorAnalytics: HandleErrorAnalytics): Completable {
        val service = AppServiceGenerator.createServiceClass(LoggingErrorHandleService::class.java)

        return service.loggingErrorAnalytics(userHash, handleErrorAnalytics)
    }

    override fun apiAnalytics(correlationId: String, userHash: String?, apiAnalytics: ApiAnalytics): Completable {
        val service = AppServiceGenerator.createServiceClass(ApiAnalyticsService::class.java)

        return service.loggingApiAnalytics(correlationId, userHash, apiAnalytics)
    }

    override fun notificationDeliveryStatus(correlationId: String, notificationDeliveryBody: NotificationDeliveryBody): Completable {
        val service = AppServiceGenerator.createServiceClass(NotificationDeliveryService::class.java)

        return service.notificationDeliveryService(correlationId, notificationDeliveryBody)
    }
}
