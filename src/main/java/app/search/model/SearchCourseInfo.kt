/*
 * Holds the origin, destination and optional date of a searched course, and makes it Parcelable by
 * writing each field as a Serializable.
 */
package app.search.model

import android.os.Parcel
import android.os.Parcelable
import app.transit2.StopDetail
import org.joda.time.DateTime

data class SearchCourseInfo(
    var originStation: StopDetail,
    var destinationStation: StopDetail,
    val date: DateTime?,
) : Parcelable {

    class SearchCourseInfoCreator : Parcelable.Creator<SearchCourseInfo> {
        /**
         * Reads the fields in the same order writeToParcel writes them. Changing one order without
         * the other mismatches the fields.
         */
        override fun createFromParcel(parcel: Parcel): SearchCourseInfo {
            return SearchCourseInfo(
                parcel.readSerializable() as StopDetail,
                parcel.readSerializable() as StopDetail,
                parcel.readSerializable() as DateTime?
            )
        }

        override fun newArray(size: Int): Array<SearchCourseInfo?>  = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(originStation)
        out.writeSerializable(destinationStation)
        // A null date is written, and read back, as null.
        out.writeSerializable(date)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchCourseInfo> = SearchCourseInfoCreator()
    }
}
