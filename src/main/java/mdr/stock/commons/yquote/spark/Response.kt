/*
 * Wraps a nullable Meta read from the JSON "meta" key.
 */
package mdr.stock.commons.yquote.spark

import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("meta")
    var meta: Meta?
)
