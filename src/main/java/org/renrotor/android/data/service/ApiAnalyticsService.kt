/*
 * Retrofit definition that posts an ApiAnalytics record as a JSON body, tagged with a
 * correlation-id header; a null userHash makes Retrofit leave that query parameter out of the URL.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import org.renrotor.android.data.model.ApiAnalytics
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiAnalyticsService {

    @Headers("Content-Type: application/json")
    @POST("rest/analytics/userHash")
    fun loggingApiAnalytics(
            @Header("correlation-id") correlationId: String,
            @Query("userHash") userHash: String?,
            @Body apiAnalytics: ApiAnalytics) : Completable


}
