/*
 * Address and value pair set once in the constructor and kept as two strings, with no getters or
 * setters.
 */
package com.telrerel.model.domain;

/**
 * 上传的一个 PLC 参数：寄存器地址和值。
 */
public class ParameterBean {
    private String address;
    private String value;

    public ParameterBean(String address, String value) {
        this.address = address;
        this.value = value;
    }
}
