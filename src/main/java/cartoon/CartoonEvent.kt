/*
 * Defines two event kinds: showing a given CartoonObject, or showing text automatically with a
 * banner lifetime in seconds.
 */
package cartoon

sealed class CartoonEvent {

    class ShowCartoonObject(val cartoonObject:CartoonObject): CartoonEvent()

    data class ShowAutomatically(val notificationBannerLifeSecs: Long, val textCartoon: String, val rowType: RowType): CartoonEvent() {

    }
}
