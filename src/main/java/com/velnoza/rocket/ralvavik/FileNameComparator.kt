/*
 * Orders files by name for sorting, comparing names lowercased in the given locale; modes 0 and 1
 * behave the same, and any other mode makes every comparison throw NullPointerException.
 */
package com.velnoza.rocket.ralvavik

import java.io.File
import java.util.Locale

/**
 * 文件名比较, 大和小写都会转换为小写进行比较
 */
class FileNameComparator(private val mode: Int, private val locale: Locale) : Comparator<File> {
    @Throws(NullPointerException::class)
    override fun compare(o1: File, o2: File): Int {
        return when (mode) {
            0, 1 -> {
                val str1 = o1.name.lowercase(locale)
                val str2 = o2.name.lowercase(locale)
                str1.compareTo(str2)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
