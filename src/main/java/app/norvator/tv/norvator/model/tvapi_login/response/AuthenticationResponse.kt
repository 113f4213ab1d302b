package app.norvator.tv.norvator.model.tvapi_login.response

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import java.io.Serializable

/**
 * One step of a provisioned authentication function (log-in, register, account change, ...): the
 * result so far and, while it is Proceed, the form to show next.
 */
data class AuthenticationResponse(
    val authenticationResult: AuthenticationResult?,
    val ticket: String?,
    val title: String?,
    val label: String?,
    val descriptionLabel: String?,
    val proceedLabel: String?,
    val labelParams: List<String>?,
    val message: String?,
    val errorCode: String?,
    val statusCode: String?,
    val renderType: RenderType?,
    val formInputs: List<FormInput>?,
    val links: List<Link>?,
    val validation: Map<String, List<ValidationMessage>?>?,
    val resendable: Boolean?,
    val resendLabel: String?,
    val ssoToken: String? = null,
    /** The account data that the Account function returns. */
    val account: app.norvator.tv.norvator.model.account.AccountBody? = null
) : Serializable

enum class AuthenticationResult {
    Success,
    Proceed,
    Error,
    Fatal,
    Invalid
}

/** Results that end a step without an error. */
fun isCorrectResponse(result: AuthenticationResult): Boolean =
    result == AuthenticationResult.Success || result == AuthenticationResult.Proceed

/** How the form of a step is drawn; Otp adds the one-time-password countdown and resend button. */
enum class RenderType {
    Regular,
    Otp
}

/**
 * One input of a form. value is the preset value (for a checkbox, the value sent when it is
 * checked); prefix is a fixed text shown before the value and not sent with it.
 */
data class FormInput(
    val key: String,
    val value: String?,
    val type: FormType?,
    val mode: FormMode?,
    val label: String?,
    val descriptionLabel: String?,
    val required: Boolean,
    val prefix: String?,
    val regex: String? = null,
    val matchInput: String? = null
) : Serializable {
    /** The pattern a value must match, if the form gives one. */
    val rule: Regex? get() = regex?.toRegex()
}

/** The value without the input's prefix. */
fun FormInput.removePrefix(value: String): String = prefix?.let { value.removePrefix(it) } ?: value

enum class FormType {
    Text,
    Number,
    Password,
    Checkbox
}

enum class FormMode {
    Numeric,
    Email
}

/** A link under a form. position "form" puts it among the inputs; alignment "right" aligns it right. */
data class Link(
    val function: AuthenticationFunction,
    val label: String?,
    val descriptionLabel: String?,
    val labelParams: List<String>?,
    val position: String?,
    val alignment: String?,
    val authenticationOSD: LinkOsd?
) : Serializable

/** A message shown in a dialog instead of following the link. */
data class LinkOsd(
    val title: String?,
    val description: String?
) : Serializable

/** A validation message of one input, or of the whole form under the key "_message". */
data class ValidationMessage(
    val label: String,
    val labelParams: List<String>? = null
) : Serializable
