/*
 * Turns quotes from four remote sources into YQuoteResponse objects, each holding Result entries
 * built from strings: a spark JSON endpoint and a quotes-list HTML page for several
 * comma-separated symbols, and a single-quote HTML page and an options JSON endpoint for one
 * symbol. Exceptions thrown inside each method's try block are logged under the tag UTIL and
 * turned into a null return. Null is also returned for a blank body or when nothing usable was
 * found. When names are missing, the spark and HTML-list paths fill them from getNameList, which
 * sends the symbols to SuggestionUtil in batches of seven. The HTML-list path packs each
 * fin-streamer element into a "field:val:text" string, and the private formatObject extension
 * splits those strings back apart.
 */
package mdr.stock.commons.yquote

import android.util.Log

import com.google.gson.Gson

import kotlin.math.max
import kotlin.math.min

import mdr.stock.commons.suggest.SuggestElement
import mdr.stock.commons.suggest.SuggestionUtil
import mdr.stock.commons.yquote.moredetails.MoreDetailsFromOptions
import mdr.stock.commons.yquote.spark.SparkResponse
import mdr.util.HTTPUtil

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object YQuoteHelper {

    /**
     * stkString is appended to the URL without encoding, so one request covers every
     * comma-separated symbol. The HTTP call sits outside the try, so only parsing and building
     * failures are caught here.
     */
    fun getYQuoteResponseFromSpark(stkString: String): YQuoteResponse? {
        val response = HTTPUtil.getStringFromWeb(
            "https://query1.finance.yahoo.com/v7/finance/spark?range=1d&interval=1d&indicators=close&includeTimestamps=false&includePrePost=false&corsDomain=finance.yahoo.com&.tsrc=finance&symbols=$stkString",
            null
        )
        // isNullOrBlank covers both a fetch that produced no string and an empty body, and both
        // give null before Gson is touched.
        return if (!response.isNullOrBlank()) {
            try {
                val sparks: SparkResponse? = Gson().fromJson(response, SparkResponse::class.java)
                // The safe call handles both a null Gson result and a JSON object with no spark
                // field.
                val spark = sparks?.spark
                if (spark != null) {
                    // Names come only from this suggestion list, fetched once for the whole symbol
                    // string before any Result is built.
                    val list: List<SuggestElement> = getNameList(stkString)

                    val yquote = YQuoteResponse()
                    yquote.quoteResponse = QuoteResponse().also {
                        // Only the first entry of each result's response is read. An empty
                        // response list throws inside the lambda, and the catch below turns the
                        // whole call into null. Results whose meta is null are dropped by
                        // mapNotNull rather than failing the call.
                        it.result = spark.result.mapNotNull { s ->
                            val meta = s.response[0].meta
                            return@mapNotNull if (meta != null) {
                                val name =
                                    list.firstOrNull { l -> l.symbol == s.symbol }?.name
                                        ?: ""
                                // For example, if no suggestion matches "^GSPC", name is "" and
                                // both name fields of the Result become "^GSPC".
                                val shortName = if (name.isBlank()) meta.symbol else name
                                // The spark path does no formatting. Price, change and percent
                                // each get the same string as both raw and display value.
                                Result(
                                    meta.symbol,
                                    shortName,
                                    shortName,
                                    FormatObject(
                                        meta.regularMarketPrice.toString(), meta.regularMarketPrice.toString()
                                    ),
                                    FormatObject(
                                        meta.changeString, meta.changeString
                                    ),
                                    FormatObject(
                                        meta.changePercentString, meta.changePercentString
                                    )
                                )
                            } else null
                        } as ArrayList<Result>
                    }
                    yquote
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.w(
                    "UTIL",
                    "getYQuoteResponseFromSpark: Exception while getting/parsing spark response ",
                    e
                )
                null
            }
        } else {
            null
        }
    }

    /**
     * Scrapes the quotes-list page. Only "^" is percent-encoded in the path, so "^DJI,AAPL"
     * becomes "%5EDJI,AAPL".
     */
    fun getYQuoteResponseFromHtmlList(stkString: String): YQuoteResponse? {
        return try {
            // Fetching html content from the website and getting all the 'fin-streamer' elements
            val document: Document = Jsoup.connect(
                "https://finance.yahoo.com/quotes/{currString}/view/v1".replace(
                    "{currString}", stkString.replace("^", "%5E")
                )
            ).get()
            // Maps each quote link's text to its title attribute. The title is used as the long
            // name, and when link texts repeat, the last one wins.
            val namesBySymbol = document.getElementsByAttributeValue("data-test", "quoteLink")
                .associate { it.text() to it.attr("title") }
            // Each symbol's values become strings like "regularMarketPrice:189.5:189.50".
            // formatObject later splits these on ":" to recover the value and the text.
            val streams = document.getElementsByTag("fin-streamer").groupBy(
                { it.attr("data-symbol") },
                { it.attr("data-field") + ":" + it.`val`() + ":" + it.text() }
            )
            val stks = stkString.split(",")
            // Streamers for symbols that were not requested are dropped. Requested symbols with no
            // streamer produce no Result. Results follow the page's grouping order, not the order
            // of the request.
            val stocks = streams.filter { stks.contains(it.key) }
            // If any result lacks a long name, this flag triggers one getNameList call covering
            // the whole symbol string.
            var nameMissed = false
            var resultsList = stocks.map {
                val longName = namesBySymbol[it.key] ?: ""
                if (longName.isBlank()) nameMissed = true
                val name = if (longName.isBlank()) it.key else longName
                Result(
                    it.key,
                    name,
                    name,
                    it.value.formatObject("regularMarketPrice"),
                    it.value.formatObject("regularMarketChange"),
                    it.value.formatObject("regularMarketChangePercent")
                )
            }
            // A page that loaded but held none of the requested symbols yields null, not an empty
            // response.
            if (resultsList.isNotEmpty()) {
                if (nameMissed) {
                    val list = getNameList(stkString)
                    if (list.isNotEmpty()) {
                        resultsList.forEach { r ->
                            if (r.symbol == r.shortName) {
                                val name =
                                    list.firstOrNull { it.symbol == r.symbol }?.name
                                if (!name.isNullOrBlank()) {
                                    // Both name fields are overwritten with the suggestion name,
                                    // but only when the suggestion name is non-blank.
                                    r.longName = name
                                    r.shortName = name
                                }
                            }
                        }
                    }
                }

                val yquote = YQuoteResponse()
                yquote.quoteResponse = QuoteResponse().also { q ->
                    q.result = resultsList as ArrayList<Result>
                }
                yquote
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(
                "UTIL",
                "getYQuoteResponseFromHtmlList: Exception while getting/parsing yquote html list response ",
                e
            )
            null
        }
    }

    /**
     * Scrapes the single-quote page. The URL gets the encoded symbol, but streamers are filtered
     * on the raw one, so "^GSPC" is compared as "^GSPC".
     */
    fun getYQuoteResponseFromHtmlDetails(stock: String): YQuoteResponse? {
        return try {
            // Fetching html content from the website and getting all the 'fin-streamer' elements
            val document: Document = Jsoup.connect(
                "https://finance.yahoo.com/quote/{stock}?p={stock}".replace(
                    "{stock}", stock.replace("^", "%5E")
                )
            ).get()
            val streams =
                document.getElementsByTag("fin-streamer").filter { it.attr("data-symbol") == stock }
            // A Result is built only when at least one streamer matched. Otherwise the method
            // returns null, even if the page's detail table is present.
            val quote = if (streams.isNotEmpty()) {
                val result = Result()
                result.symbol = stock
                streams.forEach {
                    // Unknown data-field values are ignored. If a field appears more than once,
                    // the last streamer wins.
                    when (it.attr("data-field")) {
                        "regularMarketPrice" -> {
                            result.regularMarketPrice = FormatObject(it.`val`(), it.text())
                        }

                        "regularMarketChange" -> {
                            result.regularMarketChange = FormatObject(it.`val`(), it.text())
                        }

                        "regularMarketChangePercent" -> {
                            val value = it.`val`()
                            // Only the display text loses its parentheses, so "(+1.25%)" becomes
                            // "+1.25%" while the raw value is kept.
                            val text = it.text().replace("(", "").replace(")", "")
                            result.regularMarketChangePercent = FormatObject(value, text)
                        }
                    }
                }
                // Detail-table cells are picked by a data-test attribute ending in "-value". Their
                // text is stored unparsed as both raw and display value.
                document.getElementsByAttributeValueEnding("data-test", "-value").forEach {
                    when (it.attr("data-test")) {
                        "MARKET_CAP-value" -> {
                            result.marketCap = FormatObject(it.text(), it.text())
                        }

                        "EPS_RATIO-value" -> {
                            result.epsTrailingTwelveMonths = FormatObject(it.text(), it.text())
                        }

                        "PREV_CLOSE-value" -> {
                            result.regularMarketPreviousClose = FormatObject(it.text(), it.text())
                        }

                        "BETA_5Y-value" -> {
                            result.beta = FormatObject(it.text(), it.text())
                        }

                        "DAYS_RANGE-value" -> {
                            // For example, "170.10 - 172.50" splits into "170.10 " and " 172.50",
                            // with the spaces kept. Only the first two pieces are used, and text
                            // without a "-" leaves the low and high fields unset.
                            val list = it.text().split("-")
                            if (list.size > 1) {
                                result.regularMarketDayLow = FormatObject(list[0], list[0])
                                result.regularMarketDayHigh = FormatObject(list[1], list[1])
                            }
                        }

                        "TD_VOLUME-value" -> {
                            result.regularMarketVolume = FormatObject(it.text(), it.text())
                        }

                        "ASK-value" -> {
                            result.ask = FormatObject(it.text(), it.text())
                        }

                        "OPEN-value" -> {
                            result.regularMarketOpen = FormatObject(it.text(), it.text())
                        }

                        "AVERAGE_VOLUME_3MONTH-value" -> {
                            result.averageDailyVolume3Month = FormatObject(it.text(), it.text())
                        }

                        "BID-value" -> {
                            result.bid = FormatObject(it.text(), it.text())
                        }

                        "DIVIDEND_AND_YIELD-value" -> {
                            result.trailingAnnualDividendYield = FormatObject(it.text(), it.text())
                        }

                        "PE_RATIO-value" -> {
                            result.trailingPE = FormatObject(it.text(), it.text())
                        }

                        "FIFTY_TWO_WK_RANGE-value" -> {
                            // The unsplit range text is stored as well, then split into low and
                            // high the same way as the day range.
                            result.fiftyTwoWeekRange = FormatObject(it.text(), it.text())
                            val list = it.text().split("-")
                            if (list.size > 1) {
                                result.fiftyTwoWeekLow = FormatObject(list[0], list[0])
                                result.fiftyTwoWeekHigh = FormatObject(list[1], list[1])
                            }
                        }
                    }
                }
                result
            } else null
            if (quote != null) {
                val yquote = YQuoteResponse()
                yquote.quoteResponse = QuoteResponse().also { q ->
                    q.result = arrayListOf(quote)
                }
                yquote
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(
                "UTIL",
                "getYQuoteResponseFromHtmlDetails: Exception while getting/parsing yquote html details response ",
                e
            )
            null
        }
    }

    private fun List<String>?.formatObject(prefix: String): FormatObject? {
        return if (this != null) {
            firstOrNull { it.startsWith(prefix) }?.let {
                val list = it.split(":")
                // Index 1 holds the value and the last piece holds the text. For example,
                // "regularMarketChangePercent:0.53:(+0.53%)" gives FormatObject("0.53", "+0.53%").
                // If the text itself contains ":", only its last piece is kept.
                FormatObject(list[1], list[max(1, list.size - 1)].replace("(", "").replace(")", ""))
            }
        } else {
            null
        }
    }

    /**
     * Symbols are sent to SuggestionUtil seven at a time. For example, 15 symbols give count
     * (15+6)/7 = 3, with groups at indices 0-6, 7-13 and 14. Null replies are skipped, and the
     * lists are concatenated in group order.
     */
    private fun getNameList(stkString: String): List<SuggestElement> {
        val symbols = stkString.split(",")
        val stepSize = 7
        val groupList = mutableListOf<List<String>>()
        var list = emptyList<SuggestElement>()
        // Ceiling division, so a final partial symbols is still requested. An empty stkString splits
        // to one empty symbol and makes one request.
        val count = ((symbols.size + stepSize - 1) / stepSize)
        for (i in 0 until count) {
            groupList.add(symbols.subList(i * stepSize, min((i + 1) * stepSize, symbols.size)))
        }
        groupList.forEach {
            val l = SuggestionUtil.getSuggestions(it.joinToString(","))
            if (l != null) {
                // Because list is a read-only List held in a var, += builds a new concatenated
                // list on each batch.
                list += (l)
            }
        }
        return list
    }

    /**
     * As in the spark path, the symbol is appended to the URL raw and the HTTP call is outside the
     * try. Only the first option-chain result's quote is used.
     */
    fun getYQuoteResponseFromOptions(stkString: String): YQuoteResponse? {
        val response = HTTPUtil.getStringFromWeb(
            "https://query1.finance.yahoo.com/v6/finance/options/" + stkString,
            null
        )
        return if (!response.isNullOrBlank()) {
            try {
                val options: MoreDetailsFromOptions? = Gson().fromJson(response, MoreDetailsFromOptions::class.java)
                if (options != null) {
                    val quote = options.optionChain?.result?.firstOrNull()?.quote
                    if (quote != null) {
                        getNameList(stkString)

                        val yquote = YQuoteResponse()
                        yquote.quoteResponse = QuoteResponse().also {
                            // Exactly one Result is built. Its names come straight from the
                            // quote's longName and shortName, with no symbol fallback. Every
                            // numeric field is stringified identically for the raw and display
                            // values.
                            it.result = arrayListOf(
                                Result(
                                    quote.symbol,
                                    quote.longName,
                                    quote.shortName,
                                    FormatObject(
                                        quote.regularMarketPrice.toString(), quote.regularMarketPrice.toString()
                                    ),
                                    FormatObject(
                                        quote.regularMarketChange.toString(), quote.regularMarketChange.toString()
                                    ),
                                    FormatObject(
                                        quote.regularMarketChangePercent.toString(), quote.regularMarketChangePercent.toString()
                                    )
                                ).also { r ->
                                    r.regularMarketOpen = FormatObject(quote.regularMarketOpen.toString(), quote.regularMarketOpen.toString())
                                    r.regularMarketDayLow = FormatObject(quote.regularMarketDayLow.toString(), quote.regularMarketDayLow.toString())
                                    r.regularMarketDayHigh = FormatObject(quote.regularMarketDayHigh.toString(), quote.regularMarketDayHigh.toString())
                                    r.regularMarketPreviousClose = FormatObject(quote.regularMarketPreviousClose.toString(), quote.regularMarketPreviousClose.toString())
                                    r.regularMarketVolume = FormatObject(quote.regularMarketVolume.toString(), quote.regularMarketVolume.toString())
                                    r.regularMarketTime = FormatObject(quote.regularMarketTime.toString(), quote.regularMarketTime.toString())
                                    r.averageDailyVolume3Month = FormatObject(quote.averageDailyVolume3Month.toString(), quote.averageDailyVolume3Month.toString())

                                    r.fiftyTwoWeekHigh = FormatObject(quote.fiftyTwoWeekHigh.toString(), quote.fiftyTwoWeekHigh.toString())
                                    r.fiftyTwoWeekLow = FormatObject(quote.fiftyTwoWeekLow.toString(), quote.fiftyTwoWeekLow.toString())
                                    r.fiftyTwoWeekRange = FormatObject(quote.fiftyTwoWeekRange.toString(), quote.fiftyTwoWeekRange.toString())
                                    r.ask = FormatObject(quote.ask.toString(), quote.ask.toString())
                                    r.bid = FormatObject(quote.bid.toString(), quote.bid.toString())
                                    r.marketCap = FormatObject(quote.marketCap.toString(), quote.marketCap.toString())
                                    r.trailingPE = FormatObject(quote.trailingPE.toString(), quote.trailingPE.toString())
                                    r.trailingAnnualDividendYield = FormatObject(quote.trailingAnnualDividendYield.toString(), quote.trailingAnnualDividendYield.toString())
                                    r.trailingAnnualDividendRate = FormatObject(quote.trailingAnnualDividendRate.toString(), quote.trailingAnnualDividendRate.toString())
                                    r.epsTrailingTwelveMonths = FormatObject(quote.epsTrailingTwelveMonths.toString(), quote.epsTrailingTwelveMonths.toString())
                                    // This is the only path that fills the exchange fields, which
                                    // are copied as they are rather than wrapped in a
                                    // FormatObject.
                                    r.exchange = quote.exchange
                                    r.fullExchangeName = quote.fullExchangeName
                                }
                            )
                        }
                        yquote
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                Log.w(
                    "UTIL",
                    "getYQuoteResponseFromOptions: Exception while getting/parsing spark response ",
                    e
                )
                null
            }
        } else {
            null
        }
    }
}
