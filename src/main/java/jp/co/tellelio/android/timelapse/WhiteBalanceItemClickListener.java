/*
 * Applies a white balance picked from the camera screen's list. The tapped label is converted by
 * AppInfo and set on the activity's camera through MainActivity.setWhiteBalance, and the position
 * is then stored in wbPosition.
 */
package jp.co.tellelio.android.timelapse;

import android.view.View;
import android.widget.AdapterView;

import jp.co.tellelio.android.timelapse.util.AppInfo;

/**
 * 動画サイズのリスト選択時に発火されるリスナー
 */
final class WhiteBalanceItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    WhiteBalanceItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position must index wbList's adapter. AppInfo turns the list label into the value
        // the camera expects.
        String value = (String) activity.wbList.getAdapter().getItem(position);
        String shapedValue = AppInfo.toWhiteBalanceValue(value);
        // The camera used is whichever one the activity holds at the moment of the tap.
        MainActivity.setWhiteBalance(activity.camera, shapedValue);
        // wbPosition is updated only after the white balance has been applied to the camera.
        activity.wbPosition = position;
    }
}
