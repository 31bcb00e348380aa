package com.telrerel.model;

/**
 * 邮箱验证码接口的应答（只有 MainPresenter 用到）。
 */
public class EmailResult {
}
