package com.selnedex.gradienter

/** 光线亮度加强或者变暗 */
data class InstansityValueEvent(val isAdd: Boolean)
