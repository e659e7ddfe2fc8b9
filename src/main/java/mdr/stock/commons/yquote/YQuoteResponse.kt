package mdr.stock.commons.yquote

import com.google.gson.annotations.SerializedName

/**
 * Top-level wrapper of the quote reply; quoteResponse is null when the reply has none.
 */
data class YQuoteResponse(
    @SerializedName("quoteResponse")
    var quoteResponse: QuoteResponse? = null
)
