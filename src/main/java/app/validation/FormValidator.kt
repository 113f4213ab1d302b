/*
 * Keeps the current text and rules of a form's fields and publishes two StateFlows: per-field
 * validation messages, and whether the form may proceed. setFormInputs must run first, because
 * updateInput only changes fields that already exist. Each update refreshes the messages for one
 * field or for all of them, then recomputes canProceed over every field. A null validation value
 * means there are no messages to show.
 */
package app.validation

import app.login.viewmodel.FieldValidation
import app.norvator.tv.norvator.model.extensions.takeNotBlank
import app.norvator.tv.norvator.model.tvapi_login.response.FormInput
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FormValidator {

    /**
     * Maps each form input key to its text, rule, required flag and the key of the field it must
     * match.
     */
    private val _userInput = HashMap<String, FieldValidation>()

    private val _validation: MutableStateFlow<Map<String, List<ValidationMessage>>?> = MutableStateFlow(null)
    private val _canProceed: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val validation: StateFlow<Map<String, List<ValidationMessage>>?> = _validation
    val canProceed: StateFlow<Boolean> = _canProceed

    /**
     * Both smartcard checks return false when no smartcard field is registered, so they are not
     * simply negations of each other.
     */
    fun isSmartcardBlank(): Boolean = _userInput[SMARTCARD]?.text?.isBlank() ?: false
    fun isSmartcardNotBlank(): Boolean = _userInput[SMARTCARD]?.text?.isNotBlank() ?: false

    private fun clearInputs() {
        _userInput.clear()
    }

    /**
     * Only entries for which takeNotBlank gives a non-null value are copied, and the map is sized
     * to the field count.
     */
    fun getNotBlankValues(): Map<String, String> {
        val mapLargeEnoughToAvoidResizing = HashMap<String, String>(_userInput.size)
        _userInput.forEach { (key, input) ->
            val notBlank = input.text.takeNotBlank
            val hasSomethingUseful = notBlank != null
            if (hasSomethingUseful) {
                mapLargeEnoughToAvoidResizing[key] = notBlank!!
            }
        }
        return mapLargeEnoughToAvoidResizing
    }

    private fun isRequiredAndBlank(input: FieldValidation) = input.isRequired && input.text.isNullOrBlank()
    private fun isRequiredOrNotBlank(input: FieldValidation) = input.isRequired || !input.text.isNullOrBlank()

    /**
     * The rule is applied only to required or non-blank fields, so an optional field left empty
     * passes even if its rule would reject "".
     */
    private fun doesNotMatchRule(input: FieldValidation) = isRequiredOrNotBlank(input) && input.rule?.matches(input.text!!) == false
    /**
     * If the named field is missing, its text reads as null, so any non-null text counts as a
     * mismatch.
     */
    private fun doesNotMatchOther(input: FieldValidation): Boolean {
        if (input.matchInput != null) {
            return _userInput[input.matchInput]?.text != input.text
        }
        return false
    }

    private fun validateInput(input: FieldValidation): List<ValidationMessage> {
        val list = ArrayList<ValidationMessage>(VALIDATIONS_PER_FIELD)
        // INVALID takes precedence and returns early, so a field gets at most one message.
        if (input.rule?.matches(input.text!!) == false && !input.text.isNullOrBlank()) {
            list.add(ValidationMessage(VALIDATION_INVALID))
            return list
        }
        if (isRequiredAndBlank(input)) {
            list.add(ValidationMessage(VALIDATION_REQUIRED))
        }
        return list
    }

    /**
     * In single-input mode the result replaces the whole validation state, so messages shown for
     * other fields are dropped.
     */
    private fun validateKey(key: String, input: FieldValidation?): Map<String, List<ValidationMessage>>? {
        if (input == null) return null
        val list = validateInput(input)
        if (list.isNotEmpty()) {
            return mapOf(key to list)
        }
        return null
    }

    /**
     * Unlike validateInput, this never reports REQUIRED, and it flags MISMATCH only for non-blank
     * text; for example, "abc" against "abd" gives MISMATCH.
     */
    private fun validateWithMatch(input: FieldValidation): List<ValidationMessage> {
        val list = ArrayList<ValidationMessage>(VALIDATIONS_PER_FIELD)
        if (input.rule?.matches(input.text!!) == false && !input.text.isNullOrBlank()) {
            list.add(ValidationMessage(VALIDATION_INVALID))
            return list
        }
        if (!input.text.isNullOrBlank()) {
            if (doesNotMatchOther(input)) {
                list.add(ValidationMessage(VALIDATION_MISMATCH))
            }
        }
        return list
    }

    private fun validateAll(): Map<String, List<ValidationMessage>>? {
        val mapLargeEnoughToAvoidResizing = HashMap<String, List<ValidationMessage>>(_userInput.size)
        _userInput.forEach { (key, input) ->
            val list = validateWithMatch(input)
            if (list.isNotEmpty()) {
                mapLargeEnoughToAvoidResizing[key] = list
            }
        }
        // Returns null instead of an empty map when every field passes.
        return if (mapLargeEnoughToAvoidResizing.isEmpty()) null else mapLargeEnoughToAvoidResizing
    }

    fun setFormInputs(inputs: List<FormInput>) {
        clearInputs()
        inputs.forEach {
            // Every field starts empty, so a form with any required field begins with canProceed
            // false; old validation messages are not cleared.
            _userInput[it.key] = FieldValidation(text = "", rule = it.rule, isRequired = it.required, matchInput = it.matchInput)
        }
        updateCanProceed()
    }

    fun updateInput(key: String, value: String, singleInput: Boolean) {
        // An unknown key leaves the inputs unchanged and, in single-input mode, clears validation.
        _userInput[key]?.text = value
        _validation.value = if (singleInput) validateKey(key, _userInput[key]) else validateAll()
        updateCanProceed()
    }

    private fun updateCanProceed() {
        // Required, rule and match checks all run on every field, whichever validation mode
        // produced the messages.
        val noIssues = _userInput.values
            .none { isRequiredAndBlank(it) || doesNotMatchRule(it) || doesNotMatchOther(it) }
        _canProceed.value = noIssues
    }


    companion object {
        /**
         * Used as the initial list capacity, since each field gets at most one message.
         */
        private const val VALIDATIONS_PER_FIELD = 1
        private const val SMARTCARD = "smartcard"
        /**
         * These values are message keys stored in ValidationMessage.
         */
        private const val VALIDATION_INVALID = "sg.ui.sso.validation.invalid"
        private const val VALIDATION_REQUIRED = "sg.ui.sso.validation.required"
        private const val VALIDATION_MISMATCH = "sg.ui.sso.validation.mismatch"
    }
}
