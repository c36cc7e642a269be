/*
 * A parcelable wrapper around one magnet string, with equality and isSame both comparing only that
 * string.
 */
package com.velnoza.rocket.bean

import android.os.Parcel
import android.os.Parcelable

data class Magnet(val magnet: String) : Parcelable {
    fun isSame(magnet: Magnet): Boolean {
        return magnet.magnet == this.magnet
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(magnet)
    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<Magnet> {
        /**
         * Reading is the exact inverse of writeToParcel's single string; a null read throws here
         * instead of creating a Magnet with a null value.
         */
        override fun createFromParcel(parcel: Parcel) = Magnet(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<Magnet>(size)
    }
}
