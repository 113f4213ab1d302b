/*
 * Holds a field's text, optional regex rule, required flag and match input.
 */
package app.login.viewmodel

class FieldValidation(var text: String, val rule: Regex?, val isRequired: Boolean, val matchInput: String?) {

}
