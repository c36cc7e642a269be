package com.velnoza.rocket.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Magnet(val magnet: String) : Parcelable {
    fun isSame(magnet: Magnet): Boolean {
        return magnet.magnet == this.magnet
    }
}
