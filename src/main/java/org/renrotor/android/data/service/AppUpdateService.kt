/*
 * Retrofit GET for system info, parsed into AppUpdate; the leading slash resolves the path from
 * the host root.
 */
package org.renrotor.android.data.service

import io.reactivex.Single
import org.renrotor.android.data.model.AppUpdate
import retrofit2.http.GET
import retrofit2.http.Query

interface AppUpdateService {
    @GET("/rest/system/info")
    fun fetchAppUpdate(@Query("preferredLanguage") preferredLanguage: Number): Single<AppUpdate>
}
