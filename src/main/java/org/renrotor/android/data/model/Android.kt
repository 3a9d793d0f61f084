/*
 * Holds the Android-side app-update settings and makes them Parcelable by hand. writeToParcel and
 * Creator.createFromParcel must handle the same four fields in the same order, or every value
 * after a mismatch is read into the wrong field.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class Android(
    val minimumSupportedVersion : String?,
    val showMessageForVersionBelow : String?,
    val message : String?,
    val appDown : Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(minimumSupportedVersion)
            writeString(showMessageForVersionBelow)
            writeString(message)
            // The flag is stored as an int, 1 or 0; the reader treats any nonzero value as true.
            writeInt(if (appDown) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<Android> {
        override fun createFromParcel(parcel: Parcel): Android {
            val minimumSupportedVersion = parcel.readString()
            val showMessageForVersionBelow = parcel.readString()
            val message = parcel.readString()
            val appDownFlag = parcel.readInt()
            val appDown = appDownFlag != 0
            return Android(minimumSupportedVersion, showMessageForVersionBelow, message, appDown)
        }

        override fun newArray(size: Int): Array<Android?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Android> = Creator()
    }
}
