/*
 * Bundles an Android settings object, a list of support phone numbers and a WebSystemInfo. It
 * parcels them by writing each child's fields straight into the same Parcel, with no class name or
 * null marker. Reading them back therefore depends on the exact write order.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class AppUpdate(
    val android : Android,
    val supportPhoneNumbers: List<PhoneNumbers>,
    val web: WebSystemInfo
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            android.writeToParcel(out, flags)
            // The count comes before the entries, so the reader knows how many to read; two
            // numbers write 2 followed by two PhoneNumbers records, and an empty list writes only
            // 0.
            writeInt(supportPhoneNumbers.size)
            supportPhoneNumbers.forEach { it.writeToParcel(out, flags)  }
            web.writeToParcel(out, flags)
        }
    }

    class Creator : Parcelable.Creator<AppUpdate> {
        override fun createFromParcel(parcel: Parcel): AppUpdate {
            // Reads each child with its own CREATOR, in the order writeToParcel wrote them:
            // Android, then the counted phone numbers, then web.
            val android = Android.CREATOR.createFromParcel(parcel)
            val contactlistSize = parcel.readInt()
            val supportPhoneNumbers = ArrayList<PhoneNumbers>(contactlistSize)
            for (x in 0 until contactlistSize) {
                supportPhoneNumbers.add(PhoneNumbers.CREATOR.createFromParcel(parcel))
            }
            val web = WebSystemInfo.CREATOR.createFromParcel(parcel)
            return AppUpdate(android, supportPhoneNumbers, web)
        }

        override fun newArray(size: Int): Array<AppUpdate?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppUpdate> = Creator()
    }
}
