/*
 * Contract for screens that can show and hide a loading indicator.
 */
package com.telrerel.base;

public interface BaseView {
    void showLoading();

    void hideLoading();
}
