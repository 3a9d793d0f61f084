/*
 * Retrofit POST of a push delivery receipt: the correlation-id header is set on each call, the
 * JSON Content-Type is fixed by the annotation, and only success or failure is reported.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import org.renrotor.android.data.model.NotificationDeliveryBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface NotificationDeliveryService {

    @Headers("Content-Type: application/json")
    @POST("rest/push/delivery-receipt")
    fun notificationDeliveryService(
            @Header("correlation-id") correlationId: String,
            @Body notificationDeliveryBody: NotificationDeliveryBody
    ): Completable

}
