/*
 * Holds the parts of an error report (level, message, trace, context, file and function), each
 * nullable, and passes them through a Parcel as six strings.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class HandleErrorAnalytics(
    val level: String?,
    val message: String?,
    val trace: String?,
    val context: String?,
    val file: String?,
    val function: String?) : Parcelable {

    companion object CREATOR : Parcelable.Creator<HandleErrorAnalytics> {
        override fun createFromParcel(parcel: Parcel): HandleErrorAnalytics {
            // Reads the six strings in the order writeToParcel wrote them; swapping two writes
            // would silently swap the fields, because every field is a string and no type check
            // catches it.
            return HandleErrorAnalytics(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HandleErrorAnalytics?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(level)
            writeString(message)
            writeString(trace)
            writeString(context)
            writeString(file)
            writeString(function)
        }
    }
}
