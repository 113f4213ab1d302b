package app.norvator.tv.norvator.model.utils

import app.norvator.tv.norvator.model.tvapi.getNowInTvApi

/** The current time on the TV API's clock, in epoch millis. */
val currentTvApiTime: Long get() = getNowInTvApi()
