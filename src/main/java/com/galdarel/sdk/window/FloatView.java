/*
 * Shows a draggable floating icon over the host Activity as a WindowManager panel, docks it to the
 * left or right edge when released, and shrinks it to a half-width edge image when the hide
 * message runs. Construction goes through the single shared instance and sends a login-key
 * request. onSuccess copies the server flags into the shared config and posts message 200, which
 * sets isRequested and calls onResume. Only after that can initParams add the window. Touches
 * drive dragging, the bottom "drag here to hide" target and the shake prompt, whose choices
 * persist in SharedPreferences. destroy detaches the window, stops the timers and clears the
 * singleton.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.center.YYJBar;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.ActionBarlistener;
import com.galdarel.sdk.listener.ShakeListener;
import com.galdarel.sdk.listener.ShowListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FloatView extends LinearLayout implements View.OnTouchListener, ApiAsyncTask.ApiRequestListener {
	/**
	 * Shared instance built by getInstance and set back to null by destroy, so the next
	 * getInstance builds a fresh view.
	 */
	private static FloatView fView;
	private Context mContext;
	/**
	 * Static and shared across instances; onSuccess writes the server flags into it, so it must be
	 * assigned in init before a response arrives.
	 */
	private static ConfigInfo configInfo;
	private static GMcenter mCenter;
	private FrameLayout mFloatView;
	private ImageView mImageView;// 为了缩放图片大小,加了层容器
	private ShowListener mListener;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	private final int HANDLER_TYPE_CANCEL_ANIM = 101;
	private boolean isMoving = true;
	/**
	 * Set from the server response; when it is 1, the "_letter" or "_logo" drawables are chosen
	 * instead of the plain ones, and a bar changeBar(1) sets it back to 0.
	 */
	private int letternum = 0;
	/**
	 * The hide-logo message acts only while this is true and then clears it, so repeated timer
	 * messages shrink the icon once per timerForHide call.
	 */
	private boolean mCanHide;
	private int mScreenWidth;
	private int mScreenHeight;
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Becomes true once a move passes the drag threshold; the click listener reads it so that
	 * releasing after a drag does not open the menu.
	 */
	private boolean mDraging;
	/**
	 * Set only by message 200 after a successful response; until then onResume does nothing.
	 */
	private boolean isRequested = false;
	/**
	 * Docking side from the last ACTION_UP; it picks the left or right edge images and the side
	 * passed to the bar.
	 */
	private boolean mIsRight;
	/**
	 * Rebuilt on every touch event and applied 2 s after release by handler, which reads whatever
	 * object the field holds at delivery time.
	 */
	private FrameLayout.LayoutParams floatViewParams;
	/**
	 * Base icon size before scaling; the real pixel size is FloatWidth * scale, for example 90 *
	 * 1.5 = 135 px.
	 */
	public static final int FloatWidth = 90;

	private PopupWindow hidePopupWindow;
	private ImageView hideImageView;
	private float scale;

	private ToolBarWebPopWindowFloat webPopWindow;
	private YYJBar barRight;

	/**
	 * Bound to the Looper of the thread that built the view. Message 100 shrinks the icon to half
	 * width and uses the image for the current edge. Message 200 comes from onSuccess and moves
	 * the onResume/initParams work onto that thread.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TYPE_HIDE_LOGO:
				if (mCanHide) {
					mCanHide = false;
					// Half width by full height; at scale 1.5 this gives (int)(45 * 1.5) = 67 by
					// 135 px.
					setFloatIvParam(FloatWidth / 2, FloatWidth);
					if (mIsRight) {
						if (letternum == 1) {
							mImageView.setImageResource(MResource.getIdByName(
									mContext, "drawable",
									"game_sdk_toolbaricon_iconright_letter"));
						} else {
							mImageView.setImageResource(MResource.getIdByName(
									mContext, "drawable",
									"game_sdk_toolbaricon_iconright"));
						}
					} else {
						if (letternum == 1) {
							mImageView.setImageResource(MResource.getIdByName(
									mContext, "drawable",
									"game_sdk_toolbaricon_iconleft_letter"));
						} else {
							mImageView.setImageResource(MResource.getIdByName(
									mContext, "drawable",
									"game_sdk_toolbaricon_iconleft"));
						}
					}
					// updateViewLayout throws when the view is not attached to the window manager,
					// so a hide before the first add only logs.
					try {
						mWindowManager.updateViewLayout(FloatView.this,
								mWmParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 200:
				isRequested = true;
				onResume();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Leaves mContext, mWindowManager and mListener null, because init is not called; getInstance
	 * uses the two-argument constructor.
	 */
	private FloatView(Context context) {
		super(context);
	}

	private View rootFloatView;
	private boolean isShowed = false;

	/**
	 * 返回一个单例
	 */
	public static FloatView getInstance(Context context) {
		try {
			Utils.E("FloatView getInstance");
			if (fView == null) {
				synchronized (FloatView.class) {
					if (fView == null) {
						fView = new FloatView(context,
								ToolBarWebPopWindowFloat.getInstance(context));
					}
				}
			}
		} catch (Exception e) {
			Utils.E(e.getMessage());
			fView = null;
			mCenter.SystemExit();
		}
		return fView;
	}

	/**
	 * Returns true when any running task's base activity belongs to this context's package; the
	 * package names are compared without case.
	 */
	public boolean isRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (RunningTaskInfo info : list) {
			if (context.getPackageName().equalsIgnoreCase(
					info.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the host on resume and by message 200; initParams runs only after the server has
	 * answered.
	 */
	public void onResume() {
		Utils.E("floatview onResume");
		if (isRequested){
			Utils.E("floatview onResume in");
			initParams();
		}
	}

	@SuppressLint("NewApi")
	protected void initParams() {
		Utils.E("floatview initParams");
		// 缩放比例
		scale = ScreenInfo.getInstance().getScale(mContext);
		//摇一摇，摇晃显示或隐藏
		ShakeListener.newInstance(mContext).setOnShakeListener(new ShakeListener.OnShakeListener() {         
	            @Override
	            public void onShake() {
	        		// A shake toggles between VISIBLE and GONE; there is no resizing or
	        		// repositioning.
	        		if (getVisibility() == View.VISIBLE) {
						setVisibility(View.GONE);
					} else {
						setVisibility(View.VISIBLE);
					}
	            }
	        }); 
		//注册摇一摇
		SharedPreferences mPreferences=mContext.getSharedPreferences("FloatView", Context.MODE_PRIVATE);
		// "overturn" is written as true only by the Hide button of the shake prompt, so shake
		// detection restarts on later resumes only after the user has chosen it.
		boolean isOverturn=mPreferences.getBoolean("overturn", false);
		if(isOverturn){
			ShakeListener.newInstance(mContext).start();
		}
		
		// Needs an Activity, because both popups cast mContext to Activity to reach its decor
		// view.
		if (!isShowed && getParent() == null && mContext != null
				&& mContext instanceof Activity) {
			if(GMcenter.getCenter(mContext).isRunning()){
				Utils.E("floatview initParams in");
				mWmParams = new WindowManager.LayoutParams();
				// A panel sub-window of the app's window rather than a system overlay.
				mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				// RGBA_8888, so the translucent parts of the icon stay transparent.
				mWmParams.format = PixelFormat.RGBA_8888;
				// Keeps key input and focus with the game window, and touches outside the icon
				// still go to it.
				mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// Top-left gravity makes x and y absolute pixel offsets. The icon starts at the
				// left edge with its top at half the height, for example y = 960 on a 1920 px
				// display.
				mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
				mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
				mWmParams.x = 0;
				mWmParams.y = mScreenHeight / 2;
				mWmParams.width = LayoutParams.WRAP_CONTENT;
				mWmParams.height = LayoutParams.WRAP_CONTENT;
				try {
					// isShowed is set only once the ball is added, so a failed addView is tried
					// again on the next resume.
					if (!isShowed) {
						View view = createView(mContext);
						// Detaching both views from any earlier parent first stops addView from
						// throwing when a child already has a parent.
						Utils.removeParentView(view);
						addView(view);
						Utils.removeParentView(this);
						mWindowManager.addView(this, mWmParams);
						isShowed = true;
					}
				} catch (Exception e) {
					// Clears the half-built content and skips creating the Timer; isShowed stays
					// false, so the next resume tries again.
					removeAllViews();
					return;
				}
				mTimer = new Timer();
				// Called right after adding, so the icon starts GONE and the listener gets onHide;
				// show() or a shake makes it visible.
				hide();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static ViewGroup getRootView(Activity context) {
		// Returns the Activity's content container, looked up by the platform id
		// android.R.id.content.
		return (ViewGroup) context.findViewById(android.R.id.content);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		String uid = mCenter.getUid() + "";
		String APPID = mCenter.getConfigInfo().getAPPID() + "";
		String COOP = mCenter.getConfigInfo().getCOOPID() + "";
		MarketAPI.getLoginKey(context, this, uid, APPID, COOP);
		mContext = context;
		configInfo = mCenter.getConfigInfo();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	/**
	 * Re-reads the screen size on rotation. A right-docked ball is moved to the new right edge,
	 * and y is kept unchanged even if it now exceeds the new height. Portrait and landscape are
	 * handled identically.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onConfigurationChanged( Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		int newX = mWmParams.x;
		int newY = mWmParams.y;
		// Checks the orientation of the screen
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = newY;
			} else {
				mWmParams.x = newX;
				mWmParams.y = newY;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = newY;
			} else {
				mWmParams.x = newX;
				mWmParams.y = newY;
			}
			break;

		}
		mWindowManager.updateViewLayout(this, mWmParams);
	}

	private FloatView(Context context, ShowListener l) {
		super(context);
		// mCenter must be set before init, because init reads the uid and config through it.
		mCenter = GMcenter.getCenter(context);
		mListener = l;
		init(context);
	}

	/**
	 * Inflates the icon layout and sizes the image to a scaled square, for example 90 * 2 = 180
	 * px. It also wires the click and touch handlers and builds the side bar for the current
	 * mIsRight. The final measure with UNSPECIFIED fills in measured sizes before any layout pass;
	 * onTouch relies on them to centre the icon under the finger.
	 */
	private View createView(Context ctx) {
		rootFloatView = LayoutInflater.from(ctx).inflate(
				MResource.getIdByName(ctx, "layout", "game_sdk_float_view"),
				null);
		mFloatView = (FrameLayout) rootFloatView.findViewById(MResource
				.getIdByName(ctx, "id", "game_sdk_float_view"));// logo的父框
		mImageView = (ImageView) rootFloatView.findViewById(MResource
				.getIdByName(ctx, "id", "game_sdk_float_view_icon_imageView"));
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (FloatWidth * ScreenInfo.getInstance().getScale(mContext)),
				(int) (FloatWidth * ScreenInfo.getInstance().getScale(mContext))));
		mFloatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.E("mImageView  onClick mDraging  " + mDraging);
				if (!mDraging) {
					// The icon is hidden while the menu is open. On the first click the popup is
					// created through setParam, and its dismiss listener calls show(). Later
					// clicks only reopen its dialog.
					hide();
					if(mCenter.getIsLogin()==1){
						if(webPopWindow==null){
							webPopWindow = ToolBarWebPopWindowFloat.getInstance(mContext);
							webPopWindow.setParam("manage", new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									show();
								}
							});
						}else{
							webPopWindow.getDialog().show();
						}
					}else {
						ToastUtil.showShortToast(mContext, "您还未登陆,请先登录");
					}
				}
			}
		});
		barRight = new YYJBar(mContext, new ActionBarlistener() {
			@Override
			public void changeBar(int state) {
				Utils.E(" changeBar " + state);
				if(state==1){
					letternum=0;
				}
			}
		},mIsRight);
		Utils.removeParentView(barRight);
		// onTouch returns false, so the frame's own click handling still runs after the touch
		// listener and the click listener above can fire.
		mFloatView.setOnTouchListener(this);
		rootFloatView.measure(MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		return rootFloatView;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		removeTimerTask();
		floatViewParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The bottom hide target is shown on each press; isInside needs its hideImageView,
			// which this call creates the first time.
			showHideFloatViewPopwindow();
			mDraging = false;
			isMoving = false;
			Utils.E("ACTION_DOWN");
			mTouchStartX = event.getRawX();
			mTouchStartY = event.getRawY();
			setFloatIvParam(FloatWidth, FloatWidth);
			if (letternum == 1) {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon_logo"));
			} else {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon"));
				}
			floatViewParams.leftMargin = 0;
			floatViewParams.rightMargin = 0;
			mFloatView.setLayoutParams(floatViewParams);
			mWindowManager.updateViewLayout(this, mWmParams);
			break;
		case MotionEvent.ACTION_MOVE:
			Utils.E("ACTION_MOVE");
			// Tests the icon's centre, window x/y plus half this view's size, against the target's
			// on-screen rectangle, and darkens the target while the icon is over it.
			if (isInside(mWmParams.x + getWidth() / 2, mWmParams.y + getHeight()
					/ 2)) {
				hideImageView.setBackgroundColor(ColorUtil.buildBlackTrans70());
			} else {
				hideImageView.setBackgroundColor(Color.TRANSPARENT);
			}
			float mMoveStartX = event.getRawX();
			float mMoveStartY = event.getRawY();
			// Drag threshold: 50 px horizontally or 20 px vertically from the press point.
			// Pressing at (100,500) and moving to (130,525) gives dy = 25 > 20, so it counts as a
			// drag.
			if (Math.abs(mTouchStartX - mMoveStartX) > 50
					|| Math.abs(mTouchStartY - mMoveStartY) > 20) {
				Utils.E("ACTION_MOVE2");
				mDraging = true;
				// Places the window so the finger sits at the centre of the image's measured size.
				mWmParams.x = (int) mMoveStartX - mImageView.getMeasuredWidth()
						/ 2;
				mWmParams.y = (int) mMoveStartY - mImageView.getMeasuredHeight()
						/ 2;
				mWindowManager.updateViewLayout(this, mWmParams);
				isMoving = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Utils.E("ACTION_CANCEL");
			// A release over the target hides the icon. The shake prompt appears first unless "do
			// not remind" was saved as show_overturn=false.
			if(isInside(mWmParams.x + getWidth() / 2, mWmParams.y + getHeight()
					/ 2)){
				SharedPreferences mPreferences=mContext.getSharedPreferences("notips", Context.MODE_PRIVATE);
				boolean show_overturn=mPreferences.getBoolean("show_overturn", true);
				if(show_overturn){
					showOverturnPopwindow();
				}
				hide();
			}
			if (hidePopupWindow != null) {
				hidePopupWindow.dismiss();
			}
			// Docks to the nearer edge. With width 1080, x = 540 docks right and x = 539 docks
			// left. The negative margin of half the scaled icon, -67 px at scale 1.5, pushes half
			// of it past that edge.
			if (mWmParams.x >= mScreenWidth / 2) {
				mWmParams.x = mScreenWidth;
				mIsRight = true;
				floatViewParams.rightMargin = -(int) (FloatWidth * scale / 2);
			} else if (mWmParams.x < mScreenWidth / 2) {
				mIsRight = false;
				mWmParams.x = 0;
				floatViewParams.leftMargin = -(int) (FloatWidth * scale / 2);
			}
			// The edge margin is applied only after 2000 ms through handler, so the full icon
			// stays visible briefly after release.
			handler.sendEmptyMessageDelayed(0, 2000);

			if (letternum == 1) {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon_logo"));
			} else {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon"));
				}
			refreshFloatMenu(mIsRight);
			mWindowManager.updateViewLayout(this, mWmParams);
			mTouchStartX = mTouchStartY = 0;
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Message 0 applies the saved edge margins to the icon frame, tucking half of the icon past
	 * the screen edge.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				mFloatView.setLayoutParams(floatViewParams);
			}
		};
	};
	//点击浮标时显示是否隐藏
	private void showHideFloatViewPopwindow() {
		if(hidePopupWindow==null){
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        LinearLayout linearLayout = new LinearLayout(mContext);
	        linearLayout.setOrientation(LinearLayout.VERTICAL);
	        linearLayout.setLayoutParams(linearLayoutParams);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
	        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        hideImageView=new ImageView(mContext);
	        hideImageView.setImageResource(MResource.getIdByName(mContext, "drawable","game_sdk_hide_floatview"));
	        hideImageView.setLayoutParams(imageViewLayoutParams);
			
	        linearLayout.addView(hideImageView);
	        
	        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.topMargin = (int) (20 * scale);
			textViewLayoutParams.bottomMargin = (int) (30 * scale);
			
	        TextView textView=new TextView(mContext);
	        textView.setLayoutParams(textViewLayoutParams);
	        textView.setTextColor(Color.WHITE);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*scale);
	        textView.setText("拖到此处隐藏");
	        linearLayout.addView(textView);
	        
	        hidePopupWindow = new PopupWindow(linearLayout,
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        hidePopupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
			hidePopupWindow.setFocusable(false);
	        hidePopupWindow.setTouchable(true);
	        hidePopupWindow.setOutsideTouchable(false);
		}
		hidePopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
	
	//判断悬浮球是否在hideImageView的位置
	private boolean isInside(int x, int y) {
		int[] location = new int[2];
		hideImageView.getLocationOnScreen(location);
		if (x > location[0] && x < location[0] + hideImageView.getWidth()
				&& y > location[1] && y < location[1]+ hideImageView.getHeight()) {
			return true;
		}
		return false;
	}
	
	private PopupWindow overturnPopupWindow;
	//摇一摇显示隐藏提示
	private void showOverturnPopwindow() {
		if (overturnPopupWindow == null) {
			LinearLayout.LayoutParams fullLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			FrameLayout frameLayout = new FrameLayout(mContext);
			frameLayout.setLayoutParams(fullLayoutParams);
			FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearLayoutParams.gravity=Gravity.CENTER;
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(linearLayoutParams);
			frameLayout.addView(linearLayout);
			
			LinearLayout.LayoutParams chooseLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			TextView title=new TextView(mContext);
			title.setLayoutParams(chooseLayoutParams);
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
			title.setText("翻一翻隐藏/显示图标");
			linearLayout.addView(title);
			
			chooseLayoutParams = new LinearLayout.LayoutParams((int)(530*scale),(int) (345 * scale));
			chooseLayoutParams.topMargin = (int) (30 * scale);
			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(MResource.getIdByName(mContext, "drawable",
					"game_sdk_overturn"));
			imageView.setLayoutParams(chooseLayoutParams);
			linearLayout.addView(imageView);
			
			LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final LinearLayout notipsTemp=new LinearLayout(mContext);
			notipsTemp.setLayoutParams(tempLayoutParams);
			notipsTemp.setGravity(Gravity.CENTER_VERTICAL);
			
			final CheckBox notips = new CheckBox(mContext);
			notips.setPadding(0, 0, 0, 0);
			notips.setGravity(Gravity.CENTER_VERTICAL);
            // An empty BitmapDrawable removes the native check mark, so the background image
            // swapped in the click listener acts as the box.
            notips.setButtonDrawable(new BitmapDrawable());
            notips.setBackgroundResource(MResource.getIdByName(mContext,
					"drawable", "game_sdk_unpaychecked"));
            notips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CheckBox toggles its state before calling the click listener, so isChecked
					// already holds the new state here.
					if (notips.isChecked()) {
						notips.setBackgroundResource(MResource.getIdByName(mContext,
								"drawable", "game_sdk_paychecked"));
					}else {
						notips.setBackgroundResource(MResource.getIdByName(mContext,
								"drawable", "game_sdk_unpaychecked"));
					}
				}
			});
			notipsTemp.addView(notips);
			
			TextView notipsTitle=new TextView(mContext);
			tempLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tempLayoutParams.leftMargin = (int) (18 * scale);
			notipsTitle.setLayoutParams(tempLayoutParams);
			notipsTitle.setText("不再提醒");
			notipsTitle.setGravity(Gravity.CENTER_VERTICAL);
			notipsTitle.setSingleLine(true);
			notipsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
			notipsTitle.setTextColor(ColorUtil.buildWhite());
			notipsTitle.setGravity(Gravity.LEFT);
			notipsTemp.addView(notipsTitle);
			linearLayout.addView(notipsTemp);
			///////////////////////////////////按钮部分
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.topMargin = (int) (30 * scale);
			final LinearLayout buttonLayout = new LinearLayout(mContext);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setLayoutParams(buttonLayoutParams);
			
			LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams((int) (250*scale),(int) (78 * scale));
			
			TextView cancelButton=new TextView(mContext);
			cancelButton.setLayoutParams(cancelButtonLayoutParams);
			cancelButton.setTextColor(ColorUtil.buildYellow());
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*scale);
			cancelButton.setText("取消");
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setBackground(ShapeUtil.buildShapeStroke(2,ColorUtil.buildYellow(),6));
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					overturnPopupWindow.dismiss();
					show();
				}
			});
			buttonLayout.addView(cancelButton);
			
			LinearLayout.LayoutParams exitButtonLayoutParams = new LinearLayout.LayoutParams((int) (250*scale),(int) (78 * scale));
			exitButtonLayoutParams.leftMargin = (int) (30 * scale);
			TextView exitButton=new TextView(mContext);
			exitButton.setLayoutParams(exitButtonLayoutParams);
			exitButton.setTextColor(Color.WHITE);
			exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*scale);
			exitButton.setText("隐藏");
			exitButton.setGravity(Gravity.CENTER);
			exitButton.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 6));
			exitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					overturnPopupWindow.dismiss();
					hide();
					// Saving show_overturn=false stops ACTION_UP from showing this prompt again;
					// overturn=true makes initParams restart shake detection on later resumes.
					if(notips.isChecked()){
						SharedPreferences mPreferences=mContext.getSharedPreferences("notips",Context.MODE_PRIVATE);
						Editor editor = mPreferences.edit(); 
						editor.putBoolean("show_overturn", false);
						editor.commit();
					}
					SharedPreferences mPreferences=mContext.getSharedPreferences("FloatView", Context.MODE_PRIVATE);
					Editor editor = mPreferences.edit(); 
					editor.putBoolean("overturn", true);
					editor.commit();
					ShakeListener.newInstance(mContext).start();
				}
			});
			buttonLayout.addView(exitButton);
			
			linearLayout.addView(buttonLayout);
			overturnPopupWindow = new PopupWindow(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			overturnPopupWindow.setBackgroundDrawable(new PaintDrawable(ColorUtil.buildBlackTrans70()));
			overturnPopupWindow.setFocusable(false);
			overturnPopupWindow.setTouchable(true);
			overturnPopupWindow.setOutsideTouchable(false);
		}
		overturnPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * 取消延时隐藏logo的任务
	 */
	private void removeTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Removes the window only while attached; removeViewImmediate tears it down synchronously, and
	 * any failure is ignored.
	 */
	private void removeFloatView() {
		try {
			if (getParent() != null) {
				mWindowManager.removeViewImmediate(this);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Notifies the listener, hides the view and posts a hide-logo message. That message shrinks
	 * the icon only if mCanHide is set. Any pending timer task is then cancelled. mListener must
	 * be set, as it is in the two-argument constructor.
	 */
	public void hide(){
		mListener.onHide();
		setVisibility(View.GONE);
		Message msg = mTimerHandler.obtainMessage();
		msg.what = HANDLER_TYPE_HIDE_LOGO;
		mTimerHandler.sendMessage(msg);
		removeTimerTask();
	}

	/**
	 * Acts only when the view is not already visible and createView has run; it brings back the
	 * full-size icon with the plain or logo image.
	 */
	public void show() {
		Utils.E("floatview show ---------debug---------");
		if (getVisibility() != View.VISIBLE && mImageView != null) {
			Utils.E("floatview show in ---------debug---------");
			setVisibility(View.VISIBLE);
			setFloatIvParam(FloatWidth, FloatWidth);
			if (letternum == 1) {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon_logo"));
			} else {
				mImageView.setImageResource(MResource.getIdByName(mContext,
						"drawable", "game_sdk_toolbaricon"));
				}
			mWindowManager.updateViewLayout(this, mWmParams);
		}
	}
	/**
	 * Swaps in a new bar for the current side and sets the image and frame gravity to that edge;
	 * the left branch also clears the image's margins.
	 */
	private void refreshFloatMenu(boolean isRight) {
		barRight.removeAllViews();
		barRight = new YYJBar(mContext, new ActionBarlistener() {
			@Override
			public void changeBar(int state) {
				Utils.E("refresh changeBar " + state);
				if(state==1){
					letternum=0;
				}
			}
		},mIsRight);
		FrameLayout.LayoutParams barLayoutParams;
		if(mIsRight){
			barLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					(int)(ScreenInfo.getInstance().getScale(mContext)*FloatWidth));
			barLayoutParams.rightMargin=(int)(ScreenInfo.getInstance().getScale(mContext)*FloatWidth);
		}
		if (isRight) {
			FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams) mImageView
					.getLayoutParams();
			imageViewParams.gravity = Gravity.RIGHT | Gravity.CENTER;
			mImageView.setLayoutParams(imageViewParams);

			FrameLayout.LayoutParams floatLayoutParams = (FrameLayout.LayoutParams) mFloatView
					.getLayoutParams();
			floatLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
			mFloatView.setLayoutParams(floatLayoutParams);

			barLayoutParams=new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (ScreenInfo.getInstance()
							.getScale(mContext) * FloatWidth));
			barLayoutParams.rightMargin = (int) (ScreenInfo.getInstance()
					.getScale(mContext) * FloatWidth);
		} else {
			FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams) mImageView
					.getLayoutParams();
			imageViewParams.setMargins(0, 0, 0, 0);
			imageViewParams.gravity = Gravity.LEFT | Gravity.CENTER;
			mImageView.setLayoutParams(imageViewParams);

			FrameLayout.LayoutParams floatLayoutParams = (FrameLayout.LayoutParams) mFloatView
					.getLayoutParams();
			floatLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
			mFloatView.setLayoutParams(floatLayoutParams);
			
			barLayoutParams=new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			barLayoutParams.leftMargin = (int) (ScreenInfo.getInstance()
					.getScale(mContext) * FloatWidth);
		}
	}

	/**
	 * Arms mCanHide and replaces any old task. The new task posts a hide-logo message after 3000
	 * ms and then every 10000 ms, but only the first one shrinks the icon. It needs mTimer, which
	 * initParams creates.
	 */
	private void timerForHide() {
		mCanHide = true;
		if (mTimerTask != null) {
			try {
				mTimerTask.cancel();
				mTimerTask = null;
			} catch (Exception e) {
			}
		}
		mTimerTask = new TimerTask() {
			public void run() {
				Message msg = mTimerHandler.obtainMessage();
				msg.what = HANDLER_TYPE_HIDE_LOGO;
				mTimerHandler.sendMessage(msg);
			}
		};
		if (mCanHide && mTimer != null) {
			// timer接受的是ms，我们要的是s所以乘以1000
			mTimer.schedule(mTimerTask, 3 * 1000, 10 * 1000);
		}
	}

	/**
	 * Order matters: hide() still needs the listener and handler, then the window is detached, the
	 * task and Timer are stopped and the singleton is cleared. Removing all messages last also
	 * drops the one hide() just posted if it has not run yet.
	 */
	public void destroy() {
		hide();
		removeFloatView();
		removeTimerTask();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		fView = null;
		try {
			mTimerHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Utils.E("destory" + e.toString());
		}
	}

	@Override
	public void onSuccess(int type, Object responseObj) {
		if (type == 0 && responseObj != null) {
			String loginResult = responseObj.toString();
			if (loginResult.length() > 0) {
				try {
					JSONObject jsonterm = new JSONObject(
							responseObj.toString());
					letternum = Utils.checkInt(jsonterm.get("letternum"));
					configInfo.setTHIRDSTATUS(Utils.checkInt(jsonterm
							.get("thirdstatus")));
					configInfo.setBBS(Utils.checkInt(jsonterm.get("bbs")));
					configInfo.setMOREAPP(Utils.checkInt(jsonterm
							.get("moreapp")));
					configInfo.setMANAGE(Utils.checkInt(jsonterm.get("manage")));
					configInfo.setPAYLOG(Utils.checkInt(jsonterm
							.get("paylog")));
					configInfo.setPACK(Utils.checkInt(jsonterm.get("pack")));
					configInfo
					.setQQ_APPID(Utils.checkEmpty(jsonterm.get("qq_appid")));
					configInfo
					.setQQ_APPSECRET(Utils.checkEmpty(jsonterm
							.get("qq_appsecret")));
					configInfo.setSINA_APPID(Utils.checkEmpty(jsonterm
							.get("sina_appid")));
					configInfo.setSINA_APPSECRET(Utils.checkEmpty(jsonterm
							.get("sina_appsecret")));
					configInfo.setCLOSELOGIN(Utils.checkInt(jsonterm
							.get("closelogin")));
					configInfo.setCLOSEPAY(Utils.checkInt(jsonterm
							.get("closepay")));
					configInfo.setCLOSEREG(Utils.checkInt(jsonterm
							.get("closereg")));
					configInfo.setISSHIMING(Utils.checkInt(jsonterm
							.get("isshiming")));
					configInfo.setISOPENSHIMING(Utils.checkInt(jsonterm
							.get("isopenshiming")));
					mTimerHandler.sendEmptyMessage(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Sizes are in unscaled units and multiplied by the screen scale. The new params carry no
	 * gravity or margins, so those set in refreshFloatMenu are reset. Does nothing before
	 * createView.
	 */
	private void setFloatIvParam(int w, int h) {
		if (mImageView == null) {
			return;
		}
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (w * ScreenInfo.getInstance().getScale(mContext)),
				(int) (h * ScreenInfo.getInstance().getScale(mContext))));
	}

	@Override
	public void onError(int type, int statusCode) {
	}
}
