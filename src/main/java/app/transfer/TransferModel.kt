/*
 * Turns a TransferContainer's legs and their per-schedule intermediate-stop lists into a flat
 * sequence of display sections. For each leg it emits a start section, a section of intermediate
 * stops and a destination section. Between legs that follow each other it inserts a BETWEEN_LINES
 * section with the wait time. previousItemTransfer carries one leg's last stop into the next
 * iteration, so the legs must be handled in order.
 */
package app.transfer

import app.helpers.DateUtils
import app.transit.Schedule
import app.transit2.Line
import app.transit2.StopDetail
import eus.euskotren.app.data.model.IntermediateStopsDTO
import org.joda.time.Interval

data class TransferModel(val transferItems: List<TransferItemModel>, val nameStopEndLine: String?, val typeStop: StopType, val line: Line?) {

    companion object TransferModelBuilder {
        /**
         * For n legs (n at least 1) the result holds 4n - 1 models; two legs give seven: start,
         * between, stop, transfer, start, between, stop. A null map, or a schedule missing from
         * it, gives items with null names and stop times.
         */
        fun buildTransferModels(transferContainer: TransferContainer, map: Map<Schedule, List<IntermediateStopsDTO>>?): List<TransferModel> {
            var previousItemTransfer: IntermediateStopsDTO? = null
            val transferModels: MutableList<TransferModel> = mutableListOf()
            transferContainer.transfer.forEachIndexed { index, currentTransfer ->
                val currentLineName : String? = currentTransfer.schedule
                        .endLineStationName
                val intermediateStops: List<IntermediateStopsDTO>? = map?.get(currentTransfer.schedule)
                val currentItemTransfer: IntermediateStopsDTO? = intermediateStops?.firstOrNull()
                // Skipped for the first leg, which has no earlier leg to join. The transfer item
                // runs from the previous leg's last stop to this leg's first stop, and Joda's
                // Interval throws if that end time comes before the start.
                if (index != 0) {
                    //Transferencia entre lineas
                    transferModels.add(TransferModel(listOf(TransferItemModel(null, DateUtils.formatPeriod(Interval(previousItemTransfer?.stopTime, currentItemTransfer?.stopTime).toPeriod()), null, null, null, previousItemTransfer?.idStop, currentItemTransfer?.idStop, previousItemTransfer?.transfers?.firstOrNull()?.minutes
                            ?: 0)), currentLineName, StopType.BETWEEN_LINES, null))
                }

                val trainStartDate: String = currentTransfer.schedule.stopOriginDate.toString(DateUtils.timePattern())
                val trainEndDate: String = currentTransfer.schedule.stopDestinationDate.toString(DateUtils.timePattern())
                val color: Int = currentTransfer.schedule.line!!.colorRes
                // Set only after the transfer section above has used the old value, and before the
                // destination section below reads it as this leg's last stop.
                previousItemTransfer = intermediateStops?.lastOrNull()

                //Origen de Tren
                transferModels.add(TransferModel(listOf(TransferItemModel(currentItemTransfer?.name, trainStartDate, color, null, StopDetail.CorrespondenceType.fromIntermediateStops(currentItemTransfer))), currentLineName, StopType.START_STATION, currentTransfer.schedule.line))

                //Paradas intermedias
                val listTransferItemModel: MutableList<TransferItemModel> = mutableListOf()
                // Drops the first and last stops, which are shown as the start and destination
                // sections; subList's end is exclusive, so 5 stops keep indices 1 to 3, exactly 2
                // give an empty list, and fewer give null.
                val subListIntermediateStops : List<IntermediateStopsDTO>? = intermediateStops?.takeIf { it.size >= 2 }?.subList(1, intermediateStops.lastIndex)

                if (subListIntermediateStops != null) {
                    for (stopDetail in subListIntermediateStops) {
                        // Finds the first stop in the full list with the same id, which is
                        // stopDetail itself unless an earlier stop has that id.
                        val currentIntermediate: IntermediateStopsDTO? = intermediateStops
                                ?.find {
                                    stopDetail.idStop == it.idStop
                                }
                        listTransferItemModel.add(TransferItemModel(stopDetail.name, null, color, currentIntermediate?.stopTime, StopDetail.CorrespondenceType.fromIntermediateStops(currentIntermediate)))
                    }
                }
                // Added even when empty, so each leg yields exactly one intermediate section.
                transferModels.add(TransferModel(listTransferItemModel, currentLineName, StopType.BETWEEN_STATIONS, currentTransfer.schedule.line))

                //Destino de Tren
                transferModels.add(TransferModel(listOf(TransferItemModel(previousItemTransfer?.name, trainEndDate, color, null, StopDetail.CorrespondenceType.fromIntermediateStops(previousItemTransfer))), currentLineName, StopType.STOP_STATION, currentTransfer.schedule.line))
            }
            return transferModels
        }
    }
}
