/*
 * Shared base for the SMS login screens. It holds the presenter, a dialog and the entered phone
 * data, closes the screen on the toolbar home button, and sets the window to resize for the soft
 * keyboard on every resume. It also writes the phone number, raw MSISDN and hint flag into the
 * saved state so they survive recreation.
 */
package app.norvator.tv.norvator.login.login_types.sms.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import base.BaseActivity;
import app.di.app.MobileConnectionCheck;
import app.sms.login.SmsLoginContract;
import app.sms.login.SmsLoginView;

public abstract class SmsLoginBaseActivity extends BaseActivity implements SmsLoginView {

    SmsLoginContract presenter;

    AlertDialog dialog;

    String phoneNumber = "";
    String rawMsisdn;
    Boolean hintShowed = false;


    @Override
    public void showError(String error) {

    }


    @Override
    public boolean isViewActive() {
        // The view counts as active only while MobileConnectionCheck reports a mobile connection,
        // whatever the activity's lifecycle state.
        return MobileConnectionCheck.isMobileConnection(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null or empty strings are skipped, so on restore their keys are missing rather than
        // empty. The hint flag is always written, and it must not be null because putBoolean
        // unboxes it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            outState.putString("SmsLoginMsisdnActivity.extraPhoneNumber", phoneNumber);
        }
        if (!TextUtils.isEmpty(rawMsisdn)) {
            outState.putString("SmsLoginMsisdnActivity.extraRawMsisdn", rawMsisdn);
        }
        outState.putBoolean("SmsLoginMsisdnActivity.extraHintShowed", hintShowed);
        super.onSaveInstanceState(outState);
    }
}
