/*
 * Hosts one draggable CustomView per string given to setTextList and acts as every child's release
 * and click listener. Child i gets the id named "cv_" + i; the switches below match only cv_0 to
 * cv_15, giving location key "i" and click position i + 1. A release stores the child's [x, y]
 * list in mLocationMap and its drag flag in ismove, which onClick reads to drop the click of a
 * drag. The release report must therefore reach this group before the click. The map starts from
 * whatever Hawk holds under "location".
 */
package com.telrerel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.hawk.Hawk;
import com.telrerel.R;
import com.telrerel.utils.UiUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomViewGrounp extends ViewGroup implements
        CustomView.InformationLocation, View.OnClickListener {
    private static final String TAG = "CustomViewGrounp";
    /**
     * Copy of the strings last passed to setTextList; index i becomes child i.
     */
    private List<String> mData = new ArrayList<>();
    /**
     * Default for the Hawk read below when nothing is stored under "location"; it keeps keys in
     * insertion order.
     */
    private Map<String, List<Float>> mEmptyLocationMap = new LinkedHashMap<>();
    /**
     * The default is mEmptyLocationMap, which must be declared above this field or the default
     * would be null. Nothing in this class writes the map back to Hawk.
     */
    private Map<String, List<Float>> mLocationMap = Hawk.get("location", mEmptyLocationMap);
    /**
     * Must be set before the first non-drag click on a matched child, since onClick calls it
     * without a null check.
     */
    private onClickCleaning onClickCleaning;
    /**
     * Drag flag from the latest release reported by any child, shared by all children.
     */
    private boolean ismove;

    /**
     * LocationMap
     *
     * @return saved child positions
     */
    public Map<String, List<Float>> getLocationMap() {
        // Returns the live map rather than a copy, so callers see later releases, and their
        // changes affect this group.
        return mLocationMap;
    }

    public CustomViewGrounp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 将数据传输到这里
     *
     * @param data
     */
    public void setTextList(List<String> data) {
        mData.clear();
        // The strings are copied, so later changes to the caller's list don't reach the children;
        // an empty list leaves the group with no children.
        mData.addAll(data);
        setUpChildren();
    }

    /**
     * 将数据放入容器并设置相关属性
     */
    private void setUpChildren() {
        // Clearing first makes repeated calls replace the children instead of appending to them.
        removeAllViews();
        Log.d(TAG, "setUpChildren: " + mData.size());
        for (int i = 0; i < mData.size(); i++) {
            CustomView customView = new CustomView(getContext());
            customView.setId(UiUtil.getResId("cv_" + i, R.id.class));
            // TextView.setWidth and setHeight take pixels, so every child is 170 px square.
            customView.setWidth(170);
            customView.setHeight(170);
            customView.setBackgroundResource(R.drawable.selector_language_bg);
            customView.setGravity(Gravity.CENTER);//文字内容居中
            customView.setTextSize(20.0f);//设置文字大小
            customView.setText(mData.get(i));
            customView.setOnClickListener(this);
            addView(customView);
            Log.d(TAG, "setUpChildren: ");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from super.onMeasure stays when neither mode is AT_MOST. measureChildren must
        // run before getMaxWidth and getTotalHeight read the children's measured sizes. For
        // example, three 170 px children under two AT_MOST specs give a 170 x 510 group.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            int groupWidth = getMaxWidth();
            int groupHeight = getTotalHeight();
            setMeasuredDimension(groupWidth, groupHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMaxWidth(), height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, getTotalHeight());
        }
    }

    public CustomViewGrounp(Context context) {
        this(context, null);
    }

    public CustomViewGrounp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            CustomView child = (CustomView) getChildAt(i);
            // A child can report a release only after its first layout pass here; before that its
            // listener is still null.
            child.setInformationLocation(this);
            // Left and top are i, and right and bottom add the measured size. For example, child
            // 2 at 170 px gets bounds (2,2)-(172,172), which is 170 px wide.
            child.layout(i, i, i + child.getMeasuredWidth(), i + child.getMeasuredHeight());
        }
    }

    /**
     * Returns 0 when there are no children.
     */
    private int getMaxWidth() {
        int childCount = getChildCount();
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            int measuredWidth = getChildAt(i).getMeasuredWidth();
            if (maxWidth < measuredWidth) {
                maxWidth = measuredWidth;
            }
        }
        return maxWidth;
    }

    /**
     * 计算所有子控件的总高度
     *
     * @return 子控件高度之和
     */
    private int getTotalHeight() {

        int totalHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            totalHeight += getChildAt(i).getMeasuredHeight();

        }
        return totalHeight;
    }

    @Override
    public void setInformationLocationListener(View v, List<Float> arr, boolean ismove) {
        // The flag is stored before the id check, so a child with an unmatched id still updates
        // it.
        this.ismove = ismove;
        Log.d(TAG, "setInformationLocationListener: " + v.getId());
        // The child's reused list is stored by reference, so an entry follows that child's later
        // releases; put replaces any earlier entry for the key.
        switch (v.getId()) {
            case R.id.cv_0:
                Log.d(TAG, "setInformationLocationListener: cv_0");
                mLocationMap.put("0", arr);
                break;
            case R.id.cv_1:
                Log.d(TAG, "setInformationLocationListener: cv_1");
                mLocationMap.put("1", arr);
                break;
            case R.id.cv_2:
                Log.d(TAG, "setInformationLocationListener: cv_2");
                mLocationMap.put("2", arr);
                break;
            case R.id.cv_3:
                mLocationMap.put("3", arr);
                break;
            case R.id.cv_4:
                mLocationMap.put("4", arr);
                break;
            case R.id.cv_5:
                mLocationMap.put("5", arr);
                break;
            case R.id.cv_6:
                mLocationMap.put("6", arr);
                break;
            case R.id.cv_7:
                mLocationMap.put("7", arr);
                break;
            case R.id.cv_8:
                mLocationMap.put("8", arr);
                break;
            case R.id.cv_9:
                mLocationMap.put("9", arr);
                break;
            case R.id.cv_10:
                mLocationMap.put("10", arr);
                break;
            case R.id.cv_11:
                mLocationMap.put("11", arr);
                break;
            case R.id.cv_12:
                mLocationMap.put("12", arr);
                break;
            case R.id.cv_13:
                mLocationMap.put("13", arr);
                break;
            case R.id.cv_14:
                mLocationMap.put("14", arr);
                break;
            case R.id.cv_15:
                mLocationMap.put("15", arr);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        //拖动时不会运行点击
        Log.d(TAG, "onClick: " + ismove);
        // Ids other than cv_0 to cv_15 fall through the switch and are ignored, as is any click
        // whose gesture was reported as a drag.
        if (!ismove) {
            switch (v.getId()) {
                case R.id.cv_0:
                    onClickCleaning.setOnCLickCleaning(1);
                    break;
                case R.id.cv_1:
                    onClickCleaning.setOnCLickCleaning(2);
                    break;
                case R.id.cv_2:
                    onClickCleaning.setOnCLickCleaning(3);
                    break;
                case R.id.cv_3:
                    onClickCleaning.setOnCLickCleaning(4);
                    break;
                case R.id.cv_4:
                    onClickCleaning.setOnCLickCleaning(5);
                    break;
                case R.id.cv_5:
                    onClickCleaning.setOnCLickCleaning(6);
                    break;
                case R.id.cv_6:
                    onClickCleaning.setOnCLickCleaning(7);
                    break;
                case R.id.cv_7:
                    onClickCleaning.setOnCLickCleaning(8);
                    break;
                case R.id.cv_8:
                    onClickCleaning.setOnCLickCleaning(9);
                    break;
                case R.id.cv_9:
                    onClickCleaning.setOnCLickCleaning(10);
                    break;
                case R.id.cv_10:
                    onClickCleaning.setOnCLickCleaning(11);
                    break;
                case R.id.cv_11:
                    onClickCleaning.setOnCLickCleaning(12);
                    break;
                case R.id.cv_12:
                    onClickCleaning.setOnCLickCleaning(13);
                    break;
                case R.id.cv_13:
                    onClickCleaning.setOnCLickCleaning(14);
                    break;
                case R.id.cv_14:
                    onClickCleaning.setOnCLickCleaning(15);
                    break;
                case R.id.cv_15:
                    onClickCleaning.setOnCLickCleaning(16);
                    break;
            }
        }

    }

    /**
     * 设置监听
     *
     * @param onClickCleaning
     */
    public void setOnClickCleaning(CustomViewGrounp.onClickCleaning onClickCleaning) {
        this.onClickCleaning = onClickCleaning;
    }

    /**
     * Receives a 1-based position, one more than the child index.
     */
    public interface onClickCleaning {
        void setOnCLickCleaning(int positon);
    }
}
