/*
 * Requests an SMS log-in presenter accepts, with onDestroy for teardown.
 */
package app.sms.login;

public interface SmsLoginContract {
    void requestMsisdn();
    void submitPhoneNumber(String msisdn);
    void submitChallenge(String pairingId,String pin);
    void onDestroy();
}
