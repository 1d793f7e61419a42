/*
 * Immutable value carrying one exit flag, compared by data-class equality.
 */
package com.selnedex.gradienter

data class ExitEvent(
    val isExit: Boolean
)
