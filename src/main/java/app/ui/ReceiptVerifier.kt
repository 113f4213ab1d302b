/*
 * Sends a purchase receipt to the receipt endpoint taken from the current provision and turns the
 * reply into a Result. verifyReceipt looks up the endpoint first and returns an ErrorResult
 * without any network call when the provision, its authentication functions or the Receipt entry
 * is missing. The receipt is wrapped by buildRequest, serialized with Gson and posted through
 * OkHttp's asynchronous enqueue. Its callbacks complete a CompletableDeferred that the coroutine
 * awaits.
 */
package app.ui

import api.ConsentManager
import app.auth.xml.getAuthenticationFunctions
import app.auth.xml.getDefContentType
import app.norvator.tv.norvator.model.payment.PaymentData
import app.norvator.tv.norvator.model.payment.PurchaseResponse
import app.norvator.tv.norvator.model.payment.ReceiptData
import app.norvator.tv.norvator.model.payment.ReceiptRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import app.base2.NetworkResultMapper.toErrorResult
import app.base2.NetworkResultMapper.toSuccessResult

/**
 * Posts purchase receipts to the provisioned receipt endpoint and maps responses to [Result].
 */
class ReceiptVerifier(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val provisionRepository: ConsentManager,
) {
    /**
     * Only the order id, purchase and purchase token go into the payload.
     */
    private fun buildRequest(receiptData: ReceiptData): ReceiptRequest {
        val paymentData = PaymentData(
            receiptData.orderId,
            receiptData.purchase,
            receiptData.purchaseToken,
        )
        return ReceiptRequest(paymentData)
    }

    suspend fun verifyReceipt(receiptData: ReceiptData): Result<PurchaseResponse> {
        val authenticationEndpoint = provisionRepository.fetchProvision()
            ?.getAuthenticationFunctions()
            ?.get(AuthenticationFunction.Receipt)
            ?.endpoint
            ?: return ErrorResult(IllegalStateException("Receipt endpoint is unavailable."))

        val receiptRequest = buildRequest(receiptData)

        val request = Request.Builder()
            .url(authenticationEndpoint)
            .post(gson.toJson(receiptRequest).toRequestBody(getDefContentType()))
            .build()

        // The deferred is completed once, by either onFailure or onResponse, so the await below
        // resumes after the call finishes either way.
        return withContext(Dispatchers.IO) {
            val deferred = CompletableDeferred<Result<PurchaseResponse>>()

            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deferred.complete(e.toErrorResult())
                }

                override fun onResponse(call: Call, response: Response) {
                    // Empty JSON objects are sent as empty arrays before parsing
                    val json = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) })?.replace("{}", "[]")
                    // A missing body becomes an error that names the request URL.
                    val result: Result<PurchaseResponse> = if (json == null) {
                        IllegalStateException("Null response from ${call.request().url}").toErrorResult()
                    } else {
                        try {
                            // Parse failures are caught, logged and returned as ErrorResult
                            // instead of escaping on the callback thread.
                            gson.fromJson(json, PurchaseResponse::class.java).toSuccessResult()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorResult(e)
                        }
                    }
                    deferred.complete(result)
                }
            })
            // Suspends until a callback fires; the request itself runs on OkHttp's dispatcher
            // threads, not in this IO context.
            deferred.await()
        }
    }
}
