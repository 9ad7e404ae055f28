/*
 * Base class for ad-tracking plugins that implements every IAdTracking event as an empty body, so
 * a subclass overrides only the events it handles.
 */
package com.valvobex.psdk.adapter;

import com.valvobex.psdk.plugin.IAdTracking;

import java.util.Map;

public abstract class AdtAdapter implements IAdTracking  {

    @Override
    public void onActive(Map<String, Object> map) {

    }

    @Override
    public void onLogin(Map<String, Object> map) {

    }

    @Override
    public void onRegister(Map<String, Object> map) {

    }

    @Override
    public void onPurchase(Map<String, Object> map) {

    }

    @Override
    public void onCustomEvent(Map<String, Object> map) {

    }
}
