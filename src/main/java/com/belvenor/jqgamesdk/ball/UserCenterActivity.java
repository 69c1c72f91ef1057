/*
 * Shows a portrait screen with three tabs (account, gifts and customer service), whose fragments
 * go into the fl_usercenter container. The toolbar title and bottom bar follow the chosen tab.
 * onCreate builds the fragments, binds the views and selects the tab given by the position extra
 * that FloatBall sends, defaulting to 1. selectTab is the single path for a tab change: it shows
 * the fragment and toolbar, highlights one bottom item, resets the other two and sets the title.
 * Bottom bar clicks call it again, and the toolbar's left icon finishes the activity.
 */
package com.belvenor.jqgamesdk.ball;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenor.jqgamesdk.ball.customerservice.CsFragment;
import com.belvenor.jqgamesdk.ball.gift.GiftFragment;
import com.belvenor.jqgamesdk.ball.usercenter.UserCenterFragment;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.utils.ScreenUtils;
import com.belvenor.jqgamesdk.utils.FragmentUtil;
import com.belvenor.jqgamesdk.utils.SdkUtils;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout bottomLayout;
    LinearLayout accountBottomLayout, giftBottomLayout, csBottomLayout;//底部布局，可点击
    private RelativeLayout toolbar;//顶部toolbar，有返回按钮，和标题
    private ImageView toolbarLeftIcon; //返回按钮
    private TextView toolbarTitle; //标题
    private int currentTab = 1;

    Fragment userCenterFragment;
    Fragment giftFragment;
    Fragment csFragment;


    /**
     * Needs setContentView to have run first, or every lookup returns null. Only the three bottom
     * items and the back icon get click handlers.
     */
    private void bindViews() {
        bottomLayout = findViewById(SdkUtils.getResourceId("bottom", "id"));
        accountBottomLayout = findViewById(SdkUtils.getResourceId("account_bottom_ll", "id"));
        giftBottomLayout = findViewById(SdkUtils.getResourceId("gift_bottom_ll", "id"));
        csBottomLayout = findViewById(SdkUtils.getResourceId("cs_ll", "id"));
        toolbar = findViewById(SdkUtils.getResourceId("toolbar", "id"));

        toolbarLeftIcon = findViewById(SdkUtils.getResourceId("toolbar_left_iv", "id"));
        toolbarTitle = findViewById(SdkUtils.getResourceId("toolbar_tv", "id"));
        // 设置点击事件
        accountBottomLayout.setOnClickListener(this);
        giftBottomLayout.setOnClickListener(this);
        csBottomLayout.setOnClickListener(this);

        toolbarLeftIcon.setOnClickListener(this);
    }

    /**
     * 4 shows the toolbar and 5 hides it; any other value leaves it as it is. Every tab in
     * selectTab passes 4.
     */
    private void setToolbarVisibility(int type) {
        switch (type) {
            case 4:
                toolbar.setVisibility(View.VISIBLE);
                break;
            case 5:
                toolbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up views and drawables by resource name through SdkUtils, so the names must match the
     * layout and drawable names. The text takes the pressed color; setTabNormal does the same with
     * the normal color.
     */
    private void setTabSelected(String imageViewSelected, String drawableSelected, String textViewSelected) {
        ((ImageView) findViewById(SdkUtils.getResourceId(imageViewSelected, "id"))).setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(), SdkUtils.getResourceId(drawableSelected, "drawable")));
        ((TextView) findViewById(SdkUtils.getResourceId(textViewSelected, "id"))).setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("bottom_tv_item_textcolor_pressed", "color")));
    }

    private void createFragments() {
        userCenterFragment = new UserCenterFragment();
        giftFragment = new GiftFragment();
        csFragment = new CsFragment();
    }

    /**
     * 1 is account, 2 gift and 3 customer service. Any other value matches no case, so no fragment
     * is shown and no tab is highlighted.
     */
    private void selectTab(int type) {
        switch (type) {
            case 1:
                showUserCenter();
                setToolbarVisibility(4);
                setTabSelected("account_iv", "account_pressed", "account_bottom_tv");
                setTabNormal("gift_bottom_iv", "gift_normal", "gift_bottom_tv");
                setTabNormal("iv_cs", "cs_normal", "tv_cs");
                toolbarTitle.setText(SdkUtils.getString(
                        SdkUtils.getResourceId("toolbar_userCenter", "string")));
                break;
            case 2:
                showGift();
                setToolbarVisibility(4);
                setTabSelected("gift_bottom_iv", "gift_pressed", "gift_bottom_tv");
                setTabNormal("account_iv", "account_normal", "account_bottom_tv");

                setTabNormal("iv_cs", "cs_normal", "tv_cs");
                toolbarTitle.setText(SdkUtils.getString(
                        SdkUtils.getResourceId("gift_center", "string")));
                break;
            case 3:
                showCs();
                setToolbarVisibility(4);
                setTabSelected("iv_cs", "cs_pressed", "tv_cs");
                setTabNormal("account_iv", "account_normal", "account_bottom_tv");
                setTabNormal("gift_bottom_iv", "gift_normal", "gift_bottom_tv");
                toolbarTitle.setText(SdkUtils.getString(
                        SdkUtils.getResourceId("cs_center", "string")));
                break;
        }
    }

    private void setTabNormal(String imageViewNormal, String drawableNormal, String textViewNormal) {
        ((ImageView) findViewById(SdkUtils.getResourceId(imageViewNormal, "id"))).setImageDrawable(ContextCompat.getDrawable(SdkUtils.getContext(),
                SdkUtils.getResourceId(drawableNormal, "drawable")));
        ((TextView) findViewById(SdkUtils.getResourceId(textViewNormal, "id"))).setTextColor(SdkUtils.getColor(
                SdkUtils.getResourceId("bottom_tv_item_textcolor_normal", "color")));
    }

    /**
     * Recreates the fragment if onDestroy cleared it, then passes it and the fl_usercenter
     * container to FragmentUtil.showFragment. showGift and showCs follow the same pattern.
     */
    private void showUserCenter() {
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
        }
        FragmentUtil.showFragment(getSupportFragmentManager(), userCenterFragment,
                SdkUtils.getResourceId("fl_usercenter", "id"));
    }

    private void showGift() {
        if (giftFragment == null) {
            giftFragment = new GiftFragment();
        }
        FragmentUtil.showFragment(getSupportFragmentManager(),
                giftFragment, SdkUtils.getResourceId("fl_usercenter", "id"));
    }

    private void showCs() {
        if (csFragment == null) {
            csFragment = new CsFragment();
        }
        FragmentUtil.showFragment(getSupportFragmentManager(),
                csFragment, SdkUtils.getResourceId("fl_usercenter", "id"));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == SdkUtils.getResourceId("account_bottom_ll", "id")) {
            selectTab(1);
        } else if (id == SdkUtils.getResourceId("gift_bottom_ll", "id")) {
            selectTab(2);
        } else if (id == SdkUtils.getResourceId("cs_ll", "id")) {
            selectTab(3);
        } else if (id == SdkUtils.getResourceId("toolbar_left_iv", "id")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the orientation to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(SdkUtils.getResourceId("activity_user_center", "layout"));

        // The fragments and views must exist before selectTab, which uses the toolbar, its title
        // and the fragment fields.
        createFragments();
        bindViews();
        //获取点击的哪个按钮
        Intent intent = getIntent();
        // Matches the extra written by FloatBall.openUserCenter. When the extra is absent, 1 opens
        // the account tab.
        int position = intent.getIntExtra("position", 1);

        selectTab(position);

        ScreenUtils.setFullScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references, so a later show call would build a new fragment through its null
        // check.
        userCenterFragment = null;
        giftFragment = null;
        csFragment = null;
    }
}
