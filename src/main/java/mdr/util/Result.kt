/*
 * Holds a symbol's optional names plus price, change and percent text, filled in after
 * construction.
 */
package mdr.util

data class Result(
        val symbol:String,
        val longName:String?=null,
        val shortName:String?=null,
        var regularMarketPrice:String?=null,
        var regularMarketChange:String?=null,
        var regularMarketChangePercent:String?=null)
