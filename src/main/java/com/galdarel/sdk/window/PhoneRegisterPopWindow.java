/*
 * Builds and shows a centred popup for signing up with a phone number, an SMS verification code
 * and a password, with every size taken from a 740 by 530 design grid multiplied by the screen
 * scale. The constructor loads the parallel country name and code lists from ConfigInfo, fills the
 * country ListView and calls showWindow, which builds the view tree once in initUI and shows it.
 * The code button goes through getVerifyCode's 60-second throttle to requestGetVerifyCode, and the
 * register button validates input before calling MarketAPI.registerPhone. Both requests report
 * back through onSuccess and onError, which clear the in-flight flags verifyCodeGet and
 * registerPhone and turn server codes into messages for mHandler. mHandler shows toasts and, on
 * success, saves the credentials and opens LoginPopWindow, while a second handler drives the
 * resend countdown on the code button.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.ColorUtil;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ProjectUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ShapeUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak lint is suppressed for the two anonymous Handler subclasses held in fields below,
 * which keep a reference to this object and its Activity.
 */
@SuppressLint("HandlerLeak")
public class PhoneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    /**
     * Multiplier from design units to pixels, read once from ScreenInfo; every size, margin and
     * text size in initUI is a design value times this.
     */
    private float scale;
    private PopupWindow mPopupWindow;

    /**
     * Design-unit size of the popup; with scale 1.5 the window is 1110 by 795 pixels.
     */
    private int designWidth = 740;
    private int designHeight = 530;
    private EditText editusername;
    /**
     * Holds the code of the chosen country; only dropdownCountrySelected writes it, and its text
     * is sent with both the verify-code and the register requests.
     */
    private EditText countryCode;
    private EditText editcountry; // 勾选国家的输入框
    private ArrayList<String> countrys; // 国家列表
    private ArrayList<String> countryCodes;
    private ListView listCountrys;

    private EditText editcode;
    private Button buttonGetCheckCode;
    private Button clearusername;
    private EditText editPwd;
    private EditText editpassword2;
    private Button button;

    private GMcenter gMcenter;
    private LoginListener mLoginListener;
    /**
     * True while a verify-code request is in flight; set after MarketAPI.verifyCodeGet2 is called
     * and cleared in onSuccess or onError for request id 10, so repeated taps cannot start a
     * second request.
     */
    private boolean verifyCodeGet;
    /**
     * Seconds left on the resend countdown shown on buttonGetCheckCode; set to 60 by countDown and
     * lowered by handler once per second.
     */
    private int currentSecond;
    /**
     * Time in whole seconds since the epoch of the last accepted code request; -1 means no request
     * yet or that the last one failed, which lets the next tap go through at once.
     */
    private long oldTime = -1;
    /**
     * True while a registration request is in flight; cleared in onSuccess or onError for request
     * id 15.
     */
    private boolean registerPhone;
    private ConfigInfo configInfo;
    /**
     * Container for the country drop-down; showCountryList places it below editcountry through
     * linearCountryListParams and hideCountryList hides it.
     */
    private LinearLayout linearCountryList;
    private RelativeLayout.LayoutParams linearCountryListParams;

    public PhoneRegisterPopWindow(Activity activity, LoginListener loginListener, ConfigInfo mConfigInfo) {
        mActivity = activity;
        this.configInfo = mConfigInfo;
        gMcenter = GMcenter.getInstance(mActivity);
        mLoginListener = loginListener;
        scale = ScreenInfo.getInstance().getScale(mActivity);
        editusername = new EditText(mActivity);
        editcountry = new EditText(mActivity);
        countryCode = new EditText(mActivity);
        countrys = new ArrayList<String>();
        countryCodes = new ArrayList<String>();

        listCountrys = new ListView(mActivity);
        editcode = new EditText(mActivity);
        buttonGetCheckCode = new Button(mActivity);
        clearusername = new Button(mActivity);
        editPwd = new EditText(mActivity);
        editpassword2 = new EditText(mActivity);
        button = new Button(mActivity);
        linearCountryList = new LinearLayout(mActivity);

        // The freshly created lists are replaced by ConfigInfo's; dropdownCountrySelected reads
        // the same index from both, so the two lists must stay the same length and in the same
        // order.
        countrys = ConfigInfo.getCountrys();
        countryCodes = ConfigInfo.getCountryCodes();
        // The adapter is set before the window is shown, so the list already holds the countries
        // when the view tree is built.
        loadData();
        showWindow();
    }

    private void showWindow() {
        // Nothing is shown for an Activity that is already finishing, because a window added to it
        // would have no live host.
        if (!mActivity.isFinishing()) {
            createPopWindow(new TextView(mActivity));
        }
    }

    private void createPopWindow(TextView anchor) {
        // The PopupWindow and its content are built only once; a later call to createPopWindow
        // reuses the same window and only reapplies the settings below.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(initUI(), (int) (scale * designWidth),
                    (int) (scale * designHeight));
        }
        // Focusable so the EditTexts can take keyboard input; outside touches do not dismiss it,
        // so the popup closes only through its own close, back or success paths.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // ADJUST_RESIZE lets the window shrink above the soft keyboard so the input rows stay
        // reachable.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The animation style is looked up by resource name at run time through MResource rather
        // than through a generated R constant.
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Shown centred with no offset; the anchor view is only passed for its window, the
        // position comes from Gravity.CENTER.
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private View initUI() {
        // The background frame takes two callbacks: closewindow only dismisses, while
        // backbuttonclick also hands control to gMcenter.checkLogin, the same path as the
        // back-to-login text further down.
        BasePopBackground backgroundLayout = new BasePopBackground(mActivity, scale, true, false, true,
                new PopWindowInterface() {

                    @Override
                    public void closewindow() {
                        mPopupWindow.dismiss();
                    }


                    @Override
                    public void backbuttonclick() {
                        mPopupWindow.dismiss();
                        gMcenter.checkLogin();
                    }
                });
        // The frame is 580 design units tall, which is more than the 530-unit popup and the
        // 530-unit body container that holds it.
        backgroundLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (580 * scale)));

        int padding = (int) (5 * scale);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout title = new LinearLayout(mActivity);
        title.setLayoutParams(relativeParams);
        title.setOrientation(LinearLayout.HORIZONTAL);
        // The margin is set on the same params object already given to title, so it still takes
        // effect at the next layout pass.
        relativeParams.topMargin = (int) (20 * scale);
        title.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.WHITE);
        textView.setText("手机注册");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        title.addView(textView);

        ImageView line = new ImageView(mActivity);
        // The divider spans the full 740-unit design width and is 1 unit tall, 82 units from the
        // top, between the title at 20 and the body at 104.
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams((int) (740 * scale),
                                                                                       (int) (1 * scale));
        lineLayoutParams.topMargin = (int) (82 * scale);

        line.setLayoutParams(lineLayoutParams);
        line.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_title_line"));
        backgroundLayout.addView(line);

        RelativeLayout bodyRelativeLayout = new RelativeLayout(mActivity);
        bodyRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (designWidth * scale),
                                                                           (int) (designHeight * scale)));

        RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The body starts 104 units down, just below the divider line.
        bodyLayoutParams.topMargin = (int) (104 * scale);

        LinearLayout body = new LinearLayout(mActivity);
        body.setLayoutParams(bodyLayoutParams);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);

        // Every input row is 680 by 72 design units; with scale 1 that is 680 by 72 pixels.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                (int) (680 * scale), (int) (72 * scale));

        LinearLayout usernameRow = new LinearLayout(mActivity);
        usernameRow.setLayoutParams(bodyParams);
        usernameRow.setOrientation(LinearLayout.HORIZONTAL);



        LinearLayout.LayoutParams usernameLayoutParams = new LinearLayout.LayoutParams(
                (int) (448 * scale), (int) (72 * scale));
        usernameLayoutParams.bottomMargin = 0;
        usernameLayoutParams.topMargin = 0;
        usernameLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // These params are shared by all three clear buttons; the left and right margins are raw
        // pixels of 10, not multiplied by scale.
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(
                (int) (30 * scale), (int) (30 * scale));
        clearParams.bottomMargin = 0;
        clearParams.topMargin = 0;
        clearParams.rightMargin = 10;
        clearParams.leftMargin = 10;
        clearParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        // The clear button starts invisible (see generateButton) and only the watcher below shows
        // it once the phone field has text.
        final Button clearUserNameBtn = generateButton(clearParams, new OnClickListener() {
            @Override
            public void onClick(View v) {
                editusername.setText("");
            }
        });


        LinearLayout usernameLayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams usernameRowLayoutParams = new LinearLayout.LayoutParams(
                (int) (448 * scale), (int) (72 * scale));
        usernameRowLayoutParams.leftMargin = (int) (10 * scale);
        usernameLayout.setLayoutParams(usernameRowLayoutParams);
        usernameLayout.setGravity(Gravity.CENTER_VERTICAL);
        usernameLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Only digits, and the length filter stops input at 11 characters.
        editusername.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入框内容的样式为数字
        editusername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editusername.setBackground(null);
        editusername.setLayoutParams(usernameLayoutParams);
        editusername.setHint("手机号");
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editusername.setSingleLine(true);
        editusername.setPadding((int) (5 * scale), 0, 0, 0);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        editusername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field becomes empty the hint text is set again.
                if (s.length() <= 0) {
                    editusername.setHint("手机号");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // GONE on empty also frees the button's width in the row, unlike the code field's
                // watcher, which uses INVISIBLE.
                if (s.length() <= 0) {
                    clearUserNameBtn.setVisibility(View.GONE);
                } else {
                    clearUserNameBtn.setVisibility(View.VISIBLE);
                }
            }
        });



        LinearLayout.LayoutParams usernameTitleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView usernameTitleImageView = new ImageView(mActivity);
        usernameTitleImageView.setImageResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_phone"));
        usernameTitleImageView.setLayoutParams(usernameTitleLayoutParams);
        usernameLayout.addView(usernameTitleImageView);

        usernameLayout.addView(editusername);
        usernameLayout.addView(clearUserNameBtn);
        usernameRow.addView(usernameLayout);

        // A new params object per row, so later changes to one row's margins or gravity do not
        // reach the earlier rows.
        bodyParams = new LinearLayout.LayoutParams((int) (680 * scale),
                                                   (int) (72 * scale));
        LinearLayout msgRow = new LinearLayout(mActivity);
        msgRow.setLayoutParams(bodyParams);
        msgRow.setOrientation(LinearLayout.HORIZONTAL);
        msgRow.setPadding(0, 0, 0, 0);
        msgRow.setGravity(Gravity.CENTER);

        LinearLayout checkCode = new LinearLayout(mActivity);
        LinearLayout.LayoutParams checkCodeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (72 * scale));
        // Weight 1 lets the code field container take whatever width is left after the icon, the
        // clear button and the get-code button.
        checkCodeParams.weight = 1;
        checkCodeParams.gravity = Gravity.CENTER;
        checkCode.setLayoutParams(checkCodeParams);
        checkCode.setOrientation(LinearLayout.HORIZONTAL);
        checkCode.setGravity(Gravity.CENTER);

        final Button clearCodeBtn = generateButton(clearParams, new OnClickListener() {
            @Override
            public void onClick(View v) {
                editcode.setText("");
            }
        });


        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLayoutParams.bottomMargin = 0;
        codeLayoutParams.topMargin = 0;
        codeLayoutParams.gravity = Gravity.CENTER;
        // Digits only and at most 6 characters; register rejects fewer than 6, so a valid code is
        // exactly 6 digits.
        editcode.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入框内容的样式为数字
        editcode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editcode.setLayoutParams(codeLayoutParams);
        editcode.setSingleLine(true);
        editcode.setHint("短信验证码");
        editcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editcode.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editcode.setPadding((int) (8 * scale), 0, 0, 0);
        editcode.setSingleLine(true);
        editcode.setGravity(Gravity.CENTER_VERTICAL);
        editcode.setBackground(null);
        editcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    editcode.setHint("短信验证码");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the clear button's width, so the get-code button to its right
                // does not shift as the field fills and empties.
                if (s.length() <= 0) {
                    clearCodeBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearCodeBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        checkCode.addView(editcode);

        LinearLayout.LayoutParams CodeTitleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        CodeTitleLayoutParams.leftMargin = (int) (8 * scale);
        ImageView checkCodeTitleImageView = new ImageView(mActivity);
        checkCodeTitleImageView.setImageResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_message"));
        checkCodeTitleImageView.setLayoutParams(CodeTitleLayoutParams);

        msgRow.addView(checkCodeTitleImageView);
        msgRow.addView(checkCode);
        msgRow.addView(clearCodeBtn);



        // The variable is reused for the get-code button's own 155 by 49 params; the container
        // above keeps the object it was given.
        checkCodeParams = new LinearLayout.LayoutParams((int) (155 * scale),
                                                        (int) (49 * scale));
        checkCodeParams.rightMargin = (int) (20 * scale);
        buttonGetCheckCode.setLayoutParams(checkCodeParams);
        buttonGetCheckCode.setText("获取验证码");
        buttonGetCheckCode.setTextColor(ColorUtil.buildBlue());
        buttonGetCheckCode.setPadding(0, 0, 0, 0);
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                       26 * scale);

        // Blue border on white; countDown swaps this for a grey shape and handler restores the
        // blue one when the countdown ends.
        buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildBlue(), ColorUtil.buildWhite(), 6));
        buttonGetCheckCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only goes through getVerifyCode; whether a request is actually sent
                // depends on the phone check and the 60-second throttle there.
                getVerifyCode();
            }
        });
        msgRow.addView(buttonGetCheckCode);

        bodyParams = new LinearLayout.LayoutParams((int) (680 * scale),
                                                   (int) (72 * scale));
        bodyParams.bottomMargin = 0;
        bodyParams.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout passwordRow = new LinearLayout(mActivity);
        passwordRow.setLayoutParams(bodyParams);
        passwordRow.setOrientation(LinearLayout.HORIZONTAL);
        passwordRow.setGravity(Gravity.CENTER_VERTICAL);


        final Button clearPwdBtn = generateButton(clearParams, new OnClickListener() {
            @Override
            public void onClick(View v) {
                editPwd.setText("");
            }
        });

        LinearLayout.LayoutParams passowrdLayoutParams = new LinearLayout.LayoutParams(
                (int) (480 * scale), (int) (72 * scale));

        passowrdLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The filter caps input at 20 characters; the lower bound of 6 in the hint is only
        // enforced later by ToolsUtil.checkPassword in register.
        editPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editPwd.setLayoutParams(passowrdLayoutParams);
        editPwd.setHint("密码（6~20位数字/字母）");
        editPwd.setSingleLine(true);
        editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editPwd.setPadding((int) (8 * scale), 0, 0, 0);
        editPwd.setSingleLine(true);
        editPwd.setBackground(null);
        // The password starts masked; the eye icon below switches between this masking method and
        // null.
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editPwd.setGravity(Gravity.CENTER_VERTICAL);
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    editPwd.setHint("密码（6~20位数字/字母）");

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As for the phone field, GONE on empty frees the clear button's space in the row.
                if (s.length() <= 0) {
                    clearPwdBtn.setVisibility(View.GONE);
                } else {
                    clearPwdBtn.setVisibility(View.VISIBLE);
                }
            }
        });




        LinearLayout.LayoutParams pwdTitleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pwdTitleLayoutParams.leftMargin = (int) (8 * scale);
        ImageView passwordTitleImageView = new ImageView(mActivity);
        passwordTitleImageView.setImageResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_password"));
        passwordTitleImageView.setLayoutParams(pwdTitleLayoutParams);

        passwordRow.addView(passwordTitleImageView);
        passwordRow.addView(editPwd);
        passwordRow.addView(clearPwdBtn);

        LinearLayout.LayoutParams seeImageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        seeImageParams.leftMargin = (int) (8 * scale);
        ImageView passwordSeeImageView = new ImageView(mActivity);
        passwordSeeImageView.setImageResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_see"));
        passwordSeeImageView.setLayoutParams(seeImageParams);
        passwordSeeImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换密码明文/密文显示
                if (editPwd.getTransformationMethod() == null) {
                    editPwd.setTransformationMethod(PasswordTransformationMethod
                                                            .getInstance());
                } else {
                    editPwd.setTransformationMethod(null);
                }
            }
        });
        passwordRow.addView(passwordSeeImageView);



        // The three rows are stacked in one white card with rounded corners and a divider line
        // between each pair.
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout rowLayout = new LinearLayout(mActivity);
        rowLayout.setLayoutParams(row);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setBackground(ShapeUtil.buildShapeSolid(Color.parseColor("#ffffff"), 8));
        rowLayout.addView(usernameRow);
        rowLayout.addView(ShapeUtil.buildLineView(mActivity));

        rowLayout.addView(msgRow);
        rowLayout.addView(ShapeUtil.buildLineView(mActivity));
        rowLayout.addView(passwordRow);

        LinearLayout.LayoutParams registerButtonParams = new LinearLayout.LayoutParams(
                (int) (680 * scale), (int) (78 * scale));
        registerButtonParams.topMargin = (int) (30 * scale);
        button.setLayoutParams(registerButtonParams);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * scale);
        button.setTextColor(Color.WHITE);
        button.setText("注册");
        button.setBackground(ShapeUtil.buildShapeSolid(ColorUtil.buildYellow(), 8));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before validation, so leading or trailing spaces do not count
                // against the length checks.
                register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(),
                         editcode.getText().toString().trim());
            }
        });

        body.addView(rowLayout);

        body.addView(button);

        LinearLayout.LayoutParams aboveMsgLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        aboveMsgLayoutParams.leftMargin = (int) (20 * scale);
        aboveMsgLayoutParams.rightMargin = (int) (20 * scale);
        LinearLayout aboveMsg = new LinearLayout(mActivity);
        aboveMsg.setGravity(Gravity.CENTER_VERTICAL);
        aboveMsg.setLayoutParams(aboveMsgLayoutParams);
        aboveMsg.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams backImageParams = new LinearLayout.LayoutParams(
                (int) (40 * scale), (int) (40 * scale));

        ImageView backImageView = new ImageView(mActivity);
        backImageView.setImageResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_bottom_back"));
        backImageView.setLayoutParams(backImageParams);
        aboveMsg.addView(backImageView);

        TextView backToLoginText = new TextView(mActivity);
        backToLoginText.setLayoutParams(layoutParams);
        backToLoginText.setTextColor(ColorUtil.buildWhite());
        backToLoginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        backToLoginText.setText("返回登录");
        backToLoginText.setPadding(padding, padding, padding, padding);
        // Same effect as the frame's back button: dismiss, then return to the login flow through
        // gMcenter.checkLogin.
        backToLoginText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });
        aboveMsg.addView(backToLoginText);

        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on the empty view pushes the agreement text and terms link to the right end of
        // the row.
        spacerParams.weight = 1;

        View emptyView = new View(mActivity);
        emptyView.setLayoutParams(spacerParams);
        aboveMsg.addView(emptyView);

        TextView agreeText = new TextView(mActivity);

        agreeText.setLayoutParams(layoutParams);
        agreeText.setTextColor(ColorUtil.buildWhite());
        agreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        agreeText.setText("注册即同意");
        agreeText.setPadding(padding, padding, padding, padding);
        aboveMsg.addView(agreeText);

        TextView serviceTerm = new TextView(mActivity);
        serviceTerm.setLayoutParams(layoutParams);
        serviceTerm.setTextColor(ColorUtil.buildBlue());
        serviceTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        serviceTerm.setText("《服务条款》");
        serviceTerm.setPadding(padding, padding, padding, padding);
        serviceTerm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms link only calls ProjectUtil.showServiceTerm; it does not change any
                // state of this popup.
                ProjectUtil.showServiceTerm(mActivity);
            }
        });
        aboveMsg.addView(serviceTerm);

        body.addView(aboveMsg);

        backgroundLayout.addView(title);
        backgroundLayout.addView(body);
        bodyRelativeLayout.addView(backgroundLayout);
        // The returned container has the same 740 by 530 design size as the PopupWindow built
        // around it in createPopWindow.
        return bodyRelativeLayout;
    }

    /**
     * Builds one clear-field button with the shared clear drawable; it starts INVISIBLE, and the
     * caller's TextWatcher switches its visibility as the field empties and fills.
     */
    public Button generateButton(LinearLayout.LayoutParams params, View.OnClickListener onClickListener) {
        Button btn = new Button(mActivity);
        btn.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_clear"));
        btn.setLayoutParams(params);
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(onClickListener);
        return btn;
    }

    /**
     * Throttles code requests to one per 60 seconds, timed in whole seconds. Example: a first tap
     * at 1000 sets oldTime to 1000 and sends; a tap at 1030 gives a delta of 30 and only shows the
     * wait toast; a tap at 1061 gives 61 and sends again. A failed reply resets oldTime to -1, so
     * the next tap sends at once.
     */
    private void getVerifyCode() {
        if (!ToolsUtil.checkPhoneAndEmail(editusername.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
        } else {
            long currentTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = currentTime;
                requestGetVerifyCode();
            } else {
                // The clock is read a second time here instead of reusing currentTime; both are
                // whole seconds.
                long delta = System.currentTimeMillis() / 1000 - oldTime;
                if (delta < 60) {
                    ToastUtil.showShortToast(mActivity, "请在60秒后重新发送");
                } else {
                    oldTime = currentTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    /**
     * Starts the 60-second resend countdown: the button is disabled, turned grey and labelled with
     * the seconds left, and the first tick is posted one second ahead. It runs whether or not the
     * request later succeeds.
     */
    private void countDown() {
        currentSecond = 60;
        buttonGetCheckCode.setEnabled(false);
        buttonGetCheckCode.setText("重新发送" + "(" + currentSecond + ")");
        buttonGetCheckCode.setTextColor(ColorUtil.buildGrey());
        buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildGrey(), ColorUtil.buildWhite(), 6));
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Countdown ticker bound to the Looper of the thread that creates this object. Trace:
     * countDown shows 60, each tick lowers and reposts, so the label runs 59 down to 1; the tick
     * that finds 1 re-enables the button and restores the blue label and border, about 60 seconds
     * after the start.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (currentSecond > 1) {
                        currentSecond -= 1;
                        buttonGetCheckCode.setText("重新发送" + "(" + currentSecond + ")");
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        // Any pending tick is removed before the button is reset, so no further
                        // countdown message is left queued.
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                        buttonGetCheckCode.setEnabled(true);
                        buttonGetCheckCode.setText("获取验证码");
                        buttonGetCheckCode.setTextColor(ColorUtil.buildBlue());
                        buttonGetCheckCode.setBackground(ShapeUtil.buildShape(2, ColorUtil.buildBlue(),
                                                                              ColorUtil.buildWhite(), 6));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends the code request only when none is in flight; the countdown starts first, then the
     * spinner, then the call. The JSON built by Utils.getCheckCodeJsonInfo carries the raw phone
     * text twice plus the chosen country code, is passed through Utils.toEncode and then
     * URL-encoded before MarketAPI.verifyCodeGet2 sends it.
     */
    private void requestGetVerifyCode() {
        if (!verifyCodeGet) {
            countDown();
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.verifyCodeGet2(
                    mActivity,
                    this,
                    java.net.URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity,
                                                                                         editusername.getText()
                                                                                                 .toString(),
                                                                                         editusername.getText()
                                                                                                 .toString(), "3",
                                                                                         countryCode.getText()
                                                                                                 .toString()))));
            // The flag is set after the call and cleared only in onSuccess or onError for request
            // id 10.
            verifyCodeGet = true;
        }
    }

    /**
     * Hands a tip to mHandler as the message object, so the toast is shown on mHandler's thread;
     * the what values used here are 2001 and 2002.
     */
    protected void showToastTips(int what, String tips) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = tips;
        mHandler.sendMessage(msg);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone format, password rule, code
     * length under 6, then the country code text. Only after all pass, and only when no
     * registration is in flight, is the request sent.
     */
    private void register(final String username, final String password, final String checkCode) {
        if (!ToolsUtil.checkPhoneAndEmail(username)) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, "密码长度为6-20位,不含非法字符");
        } else if (checkCode.length() < 6) {
            ToastUtil.showShortToast(mActivity, "验证码不能为空或少于6位数");
        } else if (countryCode.getText().toString() == null || countryCode.getText().toString() == "") {
            ToastUtil.showShortToast(mActivity, "请选择手机号码所在国家");
        } else {
            if (!registerPhone) {
                ProgressDialogUtil.startLoad(mActivity, "");
                // The request carries the field texts as they stand, plus configInfo, through the
                // same build, encode and URL-encode chain as the code request.
                MarketAPI.registerPhone(
                        mActivity,
                        this,
                        java.net.URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo("reg_phone", mActivity,
                                                                                         editusername.getText().toString(),
                                                                                         editPwd.getText().toString(),
                                                                                         editcode.getText().toString(),
                                                                                         countryCode.getText().toString(),
                                                                                         configInfo))));
                // Cleared only in onSuccess or onError for request id 15, so taps while the
                // request runs do nothing.
                registerPhone = true;
            }
        }
    }

    /**
     * Reads the server's integer code and maps it to an mHandler message. If the reply is not JSON
     * or has no code, type stays 233, which matches no case, so nothing is shown. Mapping: 1
     * becomes 0 (success), -3 and -1 both become 1, and -1111 and -1112 pass through unchanged.
     */
    private void getResultCode(String content) {
        int type = 233;
        try {
            JSONObject jsobj = new JSONObject(content);
            type = jsobj.getInt("code");
            // getString throws when sessionid is missing, but type was already assigned on the
            // line before, so the code is still dispatched below.
            jsobj.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        switch (type) {
            case -3:
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -1112:
                msg.what = -1112;
                mHandler.sendMessage(msg);
                break;
            case 1:
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
            case -1:
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -1111:
                msg.what = -1111;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Main UI message sink, created at field initialisation before the constructor body runs, so
     * it exists before any request can reply. It shows the toasts for registration results and
     * tips and handles country selection.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the 2001 and 2002 messages carry a String; for the others obj is null and tips
            // is unused.
            String tips = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    ToastUtil.showShortToast(mActivity, "手机号码已经绑定账号,请直接使用手机号码登录");
                    break;
                case -1112:
                    ToastUtil.showShortToast(mActivity, "该手机号码已经绑定其他账号");
                    break;
                case -1111:
                    ToastUtil.showShortToast(mActivity, "验证码有误");
                    break;
                case 0:
                    ToastUtil.showShortToast(mActivity, "注册成功");
                    // On success the popup closes, the phone number and password are saved under
                    // keys u and p in the private preferences file abc with a synchronous commit,
                    // and a LoginPopWindow is opened with the same credentials and the original
                    // login listener.
                    mPopupWindow.dismiss();
                    SharedPreferences sp = mActivity.getSharedPreferences("abc", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("u", editusername.getText().toString());
                    ed.putString("p", editPwd.getText().toString());
                    ed.commit();
                    new LoginPopWindow(mActivity,
                                       true,
                                       editusername.getText().toString(),
                                       editPwd.getText().toString(),
                                       mLoginListener,
                                       configInfo);
                    break;
                case 2018:
                    // Expects msg.obj to be a decimal index string into the country lists, for
                    // example "2" for the third entry.
                    dropdownCountrySelected(msg.obj.toString());
                    break;
                case 2001:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
            }
        }
    };





    @Override
    public void onSuccess(int requestId, Object result) {
        switch (requestId) {
            case 15:
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                if (result != null && result.toString().length() > 0) {
                    String resultMsg = result.toString();
                    try {
                        // The raw reply is passed through Utils.jsonDecoder before any JSON
                        // parsing; a failure in either step is only printed for the registration
                        // reply.
                        String dstr = Utils.jsonDecoder(resultMsg);
                        getResultCode(dstr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 10:
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                if (result != null && result.toString().length() > 0) {
                    String resultMsg = result.toString();
                    try {
                        String dstr = Utils.jsonDecoder(resultMsg);
                        if (dstr != null) {
                            JSONObject json = new JSONObject(dstr);
                            int code = json.getInt("code");
                            if (code == 1) {
                                showToastTips(2001, "验证码已发送到"+ editusername.getText().toString());
                            } else if (code == -1) {
                                // On any failure of the code request oldTime goes back to -1, so
                                // the next tap is not throttled, though the button stays disabled
                                // until the countdown started in requestGetVerifyCode ends.
                                oldTime = -1;
                                showToastTips(2002, "该手机号码已经绑定其他账号");
                            } else {
                                oldTime = -1;
                                showToastTips(2002, "验证码发送失败");
                            }
                        } else {
                            oldTime = -1;
                            showToastTips(2002, "验证码发送失败");
                        }
                    } catch (Exception e) {
                        oldTime = -1;
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestId, int errorcode) {
        switch (requestId) {
            case 10:
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                break;
            case 15:
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                break;
            default:
                break;
        }
    }


    /**
     * Places the country list just below the country field, overlapping it by 8 design units.
     * Example with scale 1: field at window y 200 with height 60 gives a top margin of 252; the
     * left margin is the field's x.
     */
    private void showCountryList() {
        int location[] = new int[2];
        editcountry.getLocationInWindow(location);
        Utils.E("location" + location.toString() + "00" + location[0]);
        // getLocationInWindow filled both entries; only the y value is moved down by the field's
        // height minus 8 units.
        location[1] = location[1] + editcountry.getHeight() - (int) (8 * scale);
        linearCountryListParams.leftMargin = location[0];
        linearCountryListParams.topMargin = location[1];
        linearCountryList.setVisibility(View.VISIBLE);
    }

    private void hideCountryList() {
        // Only a visible list is switched to GONE; a list already gone is left as it is.
        if (linearCountryList.getVisibility() == View.VISIBLE) {
            linearCountryList.setVisibility(View.GONE);
        }
    }

    /**
     * The same parsed index picks the country name and its code, so both lists must hold matching
     * entries at that position.
     */
    private void dropdownCountrySelected(String select) {
        editcountry.setText(countrys.get(Integer.parseInt(select)));
        countryCode.setText(countryCodes.get(Integer.parseInt(select)));
        hideCountryList();
    }

    /**
     * The adapter is only set when ConfigInfo supplied at least one country; 36 design units times
     * scale is passed to CountryListArrayAdapter along with the names.
     */
    private void loadData() {
        if (countrys != null && countrys.size() > 0) {
            listCountrys.setAdapter(new CountryListArrayAdapter(mActivity, 36 * scale, countrys));
        }
    }

}
