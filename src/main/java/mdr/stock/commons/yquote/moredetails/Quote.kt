package mdr.stock.commons.yquote.moredetails

import com.google.gson.annotations.SerializedName

/**
 * The "quote" object of an option chain result, with plain numbers. Every field defaults to null,
 * so fields missing from the JSON read as null.
 */
data class Quote(
  @SerializedName("symbol")
  var symbol: String? = null,
  @SerializedName("longName")
  var longName: String? = null,
  @SerializedName("shortName")
  var shortName: String? = null,
  @SerializedName("exchange")
  var exchange: String? = null,
  @SerializedName("fullExchangeName")
  var fullExchangeName: String? = null,
  @SerializedName("regularMarketPrice")
  var regularMarketPrice: Double? = null,
  @SerializedName("regularMarketChange")
  var regularMarketChange: Double? = null,
  @SerializedName("regularMarketChangePercent")
  var regularMarketChangePercent: Double? = null,
  @SerializedName("regularMarketOpen")
  var regularMarketOpen: Double? = null,
  @SerializedName("regularMarketDayLow")
  var regularMarketDayLow: Double? = null,
  @SerializedName("regularMarketDayHigh")
  var regularMarketDayHigh: Double? = null,
  @SerializedName("regularMarketPreviousClose")
  var regularMarketPreviousClose: Double? = null,
  @SerializedName("regularMarketVolume")
  var regularMarketVolume: Long? = null,
  @SerializedName("regularMarketTime")
  var regularMarketTime: Long? = null,
  @SerializedName("averageDailyVolume3Month")
  var averageDailyVolume3Month: Long? = null,
  @SerializedName("fiftyTwoWeekHigh")
  var fiftyTwoWeekHigh: Double? = null,
  @SerializedName("fiftyTwoWeekLow")
  var fiftyTwoWeekLow: Double? = null,
  @SerializedName("fiftyTwoWeekRange")
  var fiftyTwoWeekRange: String? = null,
  @SerializedName("ask")
  var ask: Double? = null,
  @SerializedName("bid")
  var bid: Double? = null,
  @SerializedName("marketCap")
  var marketCap: Long? = null,
  @SerializedName("trailingPE")
  var trailingPE: Double? = null,
  @SerializedName("trailingAnnualDividendYield")
  var trailingAnnualDividendYield: Double? = null,
  @SerializedName("trailingAnnualDividendRate")
  var trailingAnnualDividendRate: Double? = null,
  @SerializedName("epsTrailingTwelveMonths")
  var epsTrailingTwelveMonths: Double? = null
)
