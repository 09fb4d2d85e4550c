/*
 * Exposes a DirectionInfo as a read-only property for implementers to supply.
 */
package ui.direction

interface DirectionInfoProvider {
    val directions: DirectionInfo
}
