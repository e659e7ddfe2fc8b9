package mdr.stock.commons.yquote

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The "quoteResponse" object; result stays null when the service sends none.
 */
data class QuoteResponse(
    @SerializedName("result")
    var result: ArrayList<Result>? = null
)
