package com.teltator.calories

/** One weight reading: when it was taken, and the bodyweight in kilograms. */
data class WeighIn(val at: Long, val kg: Double)
