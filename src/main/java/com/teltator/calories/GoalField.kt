/*
 * Seven module-internal constants, named like the seven fields of Goals.
 */
package com.teltator.calories

internal enum class GoalField { Kcal, Protein, Carbs, Fat, Fiber, Sugar, Sodium }
