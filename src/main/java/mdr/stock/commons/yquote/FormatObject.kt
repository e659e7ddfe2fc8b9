package mdr.stock.commons.yquote

import com.google.gson.annotations.SerializedName

/**
 * A value as the quote service sends it: raw is the plain value, fmt the display text. A numeric
 * raw is read as its JSON text, e.g. 1.0852 gives "1.0852".
 */
data class FormatObject(
    @SerializedName("raw")
    var raw: String? = null,
    @SerializedName("fmt")
    var fmt: String? = null
)
