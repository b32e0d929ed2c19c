/*
 * Holds a searched journey: a main schedule, the search's course info and the ordered list of
 * transfer legs. From these it builds a comma-separated summary of line names and the
 * accessibility content descriptions for a view. It writes itself to a Parcel in a fixed order:
 * main schedule, course info, leg count, then each leg. ContainerCreator must read the fields back
 * in that same order.
 */
package app.transfer

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import app.helpers.DateUtils
import app.search.model.SearchCourseInfo
import app.transit.Schedule
import app.transit2.Line
import eus.euskotren.app.R
import java.util.Locale
import org.joda.time.DateTimeZone

data class TransferContainer(val mainSchedule: Schedule, val courseInfo: SearchCourseInfo, val transfer: List<Transfer>) : Parcelable {

    /**
     * Lists each leg's line as name:code and skips a leg whose line equals the previous leg's, so
     * legs in a row on one line appear once; legs on lines A, A, B give "An:Ac , Bn:Bc".
     */
    fun buildTransferSummary(context: Context): String {
        val transferInfo = StringBuilder()

        for ((index, currentTransfer) in transfer.withIndex()) {
            val previousLine: Line? = transfer.getOrNull(index - 1)
                    ?.schedule?.line
            val currentLine: Line? = currentTransfer.schedule.line

            if (previousLine == null || previousLine != currentLine) {
                // Any leg with a null line reaches this branch, because the check above only skips
                // non-null equal lines, so the `!!` throws for it.
                transferInfo.append(currentTransfer.schedule.line!!.name).append(":")
                        .append(currentTransfer.schedule.line!!.code)

                if(index != transfer.lastIndex) {
                    transferInfo.append(" , ")
                }
            }
        }
        // If the last leg is skipped, a separator is left over from the leg before it; for lines
        // A, B, B the text ends in " , " and this call drops that ending.
        return transferInfo.toString().removeSuffix(" , ")
    }

    fun applyProxContentDescription(view: View) {
        // minutesRemaining is turned into a UTC DateTime, and its hour-of-day and minute-of-hour
        // fields are read as the remaining hours and minutes, in UTC rather than the device's
        // zone.
        val hour: String = mainSchedule.minutesRemaining.toDateTime(DateTimeZone.UTC).hourOfDay().get().toString()
        val minute = mainSchedule.minutesRemaining.toDateTime(DateTimeZone.UTC).minuteOfHour().get().toString()
        // Station names are lowercased and then capitalized, so "CENTRAL" is passed as "Central".
        // date!! throws when the search has no date, and the trip duration comes from the hours
        // and minutes of the schedule's interval taken as a period.
        view.contentDescription = view.context.getString(R.string.course_schedule_withprox_train_content_description,
                courseInfo.originStation.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault()), courseInfo.destinationStation.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault()),
                courseInfo.date!!.toString(DateUtils.datePattern()), mainSchedule.stopOriginDate.toString(DateUtils.timePattern()),
                mainSchedule.stopDestinationDate.toString(DateUtils.timePattern()), hour, minute, mainSchedule.getInterval().toPeriod().hours.toString(),
                mainSchedule.getInterval().toPeriod().minutes.toString())
    }

    /**
     * Builds the same text as applyProxContentDescription but uses the other string resource,
     * which has no remaining-time hour and minute arguments.
     */
    fun applyContentDescription(view: View) {
        view.contentDescription = view.context.getString(R.string.course_schedule_content_description,
                courseInfo.originStation.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault()), courseInfo.destinationStation.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault()),
                courseInfo.date!!.toString(DateUtils.datePattern()), mainSchedule.stopOriginDate.toString(DateUtils.timePattern()),
                mainSchedule.stopDestinationDate.toString(DateUtils.timePattern()), mainSchedule.getInterval().toPeriod().hours.toString(),
                mainSchedule.getInterval().toPeriod().minutes.toString())
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeSerializable(mainSchedule)
            // courseInfo writes its fields straight into this parcel rather than as a nested
            // Parcelable, so they sit between the schedule and the leg count.
            courseInfo.writeToParcel(out, flags)
            // The count tells the reader how many Transfer records follow.
            writeInt(transfer.size)
            transfer.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferContainer> = ContainerCreator()
    }

    class ContainerCreator : Parcelable.Creator<TransferContainer> {

        /**
         * Reads the fields in exactly the order writeToParcel wrote them; a change on one side
         * must be copied to the other, or later reads would get misaligned data.
         */
        override fun createFromParcel(parcel: Parcel): TransferContainer {
            val mainSchedule = parcel.readSerializable() as Schedule
            val searchCourseInfo = SearchCourseInfo.CREATOR.createFromParcel(parcel)
            val trainSchedulesSize = parcel.readInt()
            val transfers: MutableList<Transfer> = ArrayList(trainSchedulesSize)
            for (i in 0 until trainSchedulesSize) {
                transfers.add(Transfer.CREATOR.createFromParcel(parcel))
            }
            return TransferContainer(mainSchedule, searchCourseInfo, transfers)
        }

        override fun newArray(size: Int): Array<TransferContainer?> {
            return arrayOfNulls(size)
        }
    }
}
