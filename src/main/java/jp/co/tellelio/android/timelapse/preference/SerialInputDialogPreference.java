/*
 * Settings entry that opens a dialog for typing a license code, prefilled from a stored code, with
 * a button that shows purchase information. When the dialog is confirmed, the code is checked by a
 * LicenseChecker. The license type it returns picks a status text. The checker's validity and
 * user-type flags then decide whether that text becomes the persisted value, is written directly,
 * or is not stored.
 */
package jp.co.tellelio.android.timelapse.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.tellelio.android.timelapse.R;
import jp.co.tellelio.android.timelapse.common.CommonFunction;
import jp.co.tellelio.android.timelapse.common.LicenseChecker;
import jp.co.tellelio.android.timelapse.common.LicenseChecker.LicenseType;
import jp.co.tellelio.android.timelapse.util.LogWriter;

public class SerialInputDialogPreference extends DialogPreference {

    private static final String TAG = SerialInputDialogPreference.class.getSimpleName();

    /**
     * Persisted value of this preference, a license status text; it starts empty and is the
     * fallback when nothing has been persisted yet.
     */
    private String preferenceValue = "";

    private EditText mInputText;

    private Context mContext;

    public SerialInputDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setPositiveButtonText(R.string.common_decide);
        setNegativeButtonText(R.string.common_cancel);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_serial_input, null);

        // Prefills the field with the string stored under this preference's key plus "_code", or
        // leaves it empty when none is stored.
        String code = getSharedPreferences().getString(getKey() + "_code", "");

        mInputText = (EditText) view.findViewById(R.id.serial_inputView);
        mInputText.setText(code);

        // The purchase button only shows purchase information and changes no stored value.
        View view_purchase = view.findViewById(R.id.button_purchase);
        view_purchase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonFunction.showPurchaseInfo(mContext);
            }
        });
        return view;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Restores the stored string; the current empty value is the fallback if nothing was
            // persisted.
            preferenceValue = getPersistedString(preferenceValue);
        } else {
            // Without a restore, the XML default is taken as a String and written at once so later
            // restores find it.
            preferenceValue = (String)defaultValue;
            persistString(preferenceValue);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final LicenseChecker checker = new LicenseChecker(mContext);
            final String code = mInputText.getText().toString();
            LogWriter.d(TAG, "onDialogClosed");
            // The checker is queried once here; the returned type picks the status text, and the
            // checker's is... methods below pick how that text is stored.
            final LicenseType licenseType = checker.check(code);

            String newValue;
            // Trial and serial texts are format strings that receive the checker's expire date.
            if (licenseType.equals(LicenseType.TRIAL)) {
                newValue = mContext.getString(R.string.pro_version_status_trial);
                newValue = String.format(newValue, checker.getExpireDate());
            } else if (licenseType.equals(LicenseType.SERIAL)) {
                newValue = mContext.getString(R.string.pro_version_status_serial);
                newValue = String.format(newValue, checker.getExpireDate());
            } else if (licenseType.equals(LicenseType.PAYED)) {
                // A paid license shows whatever text is saved under the upgrade key in the default
                // preferences, or empty if none is saved.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                newValue = pref.getString(mContext.getString(R.string.key_upgrade), "");
            } else if (licenseType.equals(LicenseType.UNLIMITED)) {
                newValue = mContext.getString(R.string.pro_version_status_pro);
            } else if (licenseType.equals(LicenseType.DEVELOP)) {
                newValue = mContext.getString(R.string.pro_version_status_dev);
            } else {
                newValue = mContext.getString(R.string.pro_version_status_free);
            }
            LogWriter.d(TAG, "onDialogClosed newValue=" + newValue);

            SharedPreferences.Editor editor = getEditor();
            // A valid code goes through the change listener. If a listener rejects it,
            // preferenceValue keeps its old text, and the editor write below stores that old text
            // again.
            if (checker.isValidCode()) {
                if (callChangeListener(newValue)) {
                    preferenceValue = newValue;
                    persistString(preferenceValue);
                }
                editor.putString(getKey(), preferenceValue).commit();
                // Only trial, serial and developer users get the long "available" toast.
                if (checker.isTrialUser() || checker.isSerialUser()
                        || checker.isDeveloper()) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.pro_version_check_avilable),
                            Toast.LENGTH_LONG).show();
                }
            } else if (!checker.isUnlimitedUser()) {
                // An invalid code stores the status text directly, without the listener and
                // without updating preferenceValue. This happens unless the checker reports an
                // unlimited user, in which case nothing is written.
                editor.putString(getKey(), newValue).commit();
                Toast.makeText(mContext,
                        mContext.getString(R.string.pro_version_check_unavilable),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for both outcomes, including cancel.
        super.onDialogClosed(positiveResult);
    }
}
