/*
 * Turns serial-port replies into bit lists for a debug screen. setData picks a path by message id.
 * Ids 1 and 2 expand a hex result into bits, copy them into the presenter's X0 or Y0 status list,
 * and push that list to the view. Ids 311, 320 and 10 expand the result and pass it to
 * setDebugParameter. That method copies chosen bits into fixed slots of the shared values list on
 * ThreadPoolDebugParameter, using its three receive flags so each group is taken once per round.
 * When all three flags are set, the view is told the read succeeded and the flags are cleared for
 * the next round.
 */
package com.telrerel.mvp.debug;

import android.util.Log;

import com.dalberio.serialport.frame.ResponseFrame;
import com.dalberio.serialport.message.Message;
import com.telrerel.base.BasePresenter;
import com.telrerel.thread.debugparameter.ThreadPoolDebugParameter;
import com.telrerel.utils.HexadecimalUtil;
import com.wuxiaolong.androidutils.library.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugPresenter extends BasePresenter<DebugView> {
    private static final String TAG = "DebugPresenter";

    /**
     * Holds the last X0 status as 25 single-character strings, one per position. It starts as all
     * "0" and setData overwrites it in place; setXStatu receives this same list object.
     */
    private ArrayList<String> listX = new ArrayList<>(Arrays.asList("0","0","0","0","0","0","0","0","0",
            "0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"));//X0

    /**
     * Same role for Y0, with 24 entries to match the 24 positions setData copies for that name.
     */
    private ArrayList<String> listY = new ArrayList<>(Arrays.asList("0","0","0","0","0","0","0","0","0",
            "0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"));//Y0

    public DebugPresenter(DebugView view) {
        attachView(view);
    }

    /**
     * 设置调试值
     * M311
     * M320
     * M10
     */
    public void setDebugParameter(String name, ArrayList<String> results, ThreadPoolDebugParameter threadGetParameter1) {
        // Branches on name, not on message id. A name other than M311, M320 or M10 copies nothing
        // but still reaches the all-three check below. Each branch acts only on the first reply of
        // a round: it sets its flag, stops that group's polling and copies bits into values, so
        // duplicates are ignored until the flags are cleared.
        if (name.equals("M311")) {
            if (!threadGetParameter1.isReceive1()) {
                threadGetParameter1.setReceive1(true);
                threadGetParameter1.stopReadM311();
                // Example: with 16 result bits, indices 9, 11, 12, 13 and 14 land in values slots
                // 2 to 6, and index 10 is skipped.
                threadGetParameter1.getValues().set(2, results.get(9));
                threadGetParameter1.getValues().set(3, results.get(11));
                threadGetParameter1.getValues().set(4, results.get(12));
                threadGetParameter1.getValues().set(5, results.get(13));
                threadGetParameter1.getValues().set(6, results.get(14));

                LogUtil.d(TAG, "setDebugParameter: " + threadGetParameter1.getValues());
            }
        } else if (name.equals("M320")) {
            if (!threadGetParameter1.isReceive2()) {
                threadGetParameter1.setReceive2(true);
                threadGetParameter1.stopReadM320();
                // Bits 0 to 5 fill slots 7 to 12, so results needs at least 6 entries here.
                threadGetParameter1.getValues().set(7, results.get(0));
                threadGetParameter1.getValues().set(8, results.get(1));
                threadGetParameter1.getValues().set(9, results.get(2));
                threadGetParameter1.getValues().set(10, results.get(3));
                threadGetParameter1.getValues().set(11, results.get(4));
                threadGetParameter1.getValues().set(12, results.get(5));
                LogUtil.d(TAG, "setDebugParameter: " + threadGetParameter1.getValues());
            }

        }else if (name.equals("M10")){
            if (!threadGetParameter1.isReceive3()) {
                threadGetParameter1.setReceive3(true);
                threadGetParameter1.stopReadM10();
                // Only bit 2 is kept, stored at slot 28, so values must hold at least 29 entries
                // and results at least 3.
                threadGetParameter1.getValues().set(28, results.get(2));
                LogUtil.d(TAG, "setDebugParameter："+Arrays.toString(results.toArray()));
                LogUtil.d(TAG, "setDebugParameter: " + threadGetParameter1.getValues());

            }
        }

        // The three groups may arrive in any order, and this check runs after every call, so
        // completion fires on whichever group arrives last.
        if (threadGetParameter1.isReceive1() && threadGetParameter1.isReceive2() && threadGetParameter1.isReceive3()) { //三组值都已读到
            mvpView.getDataSuccess();
            mvpView.hideLoading();
            //恢复默认、，方便下次读取新数据
            threadGetParameter1.setReceive1(false);
            threadGetParameter1.setReceive2(false);
            threadGetParameter1.setReceive3(false);
        }
    }

    //获取到串口信息
    public void setData(Message messageEvent, ResponseFrame responseFrame,String result, ThreadPoolDebugParameter poolDebugParameter) {
        int id = messageEvent.getId();
        String name = messageEvent.getName();
        // The id selects how result is decoded. The name then selects X0 or Y0 for ids 1 and 2, or
        // the parameter group for 311, 320 and 10. Id 1411 and any unlisted id do nothing.
        switch (id) {

            case 1:
            case 2:
                // The result is cut into 4-character pieces. Each piece goes through
                // hexStringToBinary and flipString(…, 8), and the outputs are joined into one
                // string.
                List<String> strList = HexadecimalUtil.getStrList(result, 4);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0, len = strList.size(); i < len; i++) {
                    String hexString = strList.get(i);
                    String string = HexadecimalUtil.hexStringToBinary(hexString);
                    String bin2Ten = HexadecimalUtil.flipString(string, 8);
                    stringBuilder.append(bin2Ten);
                }
                // split("") gives one entry per bit: index i is bit i.
                List<String> list2 = Arrays.asList(stringBuilder.toString().split(""));
                ArrayList<String> newList2 = new ArrayList<String>(list2);
                for (String bit: newList2){
                    Log.d(TAG, "list2setData: "+bit);
                }
                // X0 reads positions 0–24 and Y0 0–23, so newList2 needs at least 25 or 24
                // entries or get throws IndexOutOfBoundsException.
                if ("X0".equals(name)){
                    listX.set(0,newList2.get(0));
                    listX.set(1,newList2.get(1));
                    listX.set(2,newList2.get(2));
                    listX.set(3,newList2.get(3));
                    listX.set(4,newList2.get(4));
                    listX.set(5,newList2.get(5));
                    listX.set(6,newList2.get(6));
                    listX.set(7,newList2.get(7));
                    listX.set(8,newList2.get(8));
                    listX.set(9,newList2.get(9));
                    listX.set(10,newList2.get(10));
                    listX.set(11,newList2.get(11));
                    listX.set(12,newList2.get(12));
                    listX.set(13,newList2.get(13));
                    listX.set(14,newList2.get(14));
                    listX.set(15,newList2.get(15));
                    listX.set(16,newList2.get(16));
                    listX.set(17,newList2.get(17));
                    listX.set(18,newList2.get(18));
                    listX.set(19,newList2.get(19));
                    listX.set(20,newList2.get(20));
                    listX.set(21,newList2.get(21));
                    listX.set(22,newList2.get(22));
                    listX.set(23,newList2.get(23));
                    listX.set(24,newList2.get(24));
                    // The list handed over is the presenter's field itself, which the next X0
                    // reply overwrites in place.
                    mvpView.setXStatu(listX);
                }else if ("Y0".equals(name)){
                    listY.set(0,newList2.get(0));
                    listY.set(1,newList2.get(1));
                    listY.set(2,newList2.get(2));
                    listY.set(3,newList2.get(3));
                    listY.set(4,newList2.get(4));
                    listY.set(5,newList2.get(5));
                    listY.set(6,newList2.get(6));
                    listY.set(7,newList2.get(7));
                    listY.set(8,newList2.get(8));
                    listY.set(9,newList2.get(9));
                    listY.set(10,newList2.get(10));
                    listY.set(11,newList2.get(11));
                    listY.set(12,newList2.get(12));
                    listY.set(13,newList2.get(13));
                    listY.set(14,newList2.get(14));
                    listY.set(15,newList2.get(15));
                    listY.set(16,newList2.get(16));
                    listY.set(17,newList2.get(17));
                    listY.set(18,newList2.get(18));
                    listY.set(19,newList2.get(19));
                    listY.set(20,newList2.get(20));
                    listY.set(21,newList2.get(21));
                    listY.set(22,newList2.get(22));
                    listY.set(23,newList2.get(23));
                    mvpView.setYStatu(listY);
                    Log.d(TAG, newList2.size()+"setYStatu: "+newList2);
                }
                // Loading is hidden after any id 1 or 2 reply, even when the name is neither X0
                // nor Y0 and no list was pushed.
                mvpView.hideLoading();
                break;
            case 1411:
                break;
            // Ids 311, 320 and 10 decode result as one hex string, without the 4-character split
            // used for ids 1 and 2. They leave hiding the loading indicator to setDebugParameter,
            // once all three groups are in.
            case 311:
                Log.d(TAG, "event: " + name);
                String string3 = HexadecimalUtil.hexStringToBinary(result);
                String bin3 = HexadecimalUtil.flipString(string3, 8);
                // This uses the same split as ids 1 and 2. For M311,
                // setDebugParameter reads up to index 14, so at least 15 entries must remain.
                List<String> list3 = Arrays.asList(bin3.split(""));
                ArrayList<String> newList3 = new ArrayList<String>(list3);
                for (String bit: newList3){
                    Log.d(TAG, "311setData: "+bit);
                }
                setDebugParameter(name,newList3, poolDebugParameter);
                break;
            case 320:
                Log.d(TAG, "event: " + name);
                String string4 = HexadecimalUtil.hexStringToBinary(result);
                String bin4 = HexadecimalUtil.flipString(string4, 8);
                List<String> list4 = Arrays.asList(bin4.split(""));
                ArrayList<String> newList4 = new ArrayList<String>(list4);
                setDebugParameter(name,newList4, poolDebugParameter);
                break;

            case 10:
                Log.d(TAG, "event: " + name);
                String string5 = HexadecimalUtil.hexStringToBinary(result);
                String bin5 = HexadecimalUtil.flipString(string5, 8);
                List<String> list5 = Arrays.asList(bin5.split(""));
                ArrayList<String> newList5 = new ArrayList<String>(list5);
                setDebugParameter(name,newList5, poolDebugParameter);
                break;

        }
    }



}
