/*
 * Checks the custom frame rate typed into the edit field when an editor action fires. It clamps
 * the value to 2–120, writes it back to the field and stores it under "fpsAny", the preference
 * FpsSeekListener reads for its top step.
 */
package jp.co.tellelio.android.timelapse;

import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.tellelio.android.timelapse.util.AppLogger;
import jp.co.tellelio.android.timelapse.util.PreferenceHelper;

final class FpsEditorListener implements TextView.OnEditorActionListener {

    final PreviewActivity activity;

    FpsEditorListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        AppLogger.logDebugMessage("text=" + textView.getText());
        String text = textView.getText().toString();
        // An emptied field falls back to the last accepted value kept in fpsText.
        if (text.equals("")) {
            textView.setText(this.activity.fpsText);
            text = this.activity.fpsText;
        }
        int base = Integer.parseInt(text);
        // Example: 150 becomes 120 and 1 becomes 2.
        if (base > 120) {
            base = 120;
        } else if (base < 2) {
            base = 2;
        }
        this.activity.fpsText = String.valueOf(base);
        this.activity.fpsEditText.setText(this.activity.fpsText);
        PreferenceHelper.putInt(this.activity.appContext, "fpsAny", base);
        // Returning false lets the default handling for the action run.
        return false;
    }
}
