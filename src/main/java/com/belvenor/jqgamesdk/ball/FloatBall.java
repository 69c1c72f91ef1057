/*
 * Draws a draggable overlay ball in its own WindowManager window, plus a popup menu beside it that
 * opens the user-center screen on a chosen tab or a Facebook page. Every position and size change
 * goes through the shared mParams followed by updateViewLayout, so the constructor must add the
 * view before reset() or any update runs. A drag moves the ball, and a release snaps it to the
 * nearer screen edge and starts a Timer whose task, posted back to the UI thread, shrinks it to an
 * edge tab. A tap opens the popup instead, and dismissing the popup restores full size and
 * restarts the timer. isExpanded, isOnLeft, currentSide and isPopupBusy are the state these steps
 * share.
 */
package com.belvenor.jqgamesdk.ball;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvenor.jqgamesdk.utils.DeviceInfo;
import com.belvenor.jqgamesdk.utils.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class FloatBall extends ImageView implements View.OnClickListener {
    /**
     * Values for currentSide, which changes when a touch ends or reset() runs and picks the popup
     * layout. isOnLeft, which the hide and restore steps read, is set back to left by reset() too.
     */
    private final int sideLeft = 2;
    private final int sideRight = 3;

    private WindowManager windowManager;
    private LinearLayout giftLayout;
    private LinearLayout personLayout;
    private LinearLayout customerLayout;
    private LinearLayout fbLayout;
    /**
     * Rebuilt by each showPopup together with the four row fields. Every dismissal, from a menu
     * click or an outside touch, runs dismissListener.
     */
    PopupWindow popupWindow;
    private ImageView whaleIcon;

    private WindowManager.LayoutParams mParams;// 定义悬浮窗控件布局参数
    private boolean isExpanded = false;// 标识悬浮球展开、收起,false为收起，true为展开
    private int downX;// 按下时触点 所在屏幕位置 x
    private int downY;// 按下时触点 所在屏幕位置 y
    private int upX;// 抬起时触点 所在屏幕位置 x
    private int upY;// 抬起时触点 所在屏幕位置 y
    private int moveX;// 移动时触点 所在屏幕位置 x
    private int moveY;// 移动时触点 所在屏幕位置 y
    private Timer hideTimer;// 隐藏定时器
    private int currentSide = sideLeft;
    // 点击展开后置为false，延时结束前再次点击无效，延时结束后恢复为true
    private boolean canClick = true;

    // 标识当前是靠屏幕左端还是靠右端 true为屏幕左端,false为靠右端
    private boolean isOnLeft = true;

    public FloatBall(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        applyLayoutParams(); // 使用公共方法设置参数
        // addView must come before reset(), because the updateViewLayout calls inside reset() need
        // the view already attached to the window manager.
        windowManager.addView(this, mParams);
        reset();
    }

    /**
     * Starts UserCenterActivity by an explicit component in the host package.
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an Activity. The
     * position extra becomes the tab there: 1 account, 2 gift, 3 customer service.
     */
    private void openUserCenter(int position) {//跳转到用户中心
        Intent intentToCenter = new Intent(Intent.ACTION_VIEW); //启动的方式
        intentToCenter.setComponent(new ComponentName(SdkUtils.getContext().getPackageName(),
                UserCenterActivity.class.getName()));
        intentToCenter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //intent标志
        intentToCenter.putExtra("position", position);
        SdkUtils.getContext().startActivity(intentToCenter);
    }

    /**
     * Inflates the side-specific menu layout and routes the whale icon and all four rows to
     * onClick(View). It then widens the ball window to the pressed width and shows the popup at
     * the given horizontal gravity. layout, location and type are chosen by onClick() from
     * currentSide.
     */
    private void showPopup(@LayoutRes int layout, int location, ImageView.ScaleType type) {
        View contentView = LayoutInflater.from(SdkUtils.getContext()).inflate(layout, null);
        whaleIcon = contentView.findViewById(SdkUtils.getResourceId("iv_whale_2", "id"));
        giftLayout = contentView.findViewById(SdkUtils.getResourceId("ll_gift", "id"));
        personLayout = contentView.findViewById(SdkUtils.getResourceId("ll_person", "id"));
        customerLayout = contentView.findViewById(SdkUtils.getResourceId("ll_customer", "id"));
        fbLayout = contentView.findViewById(SdkUtils.getResourceId("ll_fb", "id"));

        whaleIcon.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        fbLayout.setOnClickListener(this);

        // The last argument makes the popup focusable, so it takes input while open.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOnDismissListener(dismissListener);

        // 设置 PopupWindow 的属性
        popupWindow.setTouchable(true);
        // A background drawable is set so that a touch outside the popup dismisses it on older
        // platform versions. That dismissal also goes through dismissListener.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(SdkUtils.getResourceId("PopupWindowsAnimation", "style"));

        // 根据实际情况调整 mParams 的属性
        mParams.height = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_normal_height", "dimen"));
        // The width switches to the pressed size while the popup is open; restoreNormalSize() puts
        // the normal width back after dismissal.
        mParams.width = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_pressed_width", "dimen"));
        // FIT_START or FIT_END keeps the icon against its screen edge inside the wider window.
        setScaleType(type);

        windowManager.updateViewLayout(this, mParams);

        // 显示 PopupWindow
        popupWindow.showAtLocation(FloatBall.this, location, 0, 0);
    }

    /**
     * 应用公共的 LayoutParams 设置
     */
    private void applyLayoutParams() {
        // Overlay windows need the draw-over-other-apps permission. From API 26 only
        // TYPE_APPLICATION_OVERLAY is accepted for that; older versions use TYPE_PHONE.
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不拦截窗口外的触摸事件
        mParams.format = PixelFormat.RGBA_8888; // 支持透明
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
        // which the drag and snap arithmetic assumes.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.width = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_normal_width", "dimen"));
        mParams.height = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_normal_height", "dimen"));
        // Puts the window at the top-left corner; reset() depends on this starting position.
        mParams.x = 0;
        mParams.y = 0;
    }

    /**
     * Snaps to the left edge and keeps y. It records the side for the hide task and restarts the
     * hide delay.
     */
    private void moveToLeft() {
        Log.e("====", "moveToLeft");
        isOnLeft = true;
        mParams.x = 0;
        windowManager.updateViewLayout(this, mParams);
        scheduleHide();
    }

    private void moveToRight() {
        Log.e("====", "moveToRight: ");
        isOnLeft = false;
        // Right edge is screen width minus ball width, e.g. 1080 - 120 = 960.
        mParams.x = DeviceInfo.getScreenWidth() - mParams.width;
        windowManager.updateViewLayout(this, mParams);
        scheduleHide();
    }

    /**
     * Runs on the UI thread from the hide task. It swaps in the half-hidden left image and shrinks
     * the window, while x stays 0 and y is unchanged.
     */
    private void hideToLeft() {
        Log.e("====", "hideToLeft: ");
        // 切换为向左隐藏的小尺寸图片
        this.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(),
                SdkUtils.getResourceId("iv_hide_left", "drawable")));

        // 贴左边缘，垂直位置保持原有不变
        mParams.x = 0;

        // 只更改大小
        mParams.width = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_hide_width", "dimen"));
        mParams.height = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_hide_height", "dimen"));

        // 无需改变其他参数（flags、type、format、gravity等保持最初设定）
        windowManager.updateViewLayout(this, mParams);
    }

    private void hideToRight() {
        Log.e("====", "hideToRight: ");
        //切换为向右隐藏的小尺寸图片
        this.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(),
                SdkUtils.getResourceId("iv_hide_right", "drawable")));

        // 只更改大小
        mParams.width = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_hide_width", "dimen"));
        mParams.height = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_hide_height", "dimen"));

        // 贴右边缘，垂直位置保持原有不变
        int screenWidth = DeviceInfo.getScreenWidth();
        // x is computed after the width changes because it depends on the new width. With a 1080
        // px screen and a 40 px hidden width, x becomes 1040.
        mParams.x = screenWidth - mParams.width;

        // 无需改变其他参数（flags、type、format、gravity等保持最初设定）
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Gives back the normal width and height after a hide or after the popup's pressed width. On
     * the left, x is already 0 and is kept. On the right, x is recomputed from the new width so
     * the ball stays flush with the edge.
     */
    private void restoreNormalSize() {
        mParams.width = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_normal_width", "dimen"));
        mParams.height = (int) SdkUtils.getDimension(
                SdkUtils.getResourceId("float_ball_normal_height", "dimen"));

        if (!isOnLeft) {// 恢复到右侧
            mParams.x = DeviceInfo.getScreenWidth() - mParams.width;
        }

        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * Tap handler called from onTouchEvent. canClick ignores further taps until the
     * click_again_delay_duration delay (milliseconds) ends. isExpanded is set first so that the
     * scheduleHide call which follows in ACTION_UP returns early and the ball is not shrunk while
     * the popup is open.
     */
    private void onClick() {
        if (canClick) {
            isExpanded = true;
            if (currentSide == sideLeft) {// 悬浮球在左边
                showPopup(SdkUtils.getResourceId(
                        "left_float_item", "layout"), Gravity.LEFT, ImageView.ScaleType.FIT_START);
            } else if (currentSide == sideRight) {// 悬浮球在右边
                showPopup(
                        SdkUtils.getResourceId("right_float_item", "layout"), Gravity.RIGHT, ImageView.ScaleType.FIT_END);
            }
            canClick = false;
            // postDelayed runs the re-enable on the UI thread, so canClick is only touched from
            // that thread.
            FloatBall.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canClick = true;// 延时结束后，可以再次点击展开收起
                }
            }, SdkUtils.getInteger(
                    SdkUtils.getResourceId("click_again_delay_duration", "integer")));// 再次点击前的延时
        }
    }

    /**
     * 重置悬浮球状态（可供外部调用）
     * 恢复到正常尺寸、默认位置
     */
    public void reset() {
        isExpanded = false;

        // 恢复到左侧
        isOnLeft = true;
        currentSide = sideLeft;

        // Brings the ball back after a menu row set it to GONE.
        this.setVisibility(VISIBLE);

        // 先恢复LayoutParams到公共状态
        applyLayoutParams();

        // 恢复为经典球状（默认大尺寸）
        this.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(),
                SdkUtils.getResourceId("iv_float_whale", "drawable")));

        // Order matters here. applyLayoutParams has put the size back to normal and x, y to 0, and
        // this update applies that. restoreNormalSize then keeps x at 0 because isOnLeft is now
        // true. scheduleHide starts a fresh hide delay, which also guarantees hideTimer is
        // non-null after construction.
        windowManager.updateViewLayout(this, mParams);

        restoreNormalSize();
        scheduleHide();
    }

    // 任务，隐藏球
    public void scheduleHide() {
        // Does nothing while the popup is open. Otherwise it cancels any pending timer so only the
        // latest delay counts. After hide_float_ball_delay milliseconds it shrinks the ball toward
        // the side held in isOnLeft.
        Log.e("====", "schedulerHideTimer");
        if (isExpanded) return;
        if (hideTimer != null) hideTimer.cancel();// 取消上一个隐藏定时器
        // Each Timer owns a background thread; cancel() on the previous one ends it.
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread, so the window update is posted to the
                // view's UI thread.
                FloatBall.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnLeft) {// mIsLocatedOnLeft为true,屏幕左边显示
                            Log.e("====", "mIsLocatedOnLeft = true," + "移动到左边区域");
                            hideToLeft();
                        } else {// 在屏幕右边显示
                            Log.e("====", "mIsLocatedOnLeft = false,"
                                    + "移动到右边区域");
                            hideToRight();
                        }
                    }
                });
            }
        }, SdkUtils.getInteger(
                SdkUtils.getResourceId("hide_float_ball_delay", "integer")));
    }

    @Override
    public void onClick(View view) {
        // Handles the popup's clicks. The whale icon only closes the menu; each other row hides
        // the ball, closes the menu and leaves for another screen.
        int id = view.getId();
        if (id == SdkUtils.getResourceId("iv_whale_2", "id")) {
            // dismiss() also fires dismissListener, so the restore and scheduleHide steps run
            // twice. The second scheduleHide cancels the first timer, which leaves one pending
            // hide.
            popupWindow.dismiss();
            isExpanded = false;
            restoreNormalSize();
            scheduleHide();
            if (currentSide == sideLeft) {
                isOnLeft = true;// 标识此球恢复到左侧
            } else if (currentSide == sideRight) {
                isOnLeft = false;// 标识此球恢复到右侧
            }
            isPopupBusy = false;
        } else if (id == SdkUtils.getResourceId("ll_gift", "id")) {
            // isPopupBusy drops a repeated tap on the rows. dismissListener and the whale branch
            // clear it.
            if (isPopupBusy) return;
            isPopupBusy = true;
            // The ball stays GONE until reset() sets it VISIBLE again.
            setVisibility(GONE);
            popupWindow.dismiss();
            // Tab 2 is the gift tab; the person row opens tab 1 and the customer row opens tab 3.
            openUserCenter(2);
        } else if (id == SdkUtils.getResourceId("ll_person", "id")) {
            if (isPopupBusy) return;
            isPopupBusy = true;
            setVisibility(GONE);
            popupWindow.dismiss();
            openUserCenter(1);
        } else if (id == SdkUtils.getResourceId("ll_customer", "id")) {
            if (isPopupBusy) return;
            isPopupBusy = true;
            setVisibility(GONE);
            popupWindow.dismiss();
            openUserCenter(3);
        } else if (id == SdkUtils.getResourceId("ll_fb", "id")) {
            if (isPopupBusy) return;
            isPopupBusy = true;
            setVisibility(GONE);
            popupWindow.dismiss();
            SdkUtils.openFacebookPage();
        }
    }

    private boolean isPopupBusy = false;

    /**
     * Runs on every popup dismissal. It shrinks the window back to normal size and restarts the
     * hide delay. It then syncs isOnLeft with the side the popup was opened for, which the hide
     * task reads.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            isExpanded = false;
            restoreNormalSize();
            scheduleHide();
            isPopupBusy = false;
            if (currentSide == sideLeft) {// 标识此球恢复到左侧
                isOnLeft = true;
            } else if (currentSide == sideRight) {// 标识此球恢复到右侧
                isOnLeft = false;
            }
        }
    };


    /**
     * 设置监听，触摸移动事件，使得可以手动移动悬浮球
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                // ACTION_DOWN remembers the start point for the tap test, shows the full-size ball
                // again and stops the pending hide. hideTimer already exists here because reset()
                // in the constructor created it.
                downX = (int) event.getRawX();// 按下时触点 所在屏幕位置 x
                downY = (int) event.getRawY();// 按下时触点 所在屏幕位置 y
                this.setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(),
                        SdkUtils.getResourceId("iv_float_whale", "drawable")));
                mParams.width = (int) SdkUtils.getDimension(
                        SdkUtils.getResourceId("float_ball_normal_width", "dimen"));
                mParams.height = (int) SdkUtils.getDimension(
                        SdkUtils.getResourceId("float_ball_normal_height", "dimen"));
                windowManager.updateViewLayout(this, mParams);
                hideTimer.cancel();// 取消隐藏定时器
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();// 不断获取当前触屏 所在屏幕位置 x
                moveY = (int) event.getRawY();// 不断获取当前触屏 所在屏幕位置 y

                // Centers the window on the finger. With a 120 px wide ball and a raw x of 500, x
                // becomes 440.
                mParams.x = moveX - mParams.width / 2;
                mParams.y = moveY - mParams.height / 2;

                // 动态移动
                windowManager.updateViewLayout(this, mParams);
                break;
            case MotionEvent.ACTION_UP:// 松开
                upX = (int) event.getRawX();// 抬起时触屏 所在屏幕位置 x
                upY = (int) event.getRawY();// 抬起时触屏 所在屏幕位置 y

                // A release within the touch slop of the down point on both axes counts as a tap.
                // onClick() reads currentSide as it was set by the previous release or by reset(),
                // before this release updates it.
                if (Math.abs(upX - downX) < ViewConfiguration.get(SdkUtils.getContext())
                        .getScaledTouchSlop() && Math.abs(upY - downY) < ViewConfiguration
                        .get(SdkUtils.getContext()).getScaledTouchSlop()) {
                    onClick();
                }

                // The ball snaps to the side that holds its center. On a 1080 px screen with x 600
                // and width 120, the center is 660, which is past 540, so it snaps right to x 960.
                int centerX = mParams.x + mParams.width / 2;// 当前悬浮球中心x
                Log.e("====", "mParams.x =" + mParams.x + ", mParams.width / 2"
                        + " = " + mParams.width / 2);
                Log.e("====", "屏幕宽度" + DeviceInfo.getScreenWidth());

                if (centerX > DeviceInfo.getScreenWidth() / 2) { // 靠右
                    currentSide = sideRight;
                    moveToRight();
                    Log.e("====", "moveToRight: OnTouchEvent centerX" + centerX);
                } else {
                    currentSide = sideLeft;
                    moveToLeft();
                    Log.e("====", "moveToLeft: OnTouchEvent centerX" + centerX);
                }
                break;
            default:
                break;
        }
        return true;// 此处必须返回true,否则Move和UP无法响应
    }
}
