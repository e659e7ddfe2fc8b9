/*
 * Prints the crumb, or null when retrieval fails.
 */
package mdr.util

fun main() {
    println("crumb ${YCookieManager.getCrumb()}")
}
