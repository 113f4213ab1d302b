/*
 * Maps server-described login form data to Android view settings and works out which form page is
 * shown. Links are split by position, inputs get keyboard types and autofill hints, and the page
 * checks look at the mix of input types, modes and keys.
 */
package app.login.support

import android.os.Build
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.annotation.RequiresApi
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.FormMode
import app.norvator.tv.norvator.model.tvapi_login.response.FormType
import app.norvator.tv.norvator.model.tvapi_login.response.Link
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage

private const val NEW = "new"

/**
 * A null list yields an empty list, and together with filterFormLinks each link lands in exactly
 * one result.
 */
fun filterNonFormLinks(links: List<Link>?): List<Link> =
    links?.filter { it.position != "form" } ?: emptyList()

fun filterFormLinks(links: List<Link>?): List<Link> =
    links?.filter { it.position == "form" } ?: emptyList()

/**
 * Any alignment other than "right", including null, aligns to the start.
 */
fun getLinkGravity(link: Link): Int =
    (if (link.alignment == "right") {
        Gravity.END
    } else {
        Gravity.START
    }) or Gravity.CENTER_VERTICAL

@RequiresApi(Build.VERSION_CODES.O)
fun getAutofillHint(input: FormInput): String? =
    when {
        // Type is checked before key, so a password-typed input keyed "username" gets the password
        // hint.
        input.type == FormType.Password -> View.AUTOFILL_HINT_PASSWORD
        input.key == "username" -> View.AUTOFILL_HINT_USERNAME
        else -> null
    }

fun getInputType(input: FormInput): Int =
    when {
        // A password whose key contains "new" skips this branch and ends as plain text unless its
        // mode is numeric or email.
        input.type == FormType.Password && !input.key.contains(NEW) -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.type == FormType.Number || input.mode == FormMode.Numeric -> InputType.TYPE_CLASS_NUMBER
        input.mode == FormMode.Email -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        else -> InputType.TYPE_CLASS_TEXT
    }

/**
 * Null when the "_message" key is absent or its list is null or empty.
 */
fun getValidationMessage(messages: Map<String, List<ValidationMessage>?>) =
    messages["_message"]?.firstOrNull()

fun countPasswordFields(inputs: Collection<FormInput>) =
    inputs.count { it.type == FormType.Password }

/**
 * Requires exactly two inputs.
 */
fun isLoginPage(inputs: Collection<FormInput>) =
    inputs.size == 2 && inputs.any { it.type == FormType.Password } && inputs.any { it.key == "username" }

fun isRegisterFirstPage(inputs: Collection<FormInput>) =
    inputs.isNotEmpty() && inputs.any { it.mode == FormMode.Numeric }

fun isRegisterFinalisationPage(inputs: Collection<FormInput>) =
    inputs.any { it.mode == FormMode.Email } && inputs.any { it.type == FormType.Checkbox }
