/*
 * Maps a JSON "optionChain" object onto an OptionChain, which starts empty.
 */
package mdr.stock.commons.yquote.moredetails

import com.google.gson.annotations.SerializedName

data class MoreDetailsFromOptions(
  @SerializedName("optionChain")
  var optionChain: OptionChain? = OptionChain()
)
