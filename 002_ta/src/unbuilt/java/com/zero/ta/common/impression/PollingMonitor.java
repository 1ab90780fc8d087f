/*
 * Runs impression checks by posting a pass over every session to the main looper about every 200
 * ms while running. It pauses that loop when the screen turns off and resumes it when the screen
 * turns on. start begins polling and registers the screen receiver again with this monitor's
 * listener; end stops both. loopTask posts checkTask and then posts itself again, so only one
 * loopTask may be queued at a time.
 */
package com.zero.ta.common.impression;

import android.os.Handler;
import android.os.Looper;

import com.zero.ta.common.log.Logger;

public class PollingMonitor extends Monitor {

    private Handler handler = null;
    private boolean running = false;
    private ScreenStateReceiver screenReceiver = null;
    private ScreenStateReceiver.ScreenStateListener screenListener = null;

    protected PollingMonitor() {
        //使用屏幕广播监听屏幕状态
        screenReceiver = new ScreenStateReceiver();
        screenListener = new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenStateChanged(boolean screenOn) {
                if (screenOn){

                    startPolling();
                } else {
                    stopPolling();
                }
            }
        };
        screenReceiver.setListener(screenListener);
    }

    @Override
    protected void start() {
        // Posted runnables are queued as messages whose what is 0, so this returns early only
        // while a check or loop task is pending.
        if (running && handler != null && handler.hasMessages(0)){
            Logger.LOG.d("----------------monitor is running----------------------");
            return;
        }
        Logger.LOG.d("----------------start monitor----------------------");
        startPolling();
        // Stopping first unregisters any earlier receiver so repeated starts do not stack
        // registrations. It also clears the listener, which is why setListener must follow it.
        screenReceiver.stopListening();
        screenReceiver.setListener(screenListener);
        screenReceiver.startListening();

    }

    private void startPolling(){
        running = true;
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        handler.post(checkTask);
        // Removing a pending loopTask before posting it again keeps a screen-on event or a
        // repeated start from running two loops at once.
        handler.removeCallbacks(loopTask);
        handler.postDelayed(loopTask, 200L);
    }

    private void stopPolling(){
        running = false;
        if (handler != null) {
            handler.removeCallbacks(loopTask);
            // Dropping the handler makes loopTask's handler check fail, so a loop already queued
            // stops posting itself; startPolling later makes a new main-looper handler.
            handler = null;
        }
    }


    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The running check drops a pass that was posted before polling stopped.
            if (running) ImpressionManager.getInstance().checkAll();
        }
    };

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (running && handler != null) {
                handler.post(checkTask);
                handler.postDelayed(loopTask, 200L);
            }
        }
    };


    @Override
    protected void end() {
        Logger.LOG.d("----------------stop monitor----------------------");
        running = false;
        // This also clears the screen listener; a later start sets it again.
        screenReceiver.stopListening();
        stopPolling();
    }
}
