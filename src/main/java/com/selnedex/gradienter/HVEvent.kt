package com.selnedex.gradienter

/** 光线左右还是上下 */
data class HVEvent(val isHorizontal: Boolean)
