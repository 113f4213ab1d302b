package transactions

import app.download2.DownloadNotifier
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the download calls to the TV API; a failure comes back as the provider's error result. */
object DownloadTransactions {
    suspend fun <T> safeApiCall(provider: DownloadNotifier, apiCall: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                SuccessResult(apiCall())
            } catch (e: CancellationException) {
                throw e
            } catch (throwable: Throwable) {
                provider.toErrorResult(throwable)
            }
        }
}
