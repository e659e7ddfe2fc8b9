/*
 * Holds the option chain's Result entries, empty by default, and an optional error string.
 */
package mdr.stock.commons.yquote.moredetails

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class OptionChain(
  @SerializedName("result")
  var result: ArrayList<Result> = arrayListOf(),
  @SerializedName("error")
  var error: String? = null
)
