/*
 * Four constants a day can take: OnTarget, Slight, Over, Empty.
 */
package com.teltator.calories

enum class DayMark { OnTarget, Slight, Over, Empty }
