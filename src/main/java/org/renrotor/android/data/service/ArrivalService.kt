/*
 * Retrofit GET that reports arrival at a location, with hash, location and token sent as query
 * parameters; the response body is ignored.
 */
package org.renrotor.android.data.service

import io.reactivex.Completable
import retrofit2.http.GET
import retrofit2.http.Query

interface ArrivalService {
    @GET("rest/locations/arrived")
    fun notifyArrival(
            @Query("hash") userHash: String,
            @Query("location") locationId: String,
            @Query("token") deviceToken: String
    ): Completable
}
