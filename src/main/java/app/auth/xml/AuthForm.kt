package app.auth.xml

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.RenderType
import kotlinx.coroutines.Job

/**
 * The SOAP envelope of the M7 AuthenticateSSOUser call. [login] and [password] come already
 * escaped for XML.
 */
fun buildSoapAuthRequest(authItem: AuthenticationFunctionItem?, login: String, password: String): String =
    "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<s:Body>" +
        "<AuthenticateSSOUser xmlns=\"http://services.provider.example/ServiceBus.Webservices.Public\">" +
        "<userName>$login</userName>" +
        "<password>$password</password>" +
        "</AuthenticateSSOUser>" +
        "</s:Body>" +
        "</s:Envelope>"

/**
 * The M7 log-in form, which the app builds itself: user name, password and, when this recover
 * link is known, a forgot-password link beside the fields.
 */
fun String?.buildLoginResponse(): Result<AuthenticationResponse> = SuccessResult(
    AuthenticationResponse(
        authenticationResult = AuthenticationResult.Proceed,
        ticket = null,
        title = null,
        label = "sg.ui.signin.title",
        descriptionLabel = null,
        proceedLabel = "sg.ui.sso.button.login",
        labelParams = null,
        message = null,
        errorCode = null,
        statusCode = null,
        renderType = RenderType.Regular,
        formInputs = listOf(
            FormInput("username", null, FormType.Text, null, "sg.ui.signin.username", null, true, null),
            FormInput("password", null, FormType.Password, null, "sg.ui.signin.password", null, true, null)
        ),
        links = this?.takeIf { it.isNotBlank() }?.let {
            listOf(
                Link(AuthenticationFunction.Recover, "sg.ui.signin.password.forgot.short", null, null, "form", "right", null)
            )
        },
        validation = null,
        resendable = null,
        resendLabel = null
    )
)

/** Cancels every job of the list and empties it. */
fun MutableList<Job>.cancelAll() {
    forEach { it.cancel() }
    clear()
}
