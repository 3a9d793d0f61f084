/*
 * Holds one phone entry, an int id with a number and a description, and parcels it as an int
 * followed by two strings.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

class PhoneNumbers(val id: Int, val phoneNumber: String, val description: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PhoneNumbers> {
        override fun createFromParcel(parcel: Parcel): PhoneNumbers {
            // Reads the int before the strings to match writeToParcel; any other order would read
            // the values from the wrong positions.
            return PhoneNumbers(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PhoneNumbers?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(id)
            writeString(phoneNumber)
            writeString(description)
        }
    }
}
