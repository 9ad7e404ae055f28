/*
 * Base class for account plugins that stores the login callback and leaves every other action as
 * an empty body for subclasses to override.
 */
package com.valvobex.psdk.adapter;

import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IUser;

public abstract class UserAdapter implements IUser {

    /**
     * Null until login is called; subclasses call doLoginVerify on it once their channel login
     * succeeds.
     */
    protected LoginCallBack loginCallBack;

    @Override
    public void login(LoginCallBack callBack) {
        // Overriding classes must call super.login so the callback is stored before their own
        // login starts.
        loginCallBack = callBack;
    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void showAccountCenter() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void showFloatIcon(boolean isShow) {

    }

    @Override
    public void submitExtraData(RoleInfo roleInfo) {

    }

}
