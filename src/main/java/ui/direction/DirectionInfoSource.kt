/*
 * Single-method interface that supplies a DirectionInfo on demand and can be written as a lambda.
 */
package ui.direction

fun interface DirectionInfoSource {
    fun getDirectionInfo(): DirectionInfo
}
