package com.telrerel.adapter;

/**
 * PLC 输出点状态列表：标题 "Y"，之后 Y0…Y27（八进制编号）。ViewHolder 沿用 DebugParameterXAdapter.ViewHolder。
 */
public class DebugParameterYAdapter extends DebugParameterXAdapter {

    public DebugParameterYAdapter() {
        super("Y", 24);
    }
}
