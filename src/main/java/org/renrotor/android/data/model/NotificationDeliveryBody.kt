/*
 * Pairs a user hash with a notification id and passes them through a Parcel as two strings, which
 * are read back in the order they were written.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationDeliveryBody(val userHash: String, val notificationId: String) : Parcelable {

        companion object CREATOR : Parcelable.Creator<NotificationDeliveryBody> {
            override fun createFromParcel(parcel: Parcel): NotificationDeliveryBody {
                // The non-null constructor types require both strings, and a null read from the
                // parcel makes the !! throw.
                return NotificationDeliveryBody(parcel.readString()!!,
                                                parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<NotificationDeliveryBody?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(userHash)
                writeString(notificationId)
            }
        }
}
