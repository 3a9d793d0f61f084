/*
 * Describes one dose alert with a Gson-mapped id, time string and optional enabled flag, and moves
 * it through a Parcel. Medication writes these inline, so the read order here must mirror
 * writeToParcel exactly.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DoseAlert(@Expose @SerializedName("id") val alertId: Int,
                @Expose @SerializedName("doseAlertTime") val doseAlertTime: String,
                @Expose @SerializedName("isEnabled") val isEnabled: Boolean?) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DoseAlert> {
        override fun createFromParcel(parcel: Parcel): DoseAlert {
            // A presence flag precedes the value of the optional isEnabled
            return DoseAlert(parcel.readInt(), parcel.readString()!!,
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 })
        }

        override fun newArray(size: Int): Array<DoseAlert?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(alertId)
            writeString(doseAlertTime)
            writeInt(
                isEnabled?.let {
                    writeInt(1)
                    if (it) 1 else 0
                } ?: 0
            )
        }
    }
}
