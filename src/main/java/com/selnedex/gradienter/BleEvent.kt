/*
 * Holds one immutable isEnable flag; as a data class it compares by value.
 */
package com.selnedex.gradienter

data class BleEvent(val isEnable:Boolean)
