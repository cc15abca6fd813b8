/*
 * Maps an item index to the content type of the meal there.
 */
package com.teltator.calories

private class HomeScreenItemsContentType(
    private val contentType: (Meal) -> Any?,
    private val items: List<Meal>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
