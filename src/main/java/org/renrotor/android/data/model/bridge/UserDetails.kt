/*
 * Couples an AuthenticatedUser with an optional correlation id, which Gson reads and writes under
 * the hyphenated key "correlation-id".
 */
package org.renrotor.android.data.model.bridge

import com.google.gson.annotations.SerializedName

import org.renrotor.android.data.model.AuthenticatedUser

data class UserDetails(
    val user: AuthenticatedUser,
    @SerializedName("correlation-id") val correlationid: String? = null
)
