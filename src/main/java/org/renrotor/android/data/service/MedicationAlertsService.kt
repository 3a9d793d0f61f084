/*
 * Retrofit GET that puts userHash into the URL path, URL-encoded, and deviceToken into the query,
 * and parses the reply as a list of MedicationAlerts.
 */
package org.renrotor.android.data.service

import io.reactivex.Single
import org.renrotor.android.data.model.MedicationAlerts
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MedicationAlertsService {
    @GET("rest/medshelf/alerts/hash/{userHash}")
    fun getAlerts(@Path("userHash") userHash: String,
                    @Query("deviceToken") deviceToken: String) : Single<List<MedicationAlerts>>
}
