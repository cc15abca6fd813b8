/*
 * Six module-internal constants, from Name through Sex.
 */
package com.teltator.calories

internal enum class Field { Name, Weight, GoalWeight, Height, Birth, Sex }
