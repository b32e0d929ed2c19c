package app.helpers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/** The dispatcher that the stored favourites are read and written on. */
val dispatcher = Dispatchers.IO

fun <T> Flow<T>.flowOnProModeDispatcher(): Flow<T> = flowOn(dispatcher)
