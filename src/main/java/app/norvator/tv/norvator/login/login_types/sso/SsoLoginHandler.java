/*
 * Runs a browser single sign-on. buildSsoUrl picks a random state number and puts it in the login
 * URL. handleRedirectUrl accepts a redirect only when its code comes with that same state, then
 * trades the code through LoginApi for a PairHash that goes to the LoginChallengeHandler. The
 * requestTimestamp field links the two calls, so buildSsoUrl must run before redirects are
 * checked; until then the field is 0 and only state=0 matches. Pairing requests end on the
 * untilEnd signal and are collected so that onDestroy can drop them.
 */
package app.norvator.tv.norvator.login.login_types.sso;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.analytics.AnalyticsTracker;
import app.di.prefs.BaseUrlHelper;
import app.di3.AppComponent;
import app.lifecycle.UntilEndPresenter;
import challenge.LoginChallengeHandler;
import auth.LoginView;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import app.norvator.tv.norvator.model.login.PairHash;
import app.tvapi.LoginApi;
import sso.SsoPresenter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

class SsoLoginHandler extends UntilEndPresenter implements SsoPresenter {
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    private final BaseUrlHelper baseUrlHelper;
    private final LoginApi paringTransaction;
    private AppComponent dataProvider;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private LoginChallengeHandler baseLoginChallengeHandler;
    private LoginView view;
    private final AnalyticsTracker appsFlyerManager;
    /**
     * Holds the random state sent in the latest SSO URL, not a clock value; redirects are matched
     * against it.
     */
    private long requestTimestamp;

    SsoLoginHandler(AppComponent dataProvider,
                    LoginView view,
                    Maybe<Boolean> untilEnd,
                    AnalyticsTracker appsFlyerManager,
                    BaseUrlHelper baseUrlHelper,
                    LoginApi paringTransaction) {
        super(dataProvider, untilEnd);
        this.dataProvider = dataProvider;
        this.baseUrlHelper = baseUrlHelper;
        this.paringTransaction = paringTransaction;
        this.view = view;
        this.appsFlyerManager = appsFlyerManager;

        // The challenge handler gets the shared prefs, the view, and a fallback that returns false
        // for every hash.
        baseLoginChallengeHandler = new LoginChallengeHandler(
                dataProvider.getSharedPrefs(),
                view,
                hash -> SsoLoginHandler.defaultChallengeResult(hash));
    }

    @Nullable
    private String extractAuthCode(String url) {
        // A cheap first filter: the code must be the first query parameter, so
        // "...?state=5&code=x" is rejected here, before any parsing.
        if (!url.contains("?code="))
            return null;

        Uri uri = Uri.parse(url);
        String requestTimestampStr = Long.toString(requestTimestamp);
        String stateValue = uri.getQueryParameter("state");

        // A missing state, or one that differs from the last value sent, yields null. For example,
        // requestTimestamp 42 needs state=42 in the redirect.
        if (!requestTimestampStr.equals(stateValue))
            return null;

        try {
            String code = uri.getQueryParameter("code");
            Log.d("SSO check", "Code found");

            // The code is URL-encoded before it reaches loginWithOauthCode. Java always supports
            // UTF-8, so the catch only guards the checked exception.
            return code != null ? URLEncoder.encode(code, "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onPairHashReceived(PairHash pairHash) {
        baseLoginChallengeHandler.handle(pairHash, 0);
    }

    private static Boolean defaultChallengeResult(PairHash hash) {
        return false;
    }

    private void startPairing(String authCode) {
        view.showSpinner(true);

        // The request stops if untilEnd emits, and it is tracked for onDestroy. Errors are only
        // printed.
        compositeDisposable.add(paringTransaction
                .loginWithOauthCode(authCode, view.isPairingMode())
                .compose(this::takeUntilEnd)
                .subscribe(pairHash -> this.onPairHashReceived(pairHash), Throwable::printStackTrace)
        );

        // The login event is logged as soon as the request starts, not after it succeeds.
        appsFlyerManager.logLogin();
    }

    @Override
    public boolean handleRedirectUrl(@Nullable String url) {
        // A false return means the URL was not consumed: it was empty, had no code, or carried a
        // state that did not match.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String authCode = extractAuthCode(url);

        if (authCode == null) {
            return false;
        }

        startPairing(authCode);

        return true;
    }

    @Override
    public boolean isErrorRedirect(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Only "?error=" as the first query parameter counts as an error redirect.
        return url.contains("?error=");
    }

    @Override
    public String buildSsoUrl() {
        // Masking with Long.MAX_VALUE clears the sign bit, so the state lies in 0..2^63-1 and
        // prints without a minus sign. Each call replaces the state, so redirects from earlier
        // URLs stop matching.
        requestTimestamp = STATE_RANDOM.nextLong() & Long.MAX_VALUE;

        // With appNameIdx 3 and state 42, the URL is base + "sso.aspx?a=3&s=42".
        return baseUrlHelper.getBaseUrl()
                + "sso.aspx"
                + "?a="
                + dataProvider.getFlavorConstants().getAppNameIdx()
                + "&s="
                + requestTimestamp;
    }

    @Override
    public void onDestroy() {
        // clear disposes any pending pairing request but keeps the container usable.
        compositeDisposable.clear();
    }
}
