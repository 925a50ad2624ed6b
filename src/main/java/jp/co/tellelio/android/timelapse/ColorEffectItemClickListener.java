/*
 * Handles taps in MainActivity's colour effect list: it reads the tapped label from fxList's
 * adapter, applies the converted value to the activity's camera, and then records the position in
 * fxPosition.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.AdapterView;

import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * 画質のリスト選択時に発火されるリスナー
 */
final class ColorEffectItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    ColorEffectItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position must index fxList's adapter. AppInfo turns the list label into the value
        // the camera expects.
        String value = (String) activity.fxList.getAdapter().getItem(position);
        String shapedValue = AppInfo.toColorEffectValue(value);
        // The camera must be non-null here, because setColorEffect reads its parameters straight
        // away.
        MainActivity.setColorEffect(activity.camera, shapedValue);
        // fxPosition is updated only after the effect has been applied to the camera.
        activity.fxPosition = position;
    }
}
