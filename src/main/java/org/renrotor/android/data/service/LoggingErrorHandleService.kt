/*
 * Retrofit POST that sends a HandleErrorAnalytics body with userHash as a query value; with no
 * explicit Content-Type header, the Gson converter supplies it.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import org.renrotor.android.data.model.HandleErrorAnalytics
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface LoggingErrorHandleService {

    @POST("rest/logger/client/userHash")
    fun loggingErrorAnalytics(
            @Query("userHash") userHash: String,
            @Body handleErrorAnalytics: HandleErrorAnalytics
    ): Completable

}
