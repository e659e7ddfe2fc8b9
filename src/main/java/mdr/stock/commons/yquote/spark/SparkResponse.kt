/*
 * Top-level spark reply: the JSON "spark" object mapped to a nullable Spark.
 */
package mdr.stock.commons.yquote.spark

import com.google.gson.annotations.SerializedName

data class SparkResponse(
    @SerializedName("spark")
    var spark: Spark?
)
