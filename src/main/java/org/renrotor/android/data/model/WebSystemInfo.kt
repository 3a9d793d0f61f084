/*
 * Carries the portal's down flag across a Parcel as a single int, so writeToParcel and the Creator
 * must stay in step.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The web portal's state in the system info: whether it is down.
 */
data class WebSystemInfo(
    val appDown : Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (appDown) 1 else 0)
    }

    class Creator : Parcelable.Creator<WebSystemInfo> {
        override fun createFromParcel(parcel: Parcel): WebSystemInfo {
            // Any nonzero int reads as true, so only a written 0 comes back as not down.
            return WebSystemInfo(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<WebSystemInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebSystemInfo> = Creator()
    }
}
