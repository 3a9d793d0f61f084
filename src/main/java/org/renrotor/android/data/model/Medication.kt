/*
 * Pairs a medication's internal id with its dose alerts, mapped by Gson, and writes them to a
 * Parcel as the id, then a count, then each alert inline.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Medication(@Expose @SerializedName("medInternalId") val medInternalId: String,
                 @Expose @SerializedName("alerts") val alertList: List<DoseAlert>) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Medication> {
        override fun createFromParcel(parcel: Parcel): Medication {
            return Medication(parcel.readString()!!, ArrayList<DoseAlert>().apply{
                // The count written first tells how many DoseAlert records to read; for example, a
                // count of 2 reads two alerts back to back, and 0 yields an empty list.
                repeat(parcel.readInt()){
                    add(DoseAlert.createFromParcel(parcel))
                }
            })
        }

        override fun newArray(size: Int): Array<Medication?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(medInternalId)
            writeInt(alertList.size)
            alertList.forEach{
                it.writeToParcel(this, flags)
            }
        }
    }
}
