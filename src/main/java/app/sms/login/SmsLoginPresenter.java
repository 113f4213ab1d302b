/*
 * Drives an SMS log-in in two steps. A number comes either from the user or from a string event
 * stream, and LoginApi exchanges it for a pairing hash. A pairing id and pin are then sent back to
 * log in. Each request first sets loading on ActivityActions, and failures or empty answers end in
 * showRetry. All subscriptions share one CompositeDisposable that onDestroy clears, and the final
 * log-in answer goes to a LoginChallengeHandler built in the constructor.
 */
package app.sms.login;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;
import app.di3.AppComponent;
import app.lifecycle.UntilEndPresenter;
import app.norvator.tv.norvator.model.login.PairHash;
import app.norvator.tv.norvator.model.sms.SmsChallengeData;
import app.tvapi.LoginApi;

import io.reactivex.disposables.CompositeDisposable;

import loginflow.ActivityActions;
import challenge.LoginChallengeHandler;

import io.reactivex.Maybe;
import java.util.NoSuchElementException;

public class SmsLoginPresenter extends UntilEndPresenter implements SmsLoginContract {
    private static final String TAG = "SMS - SmsLoginPresenter";
    private SmsLoginView view;
    private LoginApi paringTransaction;
    private ActivityActions activityActions ;
    private LoginChallengeHandler baseLoginChallengeHandler;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final AnalyticsTracker appsFlyerManager;

    public SmsLoginPresenter(AppComponent dp, Maybe<Boolean> isTerminated, LoginApi paringTransaction, SmsLoginView view, ActivityActions activityActions, AnalyticsTracker appsFlyerManager) {
        super(dp, isTerminated);
        this.view = view;
        this.paringTransaction = paringTransaction;
        this.activityActions =  activityActions;
        this.appsFlyerManager =  appsFlyerManager;
        // This must run after activityActions is assigned above, because the handler is built from
        // that field and would otherwise receive null.
        createBaseChallengeHandler();
    }

    private Maybe<String> getMsisdn() {
        // An inactive view gets an empty string instead of the event stream, and onMsisdnLoaded
        // turns that into showRetry.
        return view.isViewActive()
                ? getDp().getStateFlows().getStringEvents().compose(this::takeUntilEnd)
                : Maybe.just("");
    }

    private void createBaseChallengeHandler() {
        this.baseLoginChallengeHandler = new LoginChallengeHandler(getDp().getSharedPrefs(), activityActions, this::isInvalidGrant);
    }

    private void showMsisdnError(String s) {
        view.showError(s);
        activityActions.setLoading(false);
    }

    /**
     * Passed to LoginChallengeHandler as a callback; for the error value invalid_grant it shows
     * retry and answers true, otherwise it answers false.
     */
    private Boolean isInvalidGrant(PairHash response) {
        if (response.getError().equals("invalid_grant")){
            activityActions.showRetry();
            return true;
        }
        return false;
    }

    private  void handleChallenge(PairHash pairHash){
        // Logged only for an answer that the handler takes as a successful log-in.
        if (TextUtils.isEmpty(pairHash.getError())) appsFlyerManager.logLoginSuccess();
        baseLoginChallengeHandler.handle(pairHash, 0);
    }

    private void onMsisdnLoaded(String msisdn) {
        if (TextUtils.isEmpty(msisdn)){
            activityActions.showRetry();
        }else {
            requestPairing(msisdn);
        }
        activityActions.setLoading(false);
    }

    private void onMsisdnLoadFailed(Throwable throwable) {
        // Shared failure path for the msisdn, pairing and log-in requests, including the empty
        // answers that switchIfEmpty turns into errors.
        throwable.printStackTrace();
        Log.d(TAG, "error in getting msisdn");
        activityActions.showRetry();
        activityActions.setLoading(false);
    }

    private void onPairingHashReceived(PairHash pairHash) {
        // Loading is cleared before the id check, so both outcomes leave it off.
        activityActions.setLoading(false);
        if (TextUtils.isEmpty(pairHash.getId())){
            activityActions.showRetry();
        }else{
            view.showPairingId(pairHash.getId());
        }
    }

    private void requestPairing(String msisdn) {
        // Pairing mode is read from ActivityActions when the request is built and is sent along
        // with the number.
        compositeDisposable.add(paringTransaction.loginWithMsisdnToken(msisdn,activityActions.isPairingMode())
                // A request that fails comes back empty, and fails here
                .switchIfEmpty(Maybe.error(new NoSuchElementException("No answer to the pairing request")))
                .compose(this::takeUntilEnd)
                .subscribe(this::onPairingHashReceived, this::onMsisdnLoadFailed));
    }

    /**
     * Loads the msisdn and passes it to the view
     */
    @Override
    public void requestMsisdn() {
        activityActions.setLoading(true);
        // On success the loaded string is handed to showMsisdnError, which passes it to
        // view.showError and clears loading.
        compositeDisposable.add(getMsisdn()
                .subscribe(this::showMsisdnError, this::onMsisdnLoadFailed));
    }

    /**
     * Call Api to send SMS with pin, using the msisdn when no number is given
     */
    @Override
    public void submitPhoneNumber(@Nullable  String smsNumber) {
        activityActions.setLoading(true);
        // A null or empty number falls back to the msisdn from getMsisdn; otherwise the typed
        // number is used.
        if (TextUtils.isEmpty(smsNumber) )
        {
            compositeDisposable.add(getMsisdn().subscribe(this::onMsisdnLoaded, this::onMsisdnLoadFailed ));
        }
        else {
            // A zero is prefixed, so an entry of 123456789 is sent as 0123456789.
            String msisdn = "0"+smsNumber;
            requestPairing(msisdn);
        }
    }

    /**
     * Call Api to process pin and login
     */
    @Override
    public void submitChallenge(String pid, String pin) {
        activityActions.setLoading(true);
        // The pairing id and pin travel together in one SmsChallengeData. An answer goes to
        // handleChallenge, and a failure or empty result goes to onMsisdnLoadFailed.
        compositeDisposable.add(paringTransaction.loginWithSmsChallenge(new SmsChallengeData(pid,pin),activityActions.isPairingMode())
                .switchIfEmpty(Maybe.error(new NoSuchElementException("No answer to the log-in request")))
                .subscribe(this::handleChallenge, this::onMsisdnLoadFailed));
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending request but leaves the container usable, so later calls can
        // still add subscriptions.
        compositeDisposable.clear();
    }
}
