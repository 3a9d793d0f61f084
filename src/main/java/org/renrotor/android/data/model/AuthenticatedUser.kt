/*
 * Carries the user's identifiers, an update-dismissal flag and optional demographics across an
 * Android Parcel. writeToParcel and createFromParcel must handle the fields in the same order,
 * because a Parcel holds no field names.
 */
package org.renrotor.android.data.model

import android.os.Parcel
import android.os.Parcelable

data class AuthenticatedUser(
    val id: String? = null,
    val hash: String? = null,
    var isAppUpdateDismissed: Boolean = false,
    val demographics: Demographics? = null) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AuthenticatedUser> {

        override fun createFromParcel(parcel: Parcel): AuthenticatedUser {
            return AuthenticatedUser(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt().let { if (it == 0) null else Demographics.createFromParcel(parcel) })
        }

        override fun newArray(size: Int): Array<AuthenticatedUser?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(hash)
            // Booleans travel as ints, and createFromParcel treats any nonzero value as true.
            writeInt(if (isAppUpdateDismissed) 1 else 0)
            demographics.let {
                if (it == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    it.writeToParcel(this, flags)
                }
            }
        }
    }
}
