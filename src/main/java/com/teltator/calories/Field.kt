package com.teltator.calories

private enum class Field { Name, Weight, GoalWeight, Height, Birth, Sex }
