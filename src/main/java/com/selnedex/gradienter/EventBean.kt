/*
 * Immutable value of three flags, with data-class equality and copy.
 */
package com.selnedex.gradienter

data class EventBean(
    val isDebug: Boolean,
    val isAudit: Boolean,
    val isClean: Boolean
)
