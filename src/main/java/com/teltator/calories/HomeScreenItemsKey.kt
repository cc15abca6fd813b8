/*
 * Turns an index into the key derived from the meal there.
 */
package com.teltator.calories

private class HomeScreenItemsKey(
    private val key: (Meal) -> Any,
    private val items: List<Meal>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
