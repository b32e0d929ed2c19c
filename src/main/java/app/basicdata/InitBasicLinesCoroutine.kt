/*
 * Loads every basic line group into the repositories in parallel on the IO dispatcher, then
 * reports the outcome once through the supplied DataCallback. The class is itself a suspend
 * function over a CoroutineScope, so callers launch it directly. Railway and funicular loading are
 * delegated to loader blocks; the two tram groups are fetched straight from basicLinesRepository.
 * A success calls handle(Unit), and any caught exception becomes a single InitDataException
 * report.
 */
package app.basicdata

import app.errors.DataCallback
import eus.euskotren.app.data.exception.InitDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class InitBasicLinesCoroutine(
    private val callback: DataCallback<in Unit>,
    private val basicDataUseCase: BasicDataUseCase,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Because withContext waits for all of its child coroutines, a failure in any async
            // child cancels the siblings and is rethrown here, so handle is never reached.
            withContext(Dispatchers.IO) {
                // All line groups load in parallel; each one is awaited in turn
                val taskRailway = async(block = RailwayDeferredLoader(basicDataUseCase))
                val tramBilbaoDeferred = async {
                    basicDataUseCase.basicLinesRepository.fetchBilbaoTram()
                }
                val tramVitoDeferred = async {
                    basicDataUseCase.basicLinesRepository.fetchVitoTram()
                }
                val taskFuniReineta = async(block = FuniReinetaDeferredLoader(basicDataUseCase))
                taskRailway.await()
                tramBilbaoDeferred.await()
                tramVitoDeferred.await()
                taskFuniReineta.await()
            }
            callback.handle(Unit)
        } catch (throwable: Exception) {
            // The original exception is passed on only as its message. The error type is null and
            // the cause is always a fresh InitDataException.
            callback.reportError(null, throwable.message, InitDataException())
        }
    }
}
