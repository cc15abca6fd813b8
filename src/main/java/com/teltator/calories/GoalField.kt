package com.teltator.calories

private enum class GoalField { Kcal, Protein, Carbs, Fat, Fiber, Sugar, Sodium }
