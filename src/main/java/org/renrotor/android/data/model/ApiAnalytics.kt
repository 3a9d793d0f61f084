/*
 * Carries one analytics event as six nullable strings. @SerializedName maps each property to a
 * snake_case JSON key, so Gson reads "client_id" into clientId. The hand-written Parcelable code
 * lets the object travel in Intents or Bundles. writeString and readString keep null values as
 * null.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApiAnalytics(
    @SerializedName("client_id") val clientId: String?,
    @SerializedName("event_category") val eventCategory: String?,
    @SerializedName("event_item") val eventItem: String?,
    @SerializedName("event_action") val eventAction: String?,
    @SerializedName("patient_id") val patientId: String?,
    @SerializedName("data") val data: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here sets the read order in createFromParcel; adding a field means adding it
     * at the same position in both places.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(clientId)
            writeString(eventCategory)
            writeString(eventItem)
            writeString(eventAction)
            writeString(patientId)
            writeString(data)
        }
    }

    class Creator : Parcelable.Creator<ApiAnalytics> {
        /**
         * Reads back in exactly the order writeToParcel wrote: clientId first, data last.
         */
        override fun createFromParcel(parcel: Parcel): ApiAnalytics {
            val clientId = parcel.readString()
            val eventCategory = parcel.readString()
            val eventItem = parcel.readString()
            val eventAction = parcel.readString()
            val patientId = parcel.readString()
            val data = parcel.readString()
            return ApiAnalytics(
                clientId,
                eventCategory,
                eventItem,
                eventAction,
                patientId,
                data
            )
        }

        override fun newArray(size: Int): Array<ApiAnalytics?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so the framework can find the creator when it unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ApiAnalytics> = Creator()
    }
}
