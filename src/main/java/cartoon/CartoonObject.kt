/*
 * Holds cartoon text, its row type and an open flag, compared by value as a data class.
 */
package cartoon

data class CartoonObject(val textCartoon: String,
                         val rowType: RowType,
                         val openCartoon: Boolean
)
