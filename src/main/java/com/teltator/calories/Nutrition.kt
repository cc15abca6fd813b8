package com.teltator.calories

/** КБЖУ для блюда. */
data class Nutrition(
    val dish: String,
    val weightG: Int,
    val kcal: Int,
    val proteinG: Double,
    val fatG: Double,
    val carbsG: Double,
    val note: String,
    val healthScore: Int,
    val details: String = "",
    val parts: List<String> = emptyList(),
    /** Содержательный вопрос к пользователю (или ""). */
    val question: String = "",
    /** Варианты ответа на [question]. */
    val options: List<String> = emptyList(),
    /** Выбранный юзером вариант (или "" — ещё не ответил). */
    val choice: String = "",
)
