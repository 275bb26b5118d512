/*
 * Handles the alarm broadcast: shows a toast, records the wake-up in CommonParam, then brings up
 * MainActivity.
 */
package com.drarivex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 起動確認用Toast
        Toast.makeText(context, "タイマー起動", Toast.LENGTH_LONG).show();

        // アラーム起動を記録
        CommonParam.getInstance().SetAlarmWakeUp();

        // 受信したらアプリの画面を起動する
        Intent alarm_intent = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        alarm_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarm_intent);
    }
}
