/*
 * One display row for a stop or transfer, with every field optional.
 */
package app.transfer

import app.transit2.StopDetail
import org.joda.time.DateTime

data class TransferItemModel(val name: String?, val hour: String?, val colorLine: Int?, val stopTime: DateTime?, val typeCorrespondence: List<StopDetail.CorrespondenceType>?, val startStopId: Int? = null, val endStopId: Int? = null, val minutesTransfer: Int? = null)
