/*
 * Describes one underlying symbol's option data: expiration dates, strikes and options held as
 * strings, a Quote, and a nullable mini-options flag. The lists start empty and the Quote starts
 * as a fresh instance.
 */
package mdr.stock.commons.yquote.moredetails

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Result(
  @SerializedName("underlyingSymbol")
  var underlyingSymbol: String? = null,
  @SerializedName("expirationDates")
  var expirationDates: ArrayList<String> = arrayListOf(),
  @SerializedName("strikes")
  var strikes: ArrayList<String> = arrayListOf(),
  @SerializedName("hasMiniOptions")
  var hasMiniOptions: Boolean? = null,
  @SerializedName("quote")
  var quote: Quote? = Quote(),
  @SerializedName("options")
  var options: ArrayList<String> = arrayListOf()
)
