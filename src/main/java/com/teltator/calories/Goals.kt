/*
 * Nutrient targets with defaults: 2000 kcal, grams for macros, milligrams for sodium.
 */
package com.teltator.calories

data class Goals(
    val kcal: Int = 2000,
    val proteinG: Int = 150,
    val carbsG: Int = 250,     // 50 % of kcal
    val fatG: Int = 65,
    val fiberG: Int = 28,
    val sugarG: Int = 50,      // 10 % of kcal
    val sodiumMg: Int = 2300,
)
