/*
 * Supplies an item key function that ignores its item and always returns null.
 */
package com.renvibex.engineer.ui.team

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
