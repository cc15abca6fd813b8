package com.teltator.calories

// One stored meal. `photo` is the on-disk path (or null when there is none);
// `parts` is the per-component breakdown of the dish; `question`+`options`
// are an optional clarifying question with its answers, and `choice` is the
// option the user picked.
data class Meal(
    val id: Long,
    val dish: String,
    val weightG: Int,
    val kcal: Int,
    val proteinG: Double,
    val fatG: Double,
    val carbsG: Double,
    val note: String,
    val healthScore: Int,
    val photo: String?,
    val at: Long,
    val details: String = "",
    val parts: List<String> = emptyList(),
    val question: String = "",
    val options: List<String> = emptyList(),
    val choice: String = "",
)
