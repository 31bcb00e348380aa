/*
 * Makes a view fire a long-press callback after a chosen delay by replacing its touch listener. A
 * finger down posts a Runnable to the given Handler. A finger up, a cancel, or a move beyond the
 * system touch slop removes it, so the callback runs only if the finger stays still long enough.
 */
package com.telrerel.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongClickUtils {

    /**
     * 手指按住 view 达 delayMillis 毫秒后回调 listener；提前抬起或移出触摸范围则取消。
     */
    public static void setLongClick(final Handler handler, final View view, final long delayMillis,
                                    final View.OnLongClickListener listener) {
        // The system's distance in pixels that a finger may drift and still count as holding
        // still.
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        final Runnable fire = new Runnable() {
            @Override
            public void run() {
                listener.onLongClick(view);
            }
        };
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        // Removing first stops a second down event from queuing a second callback.
                        handler.removeCallbacks(fire);
                        handler.postDelayed(fire, delayMillis);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger moves out, the callback is not posted again even if the
                        // finger comes back.
                        if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                            handler.removeCallbacks(fire);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(fire);
                        break;
                }
                // Consuming every event means the view's own touch handling, including its click
                // listener, no longer runs.
                return true;
            }
        });
    }
}
