package app.repository

import app.network.ApiError
import app.network.Either
import app.sections.DynamicSection
import eus.euskotren.app.features.commons.CommonService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The backend's content that is no line data: the dynamic sections. */
class CommonRepository(private val commonService: CommonService) {

    fun getDynamicSections(): Flow<Either<ApiError, List<DynamicSection>>> = flow {
        emit(commonService.getDynamicSection())
    }
}
