/*
 * Runs the login flow and the play-time limits that follow it. login picks one of three paths from
 * the last stored user: one-key phone login or the main login dialog when there is none, token
 * auto-login, or the account picker. Each successful login ends in loginSuccess, which saves the
 * user, notifies the SDK listener and then chains bindPhone, doVerifyUID and doAntiAddiction, each
 * step a dialog whose buttons call the next. AACHandler enforces the limit by adding one to the
 * user's stored count every 60 seconds and showing a blocking dialog at the limit. currUser,
 * lastLoginedTime and mHandler live in the singleton and are shared by all of these steps.
 */
package com.valvobex.center.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valvobex.center.SDKListener;
import com.valvobex.center.SSCenter;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.widget.AccountsDialog;
import com.valvobex.center.widget.MainLoginDialog;
import com.valvobex.center.widget.NormalDialog;
import com.valvobex.center.widget.PhoneBindDialog;
import com.valvobex.center.widget.RealNameDialog;
import com.valvobex.center.widget.SSToast;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录控制逻辑类
 */
public class LoginController {
    /**
     * Lazily created by getInstance and cleared by destroy, so the call after destroy builds a new
     * controller with no user or handler.
     */
    private static LoginController mLogin;
    /**
     * Limits are counted in minutes: each timer tick adds 1 to the user's logined time and is sent
     * 60 seconds after the previous one. Each value is also used as the Message.what of its timer
     * chain.
     */
    private final static int GUEST_TOTAL_TIME = 60;
    private final static int HOLIDAY_TOTAL_TIME = 180;
    private final static int NON_HOLIDAY_TOTAL_TIME = 90;
    /**
     * The user whose token and play time are in use, shared by the login steps, the anti-addiction
     * checks and the handler ticks.
     */
    private UserBean currUser;
    /**
     * The previous login time in milliseconds, captured before loginSuccess overwrites it.
     * doAntiAddiction uses it to tell whether this is the first login of the day.
     */
    private long lastLoginedTime;
    /**
     * Created by the first startTimer call and reused afterwards, so at most one handler carries
     * timer messages.
     */
    private AACHandler mHandler;

    /**
     * Synchronized so that two threads calling it at once cannot each create a controller.
     */
    public static synchronized LoginController getInstance() {
        if (mLogin == null) {
            mLogin = new LoginController();
        }
        return mLogin;
    }

    /**
     * Loads the last logged-in user from the database only while no user is cached. login always
     * reloads it instead.
     */
    public UserBean getCurrUser() {
        if (currUser == null) {
            currUser = DBHelper.getInstance().getLastLoginUser();
        }
        return currUser;
    }

    public void login(final Activity activity) {
        // Reloaded on every login so that a user saved since the last call is picked up.
        currUser = DBHelper.getInstance().getLastLoginUser();
        if (currUser == null) {
            // One-key login is tried only when initForAliAuth returns true, which needs a stored
            // auth key and an available environment. Otherwise the main login dialog opens
            // directly.
            if (ThirdLoginController.initForAliAuth(activity)) {
                ThirdLoginController.loginByOneKey(activity);
            }else {
                new MainLoginDialog(activity, false, false).show();
            }
        } else if (SDKUtils.getSP(activity, "isAutoLogin", true)
                && SSCenter.getInstance().getStatus().ordinal() != SSCenter.Status.Logouted.ordinal()) {
            // Auto-login is only taken when the isAutoLogin preference is on (it defaults to true)
            // and the SDK status is not Logouted. The stored token is sent back to the server, and
            // its response goes through the same loginSuccess as any other login.
            UserAction.token(activity, currUser.getToken(), new HttpListener() {
                @Override
                public void onResponse(JSONObject data) throws JSONException {
                    loginSuccess(activity, data);
                }

                @Override
                public void onFailed(int code, String msg) {
                    // A rejected token shows the server message and falls back to the full login
                    // dialog, not the account picker.
                    SSToast.showToast(activity, msg, false, true);
                    new MainLoginDialog(activity, false, false).show();
                }
            });
        } else {
            // Auto-login is off or the user logged out, so the stored accounts are offered for a
            // choice.
            new AccountsDialog(activity).show();
        }
    }

    /**
     * Expects data to hold userId, token, userName, age and phone. A missing key throws
     * JSONException before the user is saved. floatInfo, band and antiAddiction are optional.
     */
    public void loginSuccess(Activity activity, final JSONObject data) throws JSONException {
        currUser = DBHelper.getInstance().getUserById(data.getLong("userId"));
        if (currUser == null) {
            currUser = new UserBean();
        }
        // Must run before setLastLoginTime below. Otherwise the daily reset in doAntiAddiction
        // would always compare against the current login. For example, a stored 1000 seconds
        // becomes 1000000 ms here.
        lastLoginedTime = currUser.getLastLoginTime() * 1000L;
        currUser.setUId(data.getLong("userId"));
        currUser.setToken(data.getString("token"));
        currUser.setUName(data.getString("userName"));
        // Stored in seconds; lastLoginedTime above multiplies by 1000 when reading it back.
        currUser.setLastLoginTime(System.currentTimeMillis() / 1000);
        currUser.setAge(data.getInt("age"));
        currUser.setPhone(data.getString("phone"));
        // The user is saved before the listener hears about the login, so a getCurrUser call from
        // onLogin finds the new record.
        DBHelper.getInstance().saveUser(currUser);
        SSToast.showAutoLoginToast(activity, currUser.getUName(), currUser.getPhone());
        // The status is set before onLogin is called, so the listener already sees Logined.
        SSCenter.getInstance().setStatus(SSCenter.Status.Logined);
        SSCenter.getInstance().getListener().onLogin(SDKListener.SUCCESS, currUser.getToken());

        // The floating entry is only created when the server sends floatInfo. Missing account or
        // customer fields become empty strings through optString.
        JSONObject floatInfo = data.optJSONObject("floatInfo");
        if (floatInfo != null) {
            Floating.getInstance().createFloat(activity, floatInfo.optString("account"), floatInfo.optString("customer"));
        }
        // A missing band reads as 0 and skips the bind prompt. A missing antiAddiction object ends
        // the chain at doVerifyUID.
        bindPhone(activity, data.optInt("band"), data.optJSONObject("antiAddiction"));
    }

    /**
     * Every way out of the bind prompt reaches doVerifyUID: declining, finishing or dismissing the
     * bind dialog, or cancelling the prompt. So verification runs whether or not a phone gets
     * bound.
     */
    private void bindPhone(final Activity activity, int isBind, final JSONObject antiAddiction) {
        // Only the value 1 shows the prompt. Any other value goes straight to verification.
        if (isBind == 1) {
            NormalDialog dialog = new NormalDialog(activity,
                    ResourceHelper.getStringById(activity, "ssc_bind_tip"),
                    ResourceHelper.getStringById(activity, "ssc_bind_not"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doVerifyUID(activity, antiAddiction);
                        }
                    },
                    ResourceHelper.getStringById(activity, "ssc_bind_now"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PhoneBindDialog(activity, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    doVerifyUID(activity, antiAddiction);
                                }
                            }).show();
                        }
                    });
            // Back-press or an outside touch counts as declining. The listener's dialog argument
            // shadows the local dialog, so it dismisses the one that was cancelled.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    doVerifyUID(activity, antiAddiction);
                }
            });
            dialog.show();
        } else {
            doVerifyUID(activity, antiAddiction);
        }
    }

    /**
     * Stops when the server sends no antiAddiction object or isOpenedVerify is 0. Otherwise a user
     * with age 0 must pass the real-name dialog before the limits apply.
     */
    private void doVerifyUID(final Activity activity, final JSONObject antiAddiction) {
        if (antiAddiction == null || antiAddiction.optInt("isOpenedVerify") == 0) {
            return;
        }
        // Age 0 is the only case that asks for real-name entry. Any stored age skips straight to
        // the limit checks.
        if (currUser.getAge() == 0) {
            // In mode 2 the real-name dialog gets no continuation, so doAntiAddiction is not
            // reached from here. Other modes continue to it from the dialog's button.
            if (antiAddiction.optInt("antiAddicationMode") == 2) {
                new RealNameDialog(activity, null).show();
            } else {
                new RealNameDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAntiAddiction(activity, antiAddiction);
                    }
                }).show();
            }
        } else {
            doAntiAddiction(activity, antiAddiction);
        }
    }

    /**
     * Callers pass a non-null antiAddiction, because doVerifyUID returns earlier on null. Modes 1
     * and 2 log out at a limit. Mode 3 resets the counter and keeps playing. Mode 0 or an age of
     * 18 or more skips every check.
     */
    public void doAntiAddiction(final Activity activity, final JSONObject antiAddiction) {
        int antiAddictionMode = antiAddiction.optInt("antiAddicationMode");
        boolean isHoliday = antiAddiction.optInt("isHoliday") == 1;
        int age = currUser.getAge();
        if (antiAddictionMode == 0 || age >= 18) {
            return;
        }
        // Age 0 has its own limit of GUEST_TOTAL_TIME minutes, with no daily reset and no night or
        // holiday rule.
        if (age == 0) {
            // The guest quota is spent. The left button ends the session in modes 1 and 2 and
            // restarts a fresh 60-minute chain in mode 3. The right button goes back to real-name
            // entry, because doVerifyUID sees age 0 again.
            if (currUser.getLoginedTime() >= GUEST_TOTAL_TIME) {
                NormalDialog dialog = new NormalDialog(activity,
                        ResourceHelper.getStringById(activity, "ssc_time_over_tip1"),
                        ResourceHelper.getStringById(activity, "ssc_left_no"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                    SSCenter.getInstance().logout();
                                }
                                if (antiAddictionMode == 3) {
                                    currUser.setLoginedTime(0);
                                    DBHelper.getInstance().updateLoginedTime(currUser);
                                    startTimer(activity, GUEST_TOTAL_TIME, antiAddiction);
                                }
                            }
                        },
                        ResourceHelper.getStringById(activity, "ssc_right_ok"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doVerifyUID(activity, antiAddiction);
                            }
                        }
                );
                // Like the other blocking dialogs, only its buttons close it.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // The remaining minutes are the limit minus the minutes used. For example, 45
                // minutes used gives 60 - 45 = 15 in the toast, and ticks then start counting
                // toward 60.
                SSToast.showToast(activity,
                        String.format(ResourceHelper.getStringById(activity, "ssc_time_remaining"), GUEST_TOTAL_TIME - currUser.getLoginedTime()), true, true);
                startTimer(activity, GUEST_TOTAL_TIME, antiAddiction);
            }
        } else {
            // The daily counter is cleared when the previous login (lastLoginedTime) was not
            // today, so only minutes played today count toward maxTime.
            if (SDKUtils.isFirstLoginedInToday(lastLoginedTime)) {
                currUser.setLoginedTime(0);
                DBHelper.getInstance().updateLoginedTime(currUser);
            }
            // Holidays allow 180 minutes and other days 90. For example, isHoliday 1 with 100
            // minutes used is still under the limit.
            int maxTime = isHoliday ? HOLIDAY_TOTAL_TIME : NON_HOLIDAY_TOTAL_TIME;
            NormalDialog dialog = null;
            // Night time blocks play whatever the minutes used. In mode 3 the counter is reset but
            // no timer is started here.
            if (SDKUtils.isNightTime()) {
                dialog = new NormalDialog(activity,
                        ResourceHelper.getStringById(activity, "ssc_play_fail_tips3"),
                        "",
                        null,
                        ResourceHelper.getStringById(activity, "ssc_over"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                    SSCenter.getInstance().logout();
                                }
                                if (antiAddictionMode == 3) {
                                    currUser.setLoginedTime(0);
                                    DBHelper.getInstance().updateLoginedTime(currUser);
                                }
                            }
                        });
            } else if (currUser.getLoginedTime() >= maxTime) {
                // The message follows the minutes used, not the day type. For example, 95 minutes
                // on a normal day gives tips1, and 200 on a holiday first gives tips1, then tips2
                // on the next line.
                String tip = currUser.getLoginedTime() >= NON_HOLIDAY_TOTAL_TIME ? ResourceHelper.getStringById(activity, "ssc_play_fail_tips1") : "";
                tip = currUser.getLoginedTime() >= HOLIDAY_TOTAL_TIME ? ResourceHelper.getStringById(activity, "ssc_play_fail_tips2") : tip;
                dialog = new NormalDialog(activity,
                        tip,
                        "",
                        null,
                        ResourceHelper.getStringById(activity, "ssc_over"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                    SSCenter.getInstance().logout();
                                }
                                if (antiAddictionMode == 3) {
                                    currUser.setLoginedTime(0);
                                    DBHelper.getInstance().updateLoginedTime(currUser);
                                    startTimer(activity, maxTime, antiAddiction);
                                }
                            }
                        });
            } else {
                // Mode 2 first shows a notice, and counting begins only when it is closed. Other
                // modes start counting right away.
                if (antiAddictionMode == 2) {
                    dialog = new NormalDialog(activity,
                            ResourceHelper.getStringById(activity, "ssc_real_name_tips2"),
                            "",
                            null,
                            ResourceHelper.getStringById(activity, "ssc_over"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startTimer(activity, maxTime, antiAddiction);
                                }
                            });
                } else {
                    startTimer(activity, maxTime, antiAddiction);
                }
            }
            // Only the night and over-limit branches, and the mode 2 notice, build a dialog. Each
            // is made non-cancellable, so only its button acts.
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * One 60-second message is one played minute. msg.what carries the limit (60, 90 or 180) and
     * msg.obj the antiAddiction object. Each tick either reschedules itself or shows a dialog
     * whose button decides whether the chain goes on. It uses the looper of the thread that
     * created it.
     */
    private class AACHandler extends Handler {
        private WeakReference<Activity> mActivity;
        /**
         * Keeps the limit of the current tick, so the button listeners below can reschedule with
         * the same id after handleMessage returns.
         */
        private int what;

        private AACHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only a weak reference is kept, so a pending tick does not keep a finished activity
            // alive. Once that activity is gone the chain ends; the next login starts it again.
            final Activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            what = msg.what;
            // The minute is counted and saved before any check, so the tick that reaches the limit
            // shows the dialog at once.
            currUser.setLoginedTime(currUser.getLoginedTime() + 1);
            DBHelper.getInstance().updateLoginedTime(currUser);
            final JSONObject antiAddiction = (JSONObject) msg.obj;
            final int antiAddictionMode = antiAddiction.optInt("antiAddicationMode");
            // Drops any other pending message with this limit before the chain is rescheduled, so
            // two chains for the same limit never run side by side.
            removeMessages(what);
            NormalDialog dialog = null;
            // Only the guest chain uses 60 as its id. The day-limit chains use 90 or 180, so they
            // fall into the else branch with its night check.
            if (msg.what == GUEST_TOTAL_TIME) {
                if (currUser.getLoginedTime() >= GUEST_TOTAL_TIME) {
                    dialog = new NormalDialog(activity,
                            ResourceHelper.getStringById(activity, "ssc_time_over_tip2"),
                            ResourceHelper.getStringById(activity, "ssc_left_no"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                        SSCenter.getInstance().logout();
                                    }
                                    if (antiAddictionMode == 3) {
                                        currUser.setLoginedTime(0);
                                        DBHelper.getInstance().updateLoginedTime(currUser);
                                        // Mode 3 restarts the count from 0 and queues the next
                                        // minute. Modes 1 and 2 log out and queue nothing, which
                                        // ends the chain.
                                        sendMessageDelayed(obtainMessage(what, antiAddiction), 60 * 1000);
                                    }
                                }
                            },
                            ResourceHelper.getStringById(activity, "ssc_right_ok"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing real-name entry opens that dialog. Its button then
                                    // applies the same logout-or-reset rule as the left button
                                    // above.
                                    new RealNameDialog(activity, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                                SSCenter.getInstance().logout();
                                            }
                                            if (antiAddictionMode == 3) {
                                                currUser.setLoginedTime(0);
                                                DBHelper.getInstance().updateLoginedTime(currUser);
                                                sendMessageDelayed(obtainMessage(what, antiAddiction), 60 * 1000);
                                            }
                                        }
                                    }).show();
                                }
                            });
                } else {
                    sendMessageDelayed(obtainMessage(what, antiAddiction), 60 * 1000);
                }
            } else {
                // At night the chain always stops. Modes 1 and 2 log out, and mode 3 resets the
                // count and clears all pending ticks.
                if (SDKUtils.isNightTime()) {
                    dialog = new NormalDialog(activity,
                            ResourceHelper.getStringById(activity, "ssc_play_fail_tips3"),
                            "",
                            null,
                            ResourceHelper.getStringById(activity, "ssc_over"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                        SSCenter.getInstance().logout();
                                    }
                                    if (antiAddictionMode == 3) {
                                        currUser.setLoginedTime(0);
                                        DBHelper.getInstance().updateLoginedTime(currUser);
                                        // Clears any tick of the three limits, so nothing remains
                                        // queued after the night dialog in mode 3.
                                        cancelTimer();
                                    }
                                }
                            });
                } else if (currUser.getLoginedTime() >= msg.what) {
                    // The message is picked by which limit this chain enforces. For example, what
                    // 180 gives tips2 and what 90 gives tips1.
                    String tip = NON_HOLIDAY_TOTAL_TIME == msg.what ? ResourceHelper.getStringById(activity, "ssc_play_fail_tips1") : "";
                    tip = HOLIDAY_TOTAL_TIME == msg.what ? ResourceHelper.getStringById(activity, "ssc_play_fail_tips2") : tip;
                    dialog = new NormalDialog(activity,
                            tip,
                            "",
                            null,
                            ResourceHelper.getStringById(activity, "ssc_over"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (antiAddictionMode == 1 || antiAddictionMode == 2) {
                                        SSCenter.getInstance().logout();
                                    }
                                    if (antiAddictionMode == 3) {
                                        currUser.setLoginedTime(0);
                                        DBHelper.getInstance().updateLoginedTime(currUser);
                                        sendMessageDelayed(obtainMessage(what, antiAddiction), 60 * 1000);
                                    }
                                }
                            });
                } else {
                    // Under the limit and not night, so the next minute is queued under the same
                    // id.
                    sendMessageDelayed(obtainMessage(what, antiAddiction), 60 * 1000);
                }
            }
            if (dialog != null) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * limitMinutes becomes the message id, so it must be one of the three limit constants for
     * cancelTimer to remove it. The first tick fires 60 seconds after the call.
     */
    private void startTimer(Activity activity, int limitMinutes, JSONObject antiAddiction) {
        // The handler is bound to the newest activity. Later calls also clear pending ticks, so
        // at most one chain runs.
        if (mHandler == null) {
            mHandler = new AACHandler(activity);
        } else {
            cancelTimer();
            mHandler.mActivity = new WeakReference<>(activity);
        }
        // The antiAddiction object rides in msg.obj, so each tick reads the mode from the object
        // passed at the start.
        Message msg = mHandler.obtainMessage(limitMinutes, antiAddiction);
        mHandler.sendMessageDelayed(msg, 60 * 1000);
    }

    /**
     * Removes pending messages for all three limits, since the caller does not track which chain
     * is running. Does nothing before the first startTimer.
     */
    private void cancelTimer() {
        if (mHandler != null) {
            mHandler.removeMessages(GUEST_TOTAL_TIME);
            mHandler.removeMessages(HOLIDAY_TOTAL_TIME);
            mHandler.removeMessages(NON_HOLIDAY_TOTAL_TIME);
        }
    }

    /**
     * Ticks are cancelled before currUser is cleared, because handleMessage reads currUser on
     * every tick. Clearing mLogin makes the next getInstance start from scratch.
     */
    public void destroy() {
        cancelTimer();
        mHandler = null;
        currUser = null;
        mLogin = null;
    }
}
