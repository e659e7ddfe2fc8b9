/*
 * Formats doubles as fixed-point text.
 */
package mdr.stock.commons

/**
 * Scale 3 builds "%.3f", so 1.23456 gives "1.235".
 */
fun Double.format(scale: Int = 2) = "%.${scale}f".format(this)
