/*
 * Parcelable pair of a magnet string and a torrent file path; isSame compares both fields,
 * matching data-class equality.
 */
package com.velnoza.rocket.bean

import android.os.Parcel
import android.os.Parcelable

data class Torrent(
    val magnet: String,
    val torrentPath: String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    fun isSame(torrent: Torrent): Boolean {
        return magnet == torrent.magnet &&
                torrentPath == torrent.torrentPath
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order, magnet then path, must match the read order in createFromParcel, or the
        // fields swap.
        parcel.writeString(magnet)
        parcel.writeString(torrentPath)
    }

    override fun describeContents(): Int {
        return 0
    }


    class Creator : Parcelable.Creator<Torrent> {
        override fun createFromParcel(parcel: Parcel): Torrent {
            // A null string read from the parcel throws here.
            return Torrent(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Torrent?> {
            return arrayOfNulls(size)
        }
    }


}
