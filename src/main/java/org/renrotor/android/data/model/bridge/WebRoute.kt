/*
 * Lets a route and optional Parcelable query parameters be written to and rebuilt from an Android
 * Parcel.
 */
package org.renrotor.android.data.model.bridge

import android.os.Parcel
import android.os.Parcelable

class WebRoute(
        val route: String,
        private val queryParams: Parcelable? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel.
        parcel.writeString(route)
        parcel.writeParcelable(queryParams, flags)
    }

    companion object CREATOR : Parcelable.Creator<WebRoute> {
        override fun createFromParcel(parcel: Parcel): WebRoute {
            // The class loader lets the nested Parcelable's class be resolved.
            return WebRoute(parcel.readString()!!, parcel.readParcelable(WebRoute::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<WebRoute?> {
            return arrayOfNulls(size)
        }
    }
}
