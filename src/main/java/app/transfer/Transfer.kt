/*
 * Wraps one Schedule leg so it can pass through a Parcel. writeToParcel stores the schedule as its
 * only field, a Serializable, and TransferCreator reads it back with a cast, so both sides must
 * keep that single field.
 */
package app.transfer

import android.os.Parcel
import android.os.Parcelable
import app.transit.Schedule

data class Transfer(val schedule: Schedule) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeSerializable(schedule)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Transfer> = TransferCreator()
    }

    class TransferCreator : Parcelable.Creator<Transfer> {

        override fun createFromParcel(parcel: Parcel): Transfer {
            return Transfer(parcel.readSerializable() as Schedule)
        }

        override fun newArray(size: Int): Array<Transfer?> {
            return arrayOfNulls(size)
        }
    }
}
