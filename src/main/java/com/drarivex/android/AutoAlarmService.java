/*
 * Started service that, when created, sends an "AutoAlarmAction" broadcast from a worker thread
 * and then stops itself. onBind returns null, so it can be started but not bound.
 */
package com.drarivex.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AutoAlarmService extends Service {
    private static final String TAG = AutoAlarmService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 別スレッドを使って非同期処理を開始する．
     */
    @Override
    public void onCreate() {
        Thread thread = new Thread(null, mTask, "AutoAlarmServiceThread");
        thread.start();
        Log.v(TAG, "Thread start");
    }

    Runnable mTask = new Runnable() {
        public void run() {
            Intent intent = new Intent();
            intent.setAction("AutoAlarmAction");
            // Sent from onCreate, so a start request while the service is still alive does not
            // send a second broadcast.
            sendBroadcast(intent);

            // 処理完了
            AutoAlarmService.this.stopSelf();
            Log.v(TAG, "Service stop");
        }
    };
}
