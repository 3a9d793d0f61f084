/*
 * Groups a patient's id and name with their medications, mapped by Gson, and moves the whole tree
 * through one Parcel. Each level writes its scalars, then a count, then its children inline. The
 * parcel therefore reads as one flat sequence: the patient fields, the medication count, and for
 * each medication its id, its alert count and its alerts.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MedicationAlerts(@Expose @SerializedName("patientId") val patientId: String,
                       @Expose @SerializedName("patientName") val patientName: String,
                       @Expose @SerializedName("medications") val medications: List<Medication>) : Parcelable  {

    companion object CREATOR : Parcelable.Creator<MedicationAlerts> {
        override fun createFromParcel(parcel: Parcel): MedicationAlerts {
            // Both strings must be non-null in the parcel, or the !! throws a
            // NullPointerException.
            return MedicationAlerts(parcel.readString()!!,
                                    parcel.readString()!!,
                                    ArrayList<Medication>().apply {
                                            repeat(parcel.readInt()) {
                                                add(Medication.createFromParcel(parcel))
                                            }
            })
        }

        override fun newArray(size: Int): Array<MedicationAlerts?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(patientId)
            writeString(patientName)
            writeInt(medications.size)
            medications.forEach{
                it.writeToParcel(this, flags)
            }
        }
    }
}
