/*
 * Shows a full-screen, semi-transparent popup over an Activity with an image, a fixed hint line,
 * and a bottom bar holding the caller's message and a switch-account button. show() builds the
 * PopupWindow on first use or reuses it, displays it from the top, and starts a 3-second timer. If
 * the timer fires first, it dismisses the popup and calls the listener's Close. If the button is
 * tapped first, the button dismisses the popup and calls ClickChange. The isChange flag is shared
 * state that lets the timer tell that the button already closed the popup.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.Utils;

public class ChangeAccountPopWindow {
	/**
	 * Factor from ScreenInfo that multiplies every pixel size in initUI; for example, with a scale
	 * of 1.5 the image's 156 top margin becomes 234 px.
	 */
	private float	scale;
	private Context mContext;
	private PopupWindow mPopupWindow;
	private LinearLayout linearLayout;
	private TextView tvMsg;
	private Button btnChange;
	private ToastChangeListener mListener;
	private String msg;
	/**
	 * Set by the button's click handler, then read and reset by the pending timer in show().
	 */
	boolean isChange=false;

	public ChangeAccountPopWindow(Context context,String msg) {
		mContext = context;
		scale =  ScreenInfo.getScale(context);
		// msg is only read when initUI builds the views, which happens on the first show().
		this.msg=msg;
	}
	public void setToastChangeListener(ToastChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * 弹出主界面
	 */
	public void show() {
		// Without a live Activity, the method returns before showing anything or starting the
		// timer, so neither listener callback runs.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		// This TextView is used only as the anchor argument for showAtLocation.
		TextView view = new TextView(mContext);
		createPopWindow(view);	
		
		// 3秒内未点击切换则自动关闭
		new Handler().postDelayed(new Runnable(){  
			   
	        public void run() {  
	        	// After the change button was tapped the popup is already gone, so the timer
	        	// returns early and clears the flag for a later show(). The listener thus gets
	        	// either Close or ClickChange, never both.
	        	if(isChange) {
					isChange=false;
					return;
				}
	        	// This runs on the thread whose Looper backed the Handler created in show(), 3000
	        	// ms after that call.
	        	Utils.E("ChangeAccountPopWindow postDelayed Close");
				mPopupWindow.dismiss();
				mListener.Close();
	        }     
	    }, 3000 );
	}
	
	private void createPopWindow(TextView root) {
		// initUI runs only on the first call, so later show() calls reuse the same view tree and
		// message text.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(initUI(), LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mContext, "style",
				"game_sdk_PopupAnimation_bottom"));
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 弹出输入法不会挡住popwindow
		mPopupWindow.update();
		// With a MATCH_PARENT width and height, TOP gravity and a 0,0 offset, the popup covers the
		// whole window.
		mPopupWindow.showAtLocation(root, Gravity.TOP, 0, 0);
	}
	
	/**
	 * 初始化切换账号界面
	 * 
	 * @return 切换账号View
	 */
	private View initUI() 
	{
		linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The semi-transparent black fill covers the entire popup and dims the content beneath it.
		linearLayout.setBackgroundColor(ColorUtil.buildBlackTrans70());
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int)(156*scale);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_change_account"));
		imageView.setLayoutParams(layoutParams);
		linearLayout.addView(imageView);
		
		layoutParams = new LayoutParams((int) (480*scale), LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int)(50*scale);
		TextView txtView = new TextView(mContext);
		txtView.setLayoutParams(layoutParams);
		txtView.setText("小红点是重要信息，如果看到小红点赶快点击看看有什么福利");
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
		txtView.setTextColor(Color.WHITE);
		txtView.setLineSpacing(5, 1);
		linearLayout.addView(txtView);
		
		layoutParams =new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A weight of 1 makes this spacer take the leftover vertical space, which pushes
		// bottomLayout to the bottom edge.
		layoutParams.weight=1;
		View spaceView = new View(mContext);
		spaceView.setLayoutParams(layoutParams);
		linearLayout.addView(spaceView);

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,(int) (100*scale));
		LinearLayout bottomLayout = new LinearLayout(mContext);
		bottomLayout.setLayoutParams(layoutParams);
		bottomLayout.setGravity(Gravity.CENTER);
		bottomLayout.setBackgroundColor(ColorUtil.buildBlackTrans90());
		
		tvMsg = new TextView(mContext);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvMsg.setLayoutParams(layoutParams);
		tvMsg.setTextColor(ColorUtil.buildYellow());
		// Unlike the other sizes, this one is cast to int, so 24 * 1.33 = 31.92 becomes 31 px.
		tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*scale));
		tvMsg.setText(msg);
		
		btnChange = new Button(mContext);
		layoutParams = new LayoutParams(
				(int) (140 * scale), (int) (60 * scale));
		layoutParams.leftMargin = (int) (116 * scale);
		btnChange.setLayoutParams(layoutParams);
		btnChange.setBackground(ShapeUtil.buildShape(2,
				ColorUtil.buildYellow(), 0, 6));
		btnChange.setText("切换账号");
		btnChange.setTextColor(ColorUtil.buildYellow());
		btnChange.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
		btnChange.setSingleLine(true);
		btnChange.setPadding(0, 0, 0, 0);
		btnChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.E("btnChange onClick");
				// The popup is dismissed before the flag is set, so when the timer later finds
				// isChange true it skips its own dismiss and Close.
				mPopupWindow.dismiss();
				isChange=true;
				mListener.ClickChange();
			}
		});
		
		bottomLayout.addView(tvMsg);
		bottomLayout.addView(btnChange);
	
		linearLayout.addView(bottomLayout);
		
		return linearLayout;
	}
	
	/**
	 * One instance must be set through setToastChangeListener before show(), because both the
	 * timer and the button call it directly.
	 */
	public interface ToastChangeListener {
		public void Close();
		public void ClickChange();
	}
}
