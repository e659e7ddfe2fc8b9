/*
 * Pairs a nullable symbol with its list of Response entries, which has no default.
 */
package mdr.stock.commons.yquote.spark

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Result(
    @SerializedName("symbol")
    var symbol: String? = null,
    @SerializedName("response")
    var response: ArrayList<Response>
)
