/*
 * Shows a draggable floating button in the activity's window through the WindowManager, docks it
 * to the left or right edge after a drag, and opens a popup menu when it is tapped. Touches go
 * through down, move and up handlers: down cancels the idle timer, move shifts the window once the
 * touch slop is passed, and up either toggles the menu or snaps the button to an edge. A 3-second
 * timer, started at construction and after each interaction, clears the backgrounds, slides the
 * icon halfway off its edge at half opacity and detaches the touch listener. Opening the menu
 * widens the window to hold the icon plus the menu, and the popup's dismiss listener shrinks it
 * back. Menu entries open web pages, a copy-and-open dialog or a settings dialog.
 */
package com.valvobex.center.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

public class FloatView implements OnClickListener {
	private static final String TAG = "FloatView";

	private Activity mActivity;
	private WindowManager.LayoutParams wmParams;
	/**
	 * Static, so every new instance overwrites the manager used by all instances.
	 */
	private static WindowManager wManager;
	/**
	 * Last raw pointer position, used to get per-event move deltas; the Down fields keep where the
	 * gesture started.
	 */
	private float xInScreen;
	private float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private View mParentView;
	private ImageView floatIV;
	private Rect cutout;
	private float movedX;
	private float movedY;
	private String accountUrl;
	private String customerUrl;
	private CountDownTimer mOutTimer;
	private PopupWindow mPopupWindow;
	private View popMainView;
	private OnTouchListener touchListener;
	private int screenWidth;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	/**
	 * Edge the button is docked to; it decides the icon alignment in openMenu and the slide
	 * direction when the timer fires.
	 */
	private int mHintLocation = LEFT;
	/**
	 * Guards showFloat and hideFloat so the timer and visibility change only on a real state
	 * change.
	 */
	private boolean isHided = false;
	/**
	 * Read from shared preferences with a default text; that same default text is the placeholder
	 * replaced in the tip strings in onClick.
	 */
	private String wxOfficeNo;

	/**
	 * The init calls must run in this order: initFloat needs wManager and wmParams, initFloatMenu
	 * builds the popup only if floatIV exists, and initTimer starts the idle countdown.
	 */
	public FloatView(Activity activity, String accountUrl, String customerUrl) {
		this.mActivity = activity;
		this.accountUrl = accountUrl;
		this.customerUrl = customerUrl;
		wxOfficeNo=SDKUtils.getSP(activity,"wxOfficeNo","示例客服");
		initFloatWindowManage();
		initFloat();
		initFloatMenu();
		initTimer();
	}

	private void initFloatWindowManage() {
		wManager = mActivity.getWindowManager();
		screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

		wmParams = new LayoutParams();
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input stays with the activity underneath.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_TRANSLUCENT_STATUS;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		wmParams.x = 0;
		// Starts docked at the left edge, halfway down the screen, as a 54dp square.
		wmParams.y = screenHeight / 2;
		wmParams.width = SDKUtils.dip2px(mActivity,54);
		wmParams.height = SDKUtils.dip2px(mActivity,54);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initFloat() {
		mParentView = LayoutInflater.from(mActivity).inflate(
                ResourceHelper.getIdByName(mActivity, "layout", "ssc_float_view"), null);
		floatIV = (ImageView) mParentView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "game_float_iv"));
		wManager.addView(mParentView, wmParams);
		touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					floatEventDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					floatEventMove(event);
					break;
				case MotionEvent.ACTION_UP:
					floatEventUp(event);
					break;
				}
				// Consuming every event means drags and taps are decided by these handlers, so the
				// click listener below is reached only after the timer removes this touch
				// listener.
				return true;
			}
		};
		floatIV.setOnTouchListener(touchListener);
		floatIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A zero-offset translation with fill-after replaces the timer's half-slid, faded
				// animation, bringing the icon back in full view.
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0);
				ta.setDuration(1000);
				ta.setFillAfter(true);
				floatIV.startAnimation(ta);

				// Restores the backgrounds the timer cleared.
				mParentView.setBackgroundResource(ResourceHelper.getIdByName(mActivity, "drawable", "ssc_bg_float"));
				mParentView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "ssc_float_layout"))
						.setBackgroundResource(ResourceHelper.getIdByName(mActivity, "drawable", "ssc_bg_float_menu"));

				wManager.updateViewLayout(mParentView, wmParams);

				// Reattaches the drag handling the timer removed, then restarts the idle
				// countdown.
				floatIV.setOnTouchListener(touchListener);
				mOutTimer.start();
			}
		});
	}

	private void floatEventDown(MotionEvent event) {
		mOutTimer.cancel();

		// Seeding both the current and down positions makes the first move delta relative to the
		// touch-down point.
		xInScreen = xDownInScreen = event.getRawX();
		yInScreen = yDownInScreen = event.getRawY();
	}

	private void floatEventMove(MotionEvent event) {
		// Per-event deltas; movement made before the slop is crossed is not added to the window
		// position.
		movedX = event.getRawX() - xInScreen;
		movedY = event.getRawY() - yInScreen;
		xInScreen = event.getRawX();
		yInScreen = event.getRawY();

		// The slop is checked against total displacement from the down point, not against the
		// single-step delta.
		int threshold = ViewConfiguration.get(mActivity).getScaledWindowTouchSlop();
		// 过滤点击误判
		if (Math.abs(xInScreen - xDownInScreen) >= threshold
				|| Math.abs(yInScreen - yDownInScreen) >= threshold) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}

			wmParams.x += movedX;
			wmParams.y += movedY;

			wManager.updateViewLayout(mParentView, wmParams);
		}
	}

	private void floatEventUp(MotionEvent event) {

		// Total displacement since touch-down decides tap versus drag.
		movedX = event.getRawX() - xDownInScreen;
		movedY = event.getRawY() - yDownInScreen;

		int threshold = ViewConfiguration.get(mActivity).getScaledWindowTouchSlop();

		// A tap toggles the menu: it closes it if open, otherwise opens it.
		if (Math.abs(movedX) < threshold && Math.abs(movedY) < threshold) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				openMenu();
			}
		} else {

			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// When the menu was open, its dismiss listener restarts the timer instead.
				mOutTimer.start();
			}

			// Snaps by release position; on a 1080px-wide screen a release at x=500 docks left
			// (x=0) and one at 600 docks right (x=1081).
			if ((int) event.getRawX() < screenWidth / 2) {
				wmParams.x = 0;
				mHintLocation = LEFT;
			} else {
				wmParams.x = screenWidth + 1;
				mHintLocation = RIGHT;
			}

			wManager.updateViewLayout(mParentView, wmParams);
		}
	}


	/**
	 * All four entries share this class's onClick; the popup is built only once.
	 */
	private void initFloatMenu() {
		popMainView = LayoutInflater.from(mActivity).inflate(
                ResourceHelper.getIdByName(mActivity, "layout", "ssc_float_menu"), null);
		popMainView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "float_menu_ll1")).setOnClickListener(this);
		popMainView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "float_menu_ll2")).setOnClickListener(this);
		popMainView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "float_menu_rl")).setOnClickListener(this);
		popMainView.findViewById(ResourceHelper.getIdByName(mActivity, "id", "float_menu_ll4")).setOnClickListener(this);
		if (mPopupWindow == null && floatIV != null) {
			mPopupWindow = new PopupWindow(popMainView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a background lets a tap outside close the
			// popup; disabled clipping lets it reach past screen edges.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setClippingEnabled(false);
			mPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores the 54dp width set in initFloatWindowManage and reverses openMenu's
					// 0 to 270 degree rotation.
					wmParams.width = SDKUtils.dip2px(mActivity,54);
					wManager.updateViewLayout(mParentView, wmParams);
					RotateAnimation ra = new RotateAnimation(270, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setInterpolator(new LinearInterpolator());
					ra.setDuration(300);
					ra.setFillAfter(true);
					floatIV.startAnimation(ra);
					mOutTimer.start();
				}
			});
		}
	}

	private void openMenu() {
		RotateAnimation ra = new RotateAnimation(0, 270,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(300);
		ra.setFillAfter(true);
		floatIV.startAnimation(ra);

		// measure(0, 0) passes an unspecified spec, giving each view its natural size before
		// layout.
		floatIV.measure(0, 0);
		popMainView.measure(0, 0);
		// Window width is icon plus menu plus 10dp; e.g. a 150px icon and 400px menu at density 3
		// give 580px.
		wmParams.width = floatIV.getMeasuredWidth() + popMainView
                .getMeasuredWidth()+SDKUtils.dip2px(mActivity,10);
		wManager.updateViewLayout(mParentView, wmParams);
		int offsetX;
		// Left-docked: icon at the start, popup shifted right by the icon width. Right-docked:
		// icon at the end, popup shifted left by the menu width.
		if (mHintLocation == LEFT) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) floatIV
					.getLayoutParams();
			param.removeRule(RelativeLayout.ALIGN_PARENT_END);
			param.addRule(RelativeLayout.ALIGN_PARENT_START);
			offsetX = floatIV.getMeasuredWidth();
		} else {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) floatIV
					.getLayoutParams();
			param.removeRule(RelativeLayout.ALIGN_PARENT_START);
			param.addRule(RelativeLayout.ALIGN_PARENT_END);
			offsetX = -popMainView.getMeasuredWidth();
		}
		// showAsDropDown places the popup below its anchor, so the negative icon height lines its
		// top up with the icon's top.
		mPopupWindow.showAsDropDown(floatIV, offsetX,
				-floatIV.getMeasuredHeight());
	}

	private void initTimer() {
		// Interval equals duration, so only onFinish does work, 3 s after each start.
		mOutTimer = new CountDownTimer(3000, 3000) {
			@Override
			public void onFinish() {

				mParentView.setBackground(null);
				mParentView.findViewById(ResourceHelper.getIdByName(mActivity,
						"id", "ssc_float_layout"))
						.setBackground(null);

				// The icon slides half its width toward its edge; a 162px icon moves 81px.
				int moveDistance = floatIV.getWidth();

				AnimationSet as = new AnimationSet(true);
				TranslateAnimation ta;
				if (mHintLocation == LEFT) {
					ta = new TranslateAnimation(0, -moveDistance / 2, 0, 0);
				} else {
					ta = new TranslateAnimation(0, moveDistance / 2, 0, 0);
				}
				as.addAnimation(ta);
				AlphaAnimation aa = new AlphaAnimation(1f, 0.5f);
				as.addAnimation(aa);
				as.setInterpolator(new LinearInterpolator());
				as.setDuration(500);
				as.setFillAfter(true);
				floatIV.startAnimation(as);

				// With the touch listener gone, the next tap reaches the click listener set in
				// initFloat, which restores the icon.
				floatIV.setOnTouchListener(null);
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		mOutTimer.start();
	}

	@Override
	public void onClick(View v) {
		// The popup is closed before any entry's action runs.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		Intent intent = new Intent(mActivity, WebActivity.class);
		// The intent is built for every entry but started only by the two URL entries.
		if (v.getId() == ResourceHelper.getIdByName(mActivity,"id","float_menu_ll1")){

			intent.putExtra("url", accountUrl);
			mActivity.startActivity(intent);
		}
		if (v.getId() == ResourceHelper.getIdByName(mActivity,"id","float_menu_ll2")) {
			intent.putExtra("url", customerUrl);
			mActivity.startActivity(intent);
		}
		if (v.getId() == ResourceHelper.getIdByName(mActivity,"id","float_menu_rl")
                ) {
			String tips;
			try{
				// If the lookup or the clipboard copy throws, the fallback tip is shown and
				// nothing is copied.
				tips=ResourceHelper.getStringById(mActivity,"ssc_start_wx_tips2").replace("示例客服",wxOfficeNo);
				ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, wxOfficeNo));
			}catch (Exception e){
				tips=ResourceHelper.getStringById(mActivity,"ssc_start_wx_tips1").replace("示例客服",wxOfficeNo);
			}


			new NormalDialog(mActivity,tips, ResourceHelper.getStringById(mActivity,"ssc_cancel"), null, ResourceHelper.getStringById(mActivity,"ssc_open"),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog's confirm button hands off to SDKUtils.startWXClient.
							SDKUtils.startWXClient(mActivity);
						}
					}
			)
					.show();
		}
		if (v.getId() == ResourceHelper.getIdByName(mActivity,"id","float_menu_ll4"))
			new SettingDialog(mActivity).show();

	}


	/**
	 * On API 28 and above, reads the first cutout bounding rect; returns its height in portrait,
	 * and 0 in landscape or without a cutout.
	 */
	private int getCutoutArea() {

		Rect cutoutArea = new Rect(0, 0, 0, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets insets = mActivity.getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout displayCutout = insets.getDisplayCutout();
			if (displayCutout != null) {
				cutoutArea = displayCutout.getBoundingRects().get(0);
				SDKLogger.d(TAG, "cutoutArea=" + cutoutArea.flattenToString());
			}
		}

		int orientation = mActivity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return cutoutArea.height();
		}

		return 0;
	}

	public void onConfigurationChanged() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
		// Only a right-docked button needs a new x, since the left edge stays at 0.
		if (mHintLocation == RIGHT) {
			wmParams.x = screenWidth + 1;
		}
		wManager.updateViewLayout(mParentView, wmParams);
	}

	public void showFloat() {
		if (isHided) {
			mOutTimer.start();
			// INVISIBLE keeps the window attached, so showing again needs no re-add; the timer
			// restarts so the icon fades again.
			mParentView.setVisibility(View.VISIBLE);
			wManager.updateViewLayout(mParentView, wmParams);
			isHided = !isHided;
		}
	}

	public void hideFloat() {
		if (!isHided) {
			mOutTimer.cancel();
			mParentView.setVisibility(View.INVISIBLE);
			wManager.updateViewLayout(mParentView, wmParams);
			isHided = !isHided;
		}
	}


	/**
	 * 销毁所有浮窗菜单收的布局文件
	 */
	public void removeAllWindow() {
		// Cancelling first keeps onFinish from touching the view after it is removed.
		mOutTimer.cancel();
		wManager.removeViewImmediate(mParentView);
	}

}
