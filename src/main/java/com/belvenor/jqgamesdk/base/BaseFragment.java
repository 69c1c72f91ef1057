/*
 * Provides a base support Fragment that wires an optional back button to pop the back stack and
 * fills an optional customer-service phone text from SdkConfig.linkTel. It also offers show and
 * hide helpers and an onKeyboardHidden hook for subclasses. While the fragment is resumed it
 * listens to global layout passes and compares the bottom of the visible window frame between
 * passes. When that bottom moves down, it calls the hook. onAttach stores the host Activity for
 * subclasses.
 */
package com.belvenor.jqgamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.jqgamesdk.config.SdkConfig;
import com.belvenor.jqgamesdk.utils.FragmentUtil;
import com.belvenor.jqgamesdk.utils.SdkUtils;

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bottom of the visible frame from the previous layout pass; it stays 0 until the first pass,
     * so that first pass can never fire the hook.
     */
    private int lastLayoutBottom = 0;
    private int currentLayoutBottom = 0;

    protected Activity activity;
    protected Handler handler = new Handler();

    public ImageView backButton;
    public TextView customerServicePhoneView;


    public void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Only acts when the fragment is currently hidden; hide, by contrast, always delegates to
     * FragmentUtil.
     */
    public void show() {
        if (isHidden()) {
            FragmentUtil.show(getFragmentManager(), this);
        }
    }
    public void hide() {
        FragmentUtil.hide(getFragmentManager(), this);
    }

    /**
     * Empty by default; onGlobalLayout calls it when the visible frame's bottom grows, and
     * subclasses override it to react.
     */
    protected void onKeyboardHidden() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up by resource name, so a layout that lacks them yields null,
        // which is why each use below is null-checked.
        backButton = (ImageView) getView().findViewById(SdkUtils.getResourceId("back_iv", "id"));
        customerServicePhoneView = (TextView) getView().findViewById(SdkUtils.getResourceId("customer_service_phone_tv", "id"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        if (customerServicePhoneView != null) {
            // An empty or null number blanks the text; otherwise the customer_service_phone string
            // resource is formatted with the number.
            if (TextUtils.isEmpty(SdkConfig.linkTel)) {
                customerServicePhoneView.setText("");
            } else {
                String format = SdkUtils.formatString(SdkUtils.getResourceId("customer_service_phone", "string"), SdkConfig.linkTel);
                customerServicePhoneView.setText(format);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always hosted by an Activity; any other Context would
        // throw here.
        activity = (Activity) context;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        // Example: keyboard open gives bottom 1100 and closing it gives 1920; 1920 >= 1100 and
        // 1920 > 1100, so the hook fires. An unchanged bottom passes the outer check but not the
        // inner one.
        getView().getWindowVisibleDisplayFrame(rect);
        currentLayoutBottom = rect.bottom;
        // 可见区域底部下移（键盘收起）时触发回调
        if (lastLayoutBottom != 0 && currentLayoutBottom >= lastLayoutBottom) {
            if (currentLayoutBottom > lastLayoutBottom) {
                onKeyboardHidden();
            }
        }

        lastLayoutBottom = currentLayoutBottom;
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older devices use
        // the older method name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so layout passes are observed only while the
        // fragment is resumed.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on whatever view this listener is set on, so nothing
        // beneath it receives the event.
        return true;
    }
}
