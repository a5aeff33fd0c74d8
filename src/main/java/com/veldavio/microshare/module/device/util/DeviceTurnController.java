/*
 * Turns a fling on the view it listens to into a timed turn command. A fling picks a direction
 * code, then an AsyncTask reports the turn, waits one second and reports the matching stop code
 * through DeviceTurnStateListener. While a turn task runs, the isCameraScrolling flag makes
 * onFling ignore any further fling. Only onFling acts; the other gesture callbacks do nothing.
 */
package com.veldavio.microshare.module.device.util;

import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 设备转向控制工具类
 */
public class DeviceTurnController implements GestureDetector.OnGestureListener {
    private DeviceTurnStateListener stateListener;
    /**
     * Set true in onPreExecute on the UI thread, so a second fling that arrives before the
     * background work starts is already ignored. It is cleared just before onStopTurn.
     */
    private boolean isCameraScrolling = false;

    public DeviceTurnController(DeviceTurnStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!isCameraScrolling) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();
            // Example: a fling from (300, 200) to (150, 230) gives disX 150 and disY 30. The
            // horizontal axis wins, 150 > 80 and x1 > x2, so type becomes 6. Equal distances, or
            // 80 or less on the larger axis, leave -1 and send nothing.
            int type = -1;
            float disX, disY;
            if (x1 > x2) {
                disX = x1 - x2;
            } else {
                disX = x2 - x1;
            }
            if (y1 > y2) {
                disY = y1 - y2;
            } else {
                disY = y2 - y1;
            }
            // swipe left: 6, swipe right: 4, swipe up: 2, swipe down: 0
            if (disX > disY && disX > 80) {
                if (x1 > x2) {
                    type = 6;
                } else {
                    type = 4;
                }
            } else if (disY > disX && disY > 80) {
                if (y1 > y2) {
                    type = 2;
                } else {
                    type = 0;
                }
            }
            if (type != -1) {
                ControlDeviceTask task = new ControlDeviceTask(type);
                task.execute();
            }
        }
        // Returns true even when the fling was ignored or too short.
        return true;
    }

    /**
     * onBeforeTurn gets the fling type, while onTurning and onStopTurn get the forward and stop
     * codes chosen in doInBackground.
     */
    public interface DeviceTurnStateListener {
        void onBeforeTurn(int cmdType);
        void onTurning(int cmdType);
        void onStopTurn(int cmdType);
    }

    private class ControlDeviceTask extends AsyncTask<Void, Void, Integer> {
        private int type;

        public ControlDeviceTask(int type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            isCameraScrolling = true;
            if (stateListener != null) {
                stateListener.onBeforeTurn(type);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            isCameraScrolling = true;
            // turn command and the matching stop command sent after one second
            int forwardType = 4;
            int backType = 5;
            // A type with no case here, such as 4 for a right swipe, keeps the 4/5 pair. For
            // example, type 0 sends 0 and then 1.
            switch (type) {
                case 0:
                    forwardType = 0;
                    backType = 1;
                    break;
                case 2:
                    forwardType = 2;
                    backType = 3;
                    break;
                case 6:
                    forwardType = 6;
                    backType = 7;
                    break;
                case 252:
                    forwardType = 252;
                    backType = 254;
                    break;
                case 253:
                    forwardType = 253;
                    backType = 254;
                    break;
            }

            // onTurning and onStopTurn run on the AsyncTask background thread, unlike
            // onBeforeTurn, so a listener that touches views must move that work to the UI thread
            // itself.
            if (stateListener != null) {
                stateListener.onTurning(forwardType);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // An interrupted sleep is ignored and the stop is still sent. The flag is cleared
            // before onStopTurn, so a fling that comes during that callback can start the next
            // turn.
            isCameraScrolling = false;
            if (stateListener != null) {
                stateListener.onStopTurn(backType);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

    }

}
