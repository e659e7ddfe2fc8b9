/*
 * Holds the spark section's Result list, read from the JSON "result" key.
 */
package mdr.stock.commons.yquote.spark

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Spark(
    @SerializedName("result")
    var result: ArrayList<Result>
)
