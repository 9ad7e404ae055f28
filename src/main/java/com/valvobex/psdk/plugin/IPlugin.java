package com.valvobex.psdk.plugin;

/**
 * Common to every plugin type.
 */
public interface IPlugin {

    /**
     * Whether the plugin offers the named method, e.g. "exit" or "pay".
     */
    boolean isSupportMethod(String methodName);
}
