/*
 * Pairs a step status with a string value and makes the pair Parcelable. writeToParcel stores the
 * enum by its name and then the value. The Parcel constructor reads them back in that same order.
 */
package recovery

import android.os.Parcel
import android.os.Parcelable

class LantaDexStatus(val statusValue: PukStepStatus, val value: String) : Parcelable {
    enum class PukStepStatus {
        SUCCESS_STEP_1,
        ERROR_STEP_1,
        SUCCESS_STEP_2,
        ERROR_STEP_2,
        ERROR_STEP_2_CLOSED
    }

    /**
     * valueOf throws on a name that is not a PukStepStatus constant. A null string fails the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        PukStepStatus.valueOf(parcel.readString()!!),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(statusValue.name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "LantaDexStatus(value='$value', statusValue=$statusValue)"
    }

    companion object CREATOR : Parcelable.Creator<LantaDexStatus> {
        override fun createFromParcel(parcel: Parcel): LantaDexStatus {
            return LantaDexStatus(parcel)
        }

        override fun newArray(size: Int): Array<LantaDexStatus?> {
            return arrayOfNulls(size)
        }
    }


}
