/*
 * Wraps an optional email address and writes it to a Parcel as a single string, so it can sit
 * nested inside another parcel, as AuthenticatedUser places it after its presence marker.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class Demographics(val email: String? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Demographics> {

        override fun createFromParcel(parcel: Parcel) : Demographics {
            return Demographics(parcel.readString())
        }

        override fun newArray(size: Int): Array<Demographics?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
    }
}
