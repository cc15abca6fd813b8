/*
 * Shows the meal at the given index as a card; tapping the card calls onOpenMeal with that meal.
 */
package com.teltator.calories

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.HomeScreenMealItem(
    items: List<Meal>,
    onOpenMeal: (Meal) -> Unit,
    index: Int
) {
    val meal = items[index]
    MealCard(meal, { onOpenMeal(meal) })
}
