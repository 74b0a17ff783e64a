/*
 * Lists four row placements, with helpers that turn a constant into its name and back.
 */
package cartoon

enum class RowType {
    BothRow,
    FirstRow,
    SecondRow,
    Nothing;

    companion object RowTypeHelper {


        fun asString(rowType: RowType): String {
            return rowType.name
        }

        /**
         * valueOf is case-sensitive and throws IllegalArgumentException on unknown names, so
         * "bothrow" fails.
         */
        fun fromString(rowTypeString: String): RowType {
            return valueOf(rowTypeString)
        }

        /** Like fromString, but an unknown name gives null. */
        fun fromValue(rowTypeString: String): RowType? = values().firstOrNull { it.name == rowTypeString }
    }
}
