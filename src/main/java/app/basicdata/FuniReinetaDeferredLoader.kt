package app.basicdata

import app.transit2.TransitLines as BasicLinesDTO
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that fetches the FuniReineta lines while the basic lines are initialized. */
internal class FuniReinetaDeferredLoader(
    private val useCase: BasicDataUseCase
) : suspend (CoroutineScope) -> BasicLinesDTO {

    override suspend fun invoke(scope: CoroutineScope): BasicLinesDTO {
        return useCase.basicLinesRepository.fetchFuniReineta()
    }
}
