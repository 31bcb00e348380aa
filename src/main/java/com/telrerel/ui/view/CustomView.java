/*
 * A text view the user can drag: each move event shifts it by the finger's offset. A release hands
 * its x, y and a drag flag to the registered InformationLocation. The flag turns true once any
 * single move step exceeds 2 px on either axis and is reset on the next down. After every event
 * the position is clamped into fixed bounds, and the event is always consumed so the rest of the
 * gesture keeps arriving.
 */
package com.telrerel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomView extends TextView {
    private static final String TAG = "CustomView";
    private int moveX;
    private int moveY;
    /**
     * The same list instance is passed on every release, so a receiver that keeps it sees it
     * cleared and refilled by the next release.
     */
    private List<Float> arr = new ArrayList<>();
    private InformationLocation informationLocation;
    private boolean ismove;


    /**
     * get ismove
     *
     * @return whether the view was dragged
     */
    public boolean isIsmove() {
        return ismove;
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取用户鼠标的X,Y
                moveX = x;
                moveY = y;
                ismove = false;
                Log.d(TAG, "ACTION_DOWN: " + ismove);
                break;
            case MotionEvent.ACTION_MOVE:
                //获取移动的偏移量
                int mOffsetX = x - moveX;
                int mOffsetY = y - moveY;
                Log.d(TAG, "mOffsetX: " + mOffsetX);
                Log.d(TAG, "mOffsetY: " + mOffsetY);
                // Steps of 2 px or less still move the view but don't count as a drag.
                if (mOffsetX > 2 || mOffsetY > 2 || mOffsetX < -2 || mOffsetY < -2) {
                    ismove = true;
                    Log.d(TAG, "ACTION_MOVE: " + ismove);
                }
                offsetLeftAndRight(mOffsetX);
                offsetTopAndBottom(mOffsetY);
                break;
            case MotionEvent.ACTION_UP:
                // The list is refilled with this release's x then y, before the clamping below, so a
                // release past a bound reports the unclamped value. A listener must be set before
                // the first release.
                arr.clear();
                arr.add(getX());
                arr.add(getY());
                informationLocation.setInformationLocationListener(this, arr, ismove);
                break;
        }
        //限制拖动范围
        if (getX() >= 1422f) {
            setX(1400f);
        } else if (getX() <= 0f) {
            setX(10);
        }
        if (getY() >= 770f) {
            setY(760f);
        } else if (getY() <= -1f) {
            setY(10f);
        }
        return true;

    }

    public void setInformationLocation(InformationLocation informationLocation) {
        this.informationLocation = informationLocation;
    }

    public interface InformationLocation {
        void setInformationLocationListener(View v, List<Float> arr, boolean ismove);
    }
}
