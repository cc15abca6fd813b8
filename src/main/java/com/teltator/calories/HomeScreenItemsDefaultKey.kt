/*
 * Ignores its argument and always returns null as the key.
 */
package com.teltator.calories

private object HomeScreenItemsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(type: Any?): Any? = null
}
