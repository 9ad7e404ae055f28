/*
 * Holds at most one FloatView for the whole process: createFloat builds it from the first Activity
 * and titles it gets, and later calls keep the existing view. Show, hide and configuration changes
 * are passed on only while a view exists. destroyFloat removes its windows and clears the
 * reference, so the next createFloat builds a new view.
 */
package com.valvobex.center.controller;

import android.app.Activity;

import com.valvobex.center.widget.FloatView;

public class Floating {

    private static Floating sFloat;

    public static synchronized Floating getInstance() {
        if (sFloat == null) {
            sFloat = new Floating();
        }
        return sFloat;
    }

    protected FloatView mFloatView;

    public void createFloat(Activity act, String title, String subtitle) {
        if (mFloatView == null) {
            mFloatView = new FloatView(act, title, subtitle);
        }
    }

    public void showFloat() {
        if (mFloatView != null) {
            mFloatView.showFloat();
        }
    }

    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.hideFloat();
        }
    }

    public void onConfigurationChanged() {
        if (mFloatView != null) {
            mFloatView.onConfigurationChanged();
        }
    }

    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.removeAllWindow();
        }
        mFloatView = null;
    }
}
