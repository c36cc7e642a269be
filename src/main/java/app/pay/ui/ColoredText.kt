/*
 * Pairs a CharSequence with a color int and makes the pair Parcelable so it can travel in a Bundle
 * or Intent. Writing and reading must keep the same order, text first and then color, or the color
 * would be read from the text's bytes.
 */
package app.pay.ui

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class ColoredText(val text: CharSequence, val color: Int): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColoredText> = ColoredTextCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // TextUtils.writeToParcel keeps supported spans, so styled text survives the round trip.
        TextUtils.writeToParcel(text,parcel,0)
        parcel.writeInt(this.color)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ColoredTextCreator : Parcelable.Creator<ColoredText> {
        override fun createFromParcel(inParcel: Parcel): ColoredText {
            // Reads back exactly what TextUtils.writeToParcel wrote, so this must come before
            // readInt.
            val text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(inParcel)
            val color = inParcel.readInt()
            return ColoredText(text,color)
        }

        override fun newArray(size: Int): Array<ColoredText?> {
            return arrayOfNulls(size)
        }

    }
}
