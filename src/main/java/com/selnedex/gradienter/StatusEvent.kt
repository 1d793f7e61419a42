/*
 * Immutable value holding one Boolean, isHide; equality compares only that flag.
 */
package com.selnedex.gradienter

data class StatusEvent (val isHide: Boolean)
