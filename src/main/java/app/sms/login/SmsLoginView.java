/*
 * Display hooks the SMS log-in presenter drives, plus an activity check.
 */
package app.sms.login;

public interface SmsLoginView {
    void  showPairingId(String pairingId);
    void showError(String message);
    boolean isViewActive();
}
