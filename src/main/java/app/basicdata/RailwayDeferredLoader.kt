package app.basicdata

import app.transit2.TransitLines
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that fetches the railway lines while the basic lines are initialized. */
internal class RailwayDeferredLoader(
    private val useCase: BasicDataUseCase
) : suspend (CoroutineScope) -> TransitLines {

    /**
     * The scope argument is unused; the result is whatever fetchRailWay returns.
     */
    override suspend fun invoke(scope: CoroutineScope): TransitLines {
        return useCase.basicLinesRepository.fetchRailWay()
    }
}
