/*
 * Base64 of the UTF-8 bytes, with NO_WRAP so long input never gets line breaks.
 */
package app.core.api

import android.util.Base64

fun encodeParam(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
