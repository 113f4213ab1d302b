/*
 * Runs the startup sequence for the launch screen and reports each outcome to the UI through
 * shared flows. handleDeepLink waits for network, picks an authentication API, stores the base
 * URL, turns a VIEW intent into a deep link action and emits a LaunchModel. checkForcedUpdate
 * compares a stored version code with the running one, then either asks for a forced update or
 * starts user info collection and signals that login may proceed. Failures in handleDeepLink go to
 * ExceptionHandler.
 */
package app.launch

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.base2.NetworkResultMapper.describeHttpError
import app.config.FeatureConfig
import app.di.factory.DeepLinkResolver
import app.di.prefs.BaseUrlHelper
import app.di3.AppComponent
import app.di3.UserInfoRepository
import app.login.AuthenticationResolver
import app.messagequeue.NotificationSocket
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.deeplink.AuthenticationDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.ContentDeepLinkAction
import app.norvator.tv.norvator.model.deeplink.DeepLinkAction

import app.auth.xml.firstValue

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import payment.PaymentManager

import retrofit2.HttpException

class LaunchViewModel(
    private val authenticationApiProvider: AuthenticationResolver,
    private val dp: AppComponent,
    private val versionCode: Int,
    private val deepLinkManager: DeepLinkResolver,
    private val flavorConstants: FeatureConfig,
    private val paymentManager: PaymentManager,
    private val userInfoProvider: UserInfoRepository,
    private val networkReceiver: NetworkReceiver,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String,
    val messageQueue: NotificationSocket
) : ViewModel() {

    /**
     * Set only by the content branch of handleDeepLink; later calls that resolve no content link
     * leave the earlier value in place.
     */
    var contentDeepLinkAction: ContentDeepLinkAction? = null
        private set

    /**
     * replay = 1 lets a collector that subscribes after the emit still get the latest model. The
     * event flows below have no replay or buffer, so an event emitted while nothing collects is
     * dropped.
     */
    private val _launchModel = MutableSharedFlow<LaunchModel>(replay = 1)
    private val afterLoginEvent = MutableSharedFlow<Unit>()
    private val showForcedUpdateEvent = MutableSharedFlow<Unit>()
    private val showProvisionRetryEvent = MutableSharedFlow<Unit>()

    val launchModel: Flow<LaunchModel> = _launchModel
    val afterLogin: Flow<Unit> = afterLoginEvent
    val showForcedUpdate: Flow<Unit> = showForcedUpdateEvent
    val showProvisionRetry: Flow<Unit> = showProvisionRetryEvent

    suspend fun checkPaymentStatus(context: Context) {
        paymentManager.initialize(context)
    }

    fun isFeatureEnabled(): Boolean = flavorConstants.isLogoOnSplashEnabled

    fun checkForcedUpdate() {
        viewModelScope.launch {
            // For example, a stored 120 against a running 115 shows the forced update and skips
            // user info and afterLogin.
            if (dp.sharedPrefs.getForcedUpdateVersionCode() > versionCode) {
                showForcedUpdateEvent.emit(Unit)
                return@launch
            }
            // collectUserInfo starts its own coroutine, so afterLogin is emitted without waiting
            // for any user info.
            collectUserInfo()
            afterLoginEvent.emit(Unit)
        }
    }

    fun handleDeepLink(intent: Intent?) = viewModelScope.launch(ExceptionHandler) {
        // Nothing below runs until a connection is available.
        networkReceiver.awaitConnection()
        val authenticationApi = authenticationApiProvider.getAuthenticationApiOrNull()
        // With no API resolved, the UI is asked to offer a retry and no launch model is emitted.
        if (authenticationApi == null) {
            showProvisionRetryEvent.emit(Unit)
            return@launch
        }
        // An HttpException leaves the base URL empty; any other exception escapes to
        // ExceptionHandler before a model is emitted.
        val baseUrl = try {
            resolveAuthenticationUrl(authenticationApi)
        } catch (e: HttpException) {
            e.printStackTrace()
            ""
        }
        baseUrlHelper.baseUrl = baseUrl
        // A null intent or any action other than ACTION_VIEW yields null and falls to the default
        // model.
        val deepLinkAction: DeepLinkAction? = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.let {
            deepLinkManager.resolveIntent(it)
        }

        // A content link goes into the property, while the model carries only the API; an
        // authentication link also passes its function.
        val launchModel = when (deepLinkAction) {
            is ContentDeepLinkAction -> {
                contentDeepLinkAction = deepLinkAction
                LaunchModel(api = authenticationApi)
            }
            is AuthenticationDeepLinkAction -> LaunchModel(
                api = authenticationApi,
                authenticationFunction = deepLinkAction.authenticationFunction
            )
            else -> LaunchModel(api = authenticationApi)
        }

        _launchModel.emit(launchModel)
    }

    private suspend fun resolveAuthenticationUrl(authenticationApi: AuthenticationApi): String {
        return when (authenticationApi) {
            AuthenticationApi.SAPI -> dp.stateFlows.loginEventFlow.firstValue()
            // Replaces only the path of the endpoint, keeping scheme, host and any query.
            AuthenticationApi.TVAPI -> Uri.parse(endpoint).buildUpon().path("").toString()
        }
    }

    private fun collectUserInfo() {
        viewModelScope.launch {
            // Each user info emission goes to trackUserInfoUpdated on the IO dispatcher until the
            // flow ends or viewModelScope is cancelled; every checkForcedUpdate call that reaches
            // this point adds another collector.
            withContext(Dispatchers.IO) {
                userInfoProvider.getUserInfo().collect {
                    dp.appConfig.trackUserInfoUpdated(it)
                }
            }
        }
    }

    // Rethrows HTTP errors in their mapped form when a mapping exists
    private object ExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Throws rather than handles: an HttpException becomes describeHttpError's result when
            // that is non-null, and anything else is rethrown unchanged.
            throw ((exception as? HttpException)?.let { it.describeHttpError() } ?: exception)
        }
    }

}
