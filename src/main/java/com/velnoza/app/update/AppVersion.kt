/*
 * Describes an app update: version numbers, the message text, dialog and force-update flags, and
 * download URLs. It is Parcelable so it can travel in Intents or Bundles. Each field is written in
 * a fixed order and read back in that same order.
 */
package com.velnoza.app.update

import android.os.Parcel
import android.os.Parcelable

data class AppVersion(val version: Int,
                      val appVersionCode: Int,
                      val content: String,
                      val showDialog: Boolean,
                      val forceUpdate: Boolean,
                      val cancelable: Boolean,
                      val webUrl:String,
                      val apkUrl:String
) : Parcelable {
    /**
     * Reads must match the order in writeToParcel exactly, or values land in the wrong fields.
     * Each boolean comes back as an int, where any nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(version)
        parcel.writeInt(appVersionCode)
        parcel.writeString(content)
        // Booleans are stored as 1 or 0 ints, which the parcel constructor turns back into
        // booleans.
        parcel.writeInt(if (showDialog) 1 else 0)
        parcel.writeInt(if (forceUpdate) 1 else 0)
        parcel.writeInt(if (cancelable) 1 else 0)
        parcel.writeString(webUrl)
        parcel.writeString(apkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AppVersion> {
        override fun createFromParcel(parcel: Parcel): AppVersion {
            return AppVersion(parcel)
        }

        override fun newArray(size: Int): Array<AppVersion?> {
            return arrayOfNulls(size)
        }
    }
}
