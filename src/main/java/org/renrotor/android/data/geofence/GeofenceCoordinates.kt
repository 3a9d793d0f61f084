/*
 * Holds a geofence's location id and centre coordinates, mapped by Gson from JSON fields of the
 * same names and passed between Android components as a Parcelable. The secondary constructor
 * reads the fields in the same order that writeToParcel writes them: string, then latitude, then
 * longitude. Changing one order without the other mixes up the values.
 */
package org.renrotor.android.data.geofence

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GeofenceCoordinates(
    @field:SerializedName("locationId")
    @field:Expose
    val locationId: String,

    @field:SerializedName("latitude")
    @field:Expose
    val latitude: Double,

    @field:SerializedName("longitude")
    @field:Expose
    val longitude: Double
) : Parcelable {

    /**
     * The !! throws if the parcel holds a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locationId)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Android uses to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<GeofenceCoordinates> {
        override fun createFromParcel(parcel: Parcel): GeofenceCoordinates {
            return GeofenceCoordinates(parcel)
        }

        override fun newArray(size: Int): Array<GeofenceCoordinates?> {
            return arrayOfNulls(size)
        }
    }

}
