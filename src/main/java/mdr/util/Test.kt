/*
 * Scrapes quote data with Jsoup and prints it. details collects one symbol's fin-streamer elements
 * into a Result. list groups every streamer on a multi-quote page into "field - value : text"
 * strings per symbol and keeps only the symbols that appear as quote links. findString then parses
 * those strings back into Result fields. Every function fetches on each call and prints its output
 * instead of returning it.
 */
package mdr.util

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

fun main() {
    "".getNameList()
}

fun details(stock:String) {
    val doc: org.jsoup.nodes.Document = Jsoup.connect("https://finance.yahoo.com/quote/${stock}?p=${stock}").get()
    val results: org.jsoup.select.Elements = doc.getElementsByTag("fin-streamer")

    val streaminglist = mutableListOf<org.jsoup.nodes.Element>()
    for (result in results) {
        // Streamers for other symbols on the same page are skipped.
        if (result.attr("data-symbol") == stock)
            streaminglist.add(result)
    }

    if (!streaminglist.isNullOrEmpty()) {
        val result = Result(stock)
        for (element in streaminglist) {
            // Other fields are ignored, and if a field repeats, its last text wins.
            when(element.attr("data-field"))
            {
                "regularMarketPrice" -> result.regularMarketPrice = element.text()
                "regularMarketChange" -> result.regularMarketChange = element.text()
                "regularMarketChangePercent" -> result.regularMarketChangePercent = element.text()
            }
        }
        println("Result - $result")


        // These cells are not filtered by symbol, so every matching cell on the page is printed.
        val valueCells: org.jsoup.select.Elements = doc.getElementsByAttributeValueEnding("data-test", "-value")
        for (result in valueCells) {
            println(result.attr("data-symbol")+", "+ result.attr("data-field")+", "+result.attr("data-test")+"- ${result.`val`()} : ${result.text()}")
        }

    }

}


fun list(currString:String) {
    val doc: Document = Jsoup.connect("https://finance.yahoo.com/quotes/${currString}/view/v1").post()
    println("doc - $doc")
    val elements = doc.getElementsByAttributeValue("data-test", "quoteLink")
    // If several links have the same text, the last title is kept.
    val names = elements.map { (it.text() to it.attr("title")) }.toMap()
    println("map - $names")

    val results: org.jsoup.select.Elements = doc.getElementsByTag("fin-streamer")

    val quoteMap = mutableMapOf<String, MutableList<String>>()
    for (result in results) {
        quoteMap.getOrPut(result.attr("data-symbol")) { mutableListOf() }.add(result.attr("data-field")+" - "+ result.`val`() +" : "+result.text())
    }
    println("quoteMap - $quoteMap")


    val usefulMap = quoteMap.filter { (k, _) -> k in names.keys }

    val resultList = usefulMap.map {
        val name = names[it.key] ?: ""
        // A blank or missing title falls back to the symbol itself.
        val fullName = name.ifBlank { it.key }
        // For "regularMarketPrice - 12.5 : 12.50" the price becomes " 12.5 : 12.50", with the
        // leading space. An absent field gives "".
        Result(it.key,fullName,fullName, findString(quoteMap[it.key],"regularMarketPrice"), findString(quoteMap[it.key],"regularMarketChange"),findString(quoteMap[it.key],"regularMarketChangePercent"))
    }

    println("Result - $resultList")


}

// Returns the part after the first "-" of the first entry for the given field name.
private fun findString(quoteList: MutableList<String>?, s: String): String {
    quoteList?.forEach {
        // The " -" suffix stops "regularMarketChange" from matching the regularMarketChangePercent
        // entry.
        if (it.startsWith("$s -")) {
            // Only the first "-" is split on, so a negative value keeps its minus sign.
            val pairs=it.split("-", limit = 2)
            return pairs[1]
        }
    }
    return ""
}

fun testing() {
    // Prints the raw response for the single symbol named in the query string.
    val doc = Jsoup.connect("https://query1.finance.yahoo.com/v7/finance/quote?lang=en-US&formatted=true&fields=symbol,shortName,longName,regularMarketPrice,regularMarketChange,regularMarketChangePercent,fiftyTwoWeekRange,fiftyTwoWeekLow,fiftyTwoWeekHigh,regularMarketDayLow,regularMarketDayHigh,regularMarketTime,regularMarketOpen,regularMarketPreviousClose,regularMarketVolume,averageDailyVolume3Month,marketCap,trailingAnnualDividendRate,trailingAnnualDividendYield,epsTrailingTwelveMonths,trailingPE,beta&symbols=RIO.AX").get()
    println("doc - $doc")
}

// Prints the comma-separated names in groups of seven.
private fun String.getNameList() {
    val nlist=this.split(",")
    for (chunk in nlist.chunked(7))
    {

        println(chunk.joinToString(","))
    }

}
