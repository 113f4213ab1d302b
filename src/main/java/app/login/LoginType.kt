/*
 * Lists the four login methods that labels and activities are chosen by.
 */
package app.login

enum class LoginType {

    SSO,
    SMS,
    DIGIT_LOGIN,
    PASS_LOGIN
}
