/*
 * Asks the user to grant the right to draw over other apps, with a "do not remind again" checkbox.
 * Refusing finishes the hosting activity. Authorizing opens the system overlay-settings screen for
 * this package, but only when the right is not yet held. The checkbox state lives only in
 * noRemindAgain while the fragment exists, and it is written to SpUtils under a key from a string
 * resource when the fragment is destroyed. While the fragment is resumed, releases of the back key
 * at the root view are consumed.
 */
package com.belvenor.jqgamesdk.ball.request;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.utils.SdkUtils;
import com.belvenor.jqgamesdk.utils.SpUtils;

public class RequestPermissionFragment extends BaseFragment implements View.OnClickListener {
    private Button refuseBtn;
    private Button authorizedBtn;
    private ImageView noRemindIv;
    private LinearLayout noRemindLayout;

    /**
     * Reset to false in onActivityCreated, so each new view starts unchecked whatever was saved
     * before.
     */
    private boolean noRemindAgain = false;

    public static RequestPermissionFragment newInstance() {
        return new RequestPermissionFragment();
    }

    private void initViews(View view) {
        noRemindIv = view.findViewById(SdkUtils.getResourceId("no_remind_again_iv", "id"));
        refuseBtn = view.findViewById(SdkUtils.getResourceId("refuse_btn", "id"));
        authorizedBtn = view.findViewById(SdkUtils.getResourceId("authorized_btn", "id"));
        noRemindLayout = view.findViewById(SdkUtils.getResourceId("no_remind_again_ll", "id"));
        refuseBtn.setOnClickListener(this);
        authorizedBtn.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
    }

    /**
     * The flag and the icon are flipped together, so the image shown always matches the value that
     * will be saved.
     */
    private void toggleNoRemindAgain() {
        if (noRemindAgain) {
            noRemindAgain = false;
            noRemindIv.setImageResource(SdkUtils.getResourceId("iv_unselected", "drawable"));
        } else {
            noRemindAgain = true;
            noRemindIv.setImageResource(SdkUtils.getResourceId("iv_selected", "drawable"));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        // When the right is already granted, nothing happens and this screen stays open.
        if (!Settings.canDrawOverlays(SdkUtils.getContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + SdkUtils.getContext().getPackageName()));
            // Started from the activity, not the fragment, so the result with request code 100
            // goes to the activity's onActivityResult.
            getActivity().startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so noRemindIv is already bound when the icon is reset.
        noRemindAgain = false;
        noRemindIv.setImageResource(SdkUtils.getResourceId("iv_unselected", "drawable"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == SdkUtils.getResourceId("no_remind_again_ll", "id")) {
            toggleNoRemindAgain();
        } else if (id == SdkUtils.getResourceId("refuse_btn", "id")) {
            getActivity().finish();
        } else if (id == SdkUtils.getResourceId("authorized_btn", "id")) {
            requestOverlayPermission();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container supplies layout params without the
        // view being added to it.
        View view = inflater.inflate(SdkUtils.getResourceId("fragment_request_permission", "layout"), container, false);
        // Passing this compiles only because BaseFragment provides View.OnTouchListener, and
        // touches on the root go to that handler.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving in onDestroy stores the choice once, whichever way the fragment was closed,
        // including the refuse button that finishes the activity.
        SpUtils.getInstance().put(SdkUtils.getString(SdkUtils.getResourceId("key_no_remind_again", "string")), noRemindAgain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 禁止返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // Only ACTION_UP of back is consumed; the ACTION_DOWN event still returns false.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode)
                    return true;
                return false;
            }
        });
    }
}
