package mdr.stock.commons.yquote.spark

import com.google.gson.annotations.SerializedName

import java.util.Locale

import kotlin.math.floor
import kotlin.math.log10

/**
 * The "meta" object of a spark entry. changeString and changePercentString are worked out from
 * the price and the previous close (previousClose, else chartPreviousClose) and written like the
 * quote service's display text: "0.0012" and "0.11%". Currency pairs (symbols ending in "=X") get
 * 4 - floor(log10(price)) decimals, kept within 2..8 (four for 1.0852, two for 151.45), other
 * symbols two. Both are null when a price is missing or the previous close is zero. They are
 * getters without fields, so Gson neither reads nor writes them.
 */
data class Meta(
    @SerializedName("symbol")
    var symbol: String? = null,
    @SerializedName("regularMarketPrice")
    var regularMarketPrice: Double? = null,
    @SerializedName("chartPreviousClose")
    var chartPreviousClose: Double? = null,
    @SerializedName("previousClose")
    var previousClose: Double? = null
) {
    val changeString: String?
        get() {
            val price = regularMarketPrice ?: return null
            val close = closeForChange() ?: return null
            // The price > 0 guard keeps log10 finite. Examples: 1.0852 has floor 0 and gets 4
            // decimals, 151.45 gets 2, and 0.0068 has floor -3 and gets 7.
            val decimals = if (symbol?.endsWith("=X") == true && price > 0)
                (4 - floor(log10(price))).toInt().coerceIn(2, 8)
            else 2
            // "%," adds grouping separators, e.g. a change of 1234.5 prints "1,234.50".
            return String.format(Locale.US, "%,.${decimals}f", price - close)
        }

    val changePercentString: String?
        get() {
            val price = regularMarketPrice ?: return null
            val close = closeForChange() ?: return null
            // The percentage is of the previous close: price 1.0852 and close 1.0840 give 0.0012 *
            // 100 / 1.084, printed as "0.11%".
            return String.format(Locale.US, "%.2f%%", (price - close) * 100 / close)
        }

    private fun closeForChange(): Double? {
        val close = previousClose ?: chartPreviousClose
        // A zero close counts as missing, so the percentage never divides by zero.
        return if (close == null || close == 0.0) null else close
    }
}
