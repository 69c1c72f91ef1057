/*
 * Shows a centred popup form where the current session can be bound to a username and password,
 * and handles the server's reply. The constructor creates the reused views and reads the screen
 * scale, then builds and shows the popup; createMyUi lays the views out and wires their listeners.
 * A click on the bind button validates the inputs in register, sends a single encoded request
 * through MarketAPI, and this object receives the reply in onSuccess or onError. Results go
 * through mHandler, which shows a toast and, on success, dismisses the popup after the login state
 * has been saved to preferences and GMcenter.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.base.info.GameInfo;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.OnLoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.ui.TipToast;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountPopWindow implements PopWindowInterface,ApiAsyncTask.ApiRequestListener,PopupWindow.OnDismissListener {
	private PopupWindow mPopupWindow;
    private Activity mActivity;
    private GMcenter gMcenter;
    private EditText editusername;
    private EditText editpassword1;
    private EditText editpassword2;
    private TextView currentuserUUID;
    private Button button;
    /**
     * Multiplier for every pixel size and margin in the layout, read from ScreenInfo before the
     * popup is built.
     */
    private float scale;
    private GameInfo gameInfo;
    private PopupWindow.OnDismissListener onDismissListener=null;
    /**
     * Selects which panel createMyUi shows: true shows the account panel with a different title,
     * false hides it and shows only the form. The constructor sets it to false.
     */
    private boolean mIsThirdAccount = false;
    private OnLoginListener loginListener;
    private TextView textTitle;
    private LinearLayout linearEditText;
    private Button boundButton;
    private LinearLayout linearShowThirdBound;
    /**
     * Popup size in design units, scaled at creation; with scale 1.5 the window is 915 by 825
     * pixels.
     */
    private int designWidth = 610;
    private int designHeight = 550;
    /**
     * Credentials from the last submitted request, kept so that onSuccess can store the same
     * values after the server accepts them.
     */
    private String userName;
    private String passWord;
    /**
     * True while a bind request is in flight, so repeated clicks send nothing until onSuccess or
     * onError for action 9 clears it.
     */
    private boolean accountThirdBind;
    /**
     * The view fields must be created before showWindow, because createMyUi configures and
     * attaches those same instances. The scale must be read before the popup is sized from it.
     */
    public BindAccountPopWindow(Activity activity) {
        this.mActivity = activity;
        gMcenter = GMcenter.getInstance(mActivity);
        mIsThirdAccount = false;
        editusername = new EditText(mActivity);
        editpassword1 = new EditText(mActivity);
        editpassword2 = new EditText(mActivity);
        button = new Button(mActivity);
        boundButton = new Button(mActivity);
        textTitle = new TextView(mActivity);
        currentuserUUID = new TextView(mActivity);
        linearEditText = new LinearLayout(mActivity);
        linearShowThirdBound = new LinearLayout(mActivity);
        ScreenInfo.getInstance();
        scale = ScreenInfo.getScale(mActivity);
        showWindow();
        iniData();
    }

    private void iniData() {

    }

	private void showWindow() {
		// The popup is built only while the activity is not finishing; otherwise no window is
		// created.
		if (mActivity instanceof Activity && !mActivity.isFinishing()) {
			createPopWindow(new TextView(mActivity));
		}
	}


    public void createPopWindow(View rootView) {
        // The PopupWindow and its content are built only once, and later calls reuse them. The
        // settings below are applied again on each call.
        if(mPopupWindow == null) {
            mPopupWindow = new PopupWindow(createMyUi(),
                    (int)(designWidth * scale),
                    (int)(designHeight * scale));
        }
        // Focusable lets the EditTexts receive the soft keyboard, and SOFT_INPUT_ADJUST_RESIZE
        // shrinks the window so the fields stay visible above it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
        // Every dismissal, whether from the close callbacks or after a successful bind, runs
        // onDismiss on this object.
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    public View createMyUi() {
        BasePopBackground basePopupWindow;
        // The background container receives the title, the form and the account panel. Each is
        // placed by its own top margin: 45, 115 and 225 design units.
        basePopupWindow = new BasePopBackground(mActivity,scale,
                true ,
                false,
                true,
                this);
        basePopupWindow.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams paramsTitle =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearTitle=new LinearLayout(mActivity);
        linearTitle.setLayoutParams(paramsTitle);
        linearTitle.setOrientation(LinearLayout.HORIZONTAL);
        // The margin is set after setLayoutParams. This still takes effect because the view holds
        // this same params object and reads it when it is laid out.
        paramsTitle.topMargin=(int)(45*scale);
        linearTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        textTitle.setTextColor(Color.WHITE);
        textTitle.setText("绑定账号");
        textTitle.getPaint().setFakeBoldText(true);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,35*scale);
        linearTitle.addView(textTitle);

        RelativeLayout.LayoutParams paramsEdit =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        linearEditText.setLayoutParams(paramsEdit);
        linearEditText.setOrientation(LinearLayout.VERTICAL);
        paramsEdit.topMargin=(int)(115*scale);
        linearEditText.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams usernameRowParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        LinearLayout linearUsername = new LinearLayout(mActivity);
        linearUsername.setLayoutParams(usernameRowParams);
        linearUsername.setOrientation(LinearLayout.HORIZONTAL);
        linearUsername.setGravity(Gravity.CENTER_VERTICAL);

        // The field fills the whole 506 by 66 row, so the row only adds centred vertical gravity
        // around it.
        LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        editusername.setHint("请输入用户名");
        editusername.setLayoutParams(usernameParams);
        editusername.setSingleLine(true);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        editusername.setPadding((int) (10 * scale), 0, 0, 0);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editusername.setTextColor(Color.rgb(0, 0, 0));
        editusername.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox"));
        linearUsername.addView(editusername);
        linearEditText.addView(linearUsername);

        // Both password fields share this params object, so each gets the same size and a 15-unit
        // gap above it.
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        passwordParams.topMargin = (int) (15 * scale);

        editpassword1.setHint("密码（6~20位数字/字母）");
        editpassword1.setLayoutParams(passwordParams);
        editpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editpassword1.setSingleLine(true);
        editpassword1.setGravity(Gravity.CENTER_VERTICAL);
        editpassword1.setPadding((int) (10 * scale), 0, 0, 0);
        editpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editpassword1.setTextColor(Color.rgb(0, 0, 0));
        editpassword1.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox"));

        linearEditText.addView(editpassword1);

        editpassword2.setHint("请确认密码");
        editpassword2.setLayoutParams(passwordParams);
        editpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editpassword2.setSingleLine(true);
        editpassword2.setGravity(Gravity.CENTER_VERTICAL);
        editpassword2.setPadding((int) (10 * scale), 0, 0, 0);
        editpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editpassword2.setTextColor(Color.rgb(0, 0, 0));
        editpassword2.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox"));
        linearEditText.addView(editpassword2);

        if (!"KR".equals("CH")) {
            // The block adds an agreement row with a checkbox and a link row to the
            // existing-account login. Both rows sit between the password fields and the bind
            // button.
            LinearLayout.LayoutParams paramscheck = new LinearLayout.LayoutParams((int) (506 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
            paramscheck.topMargin = (int) (10 * scale);
            LinearLayout linearcheck = new LinearLayout(mActivity);
            linearcheck.setLayoutParams(paramscheck);
            linearcheck.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            linearcheck.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams paramscheckBox = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
            CheckBox checkBox = new CheckBox(mActivity);
            checkBox.setLayoutParams(paramscheckBox);
            // An empty BitmapDrawable hides the stock check mark, so the checked state is shown
            // only through the background images swapped in the listener below.
            checkBox.setButtonDrawable(new BitmapDrawable());
            checkBox.setPadding(0, 0, 0, 0);
            checkBox.setChecked(true);
            checkBox.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_checked"));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the agreement disables the bind button and greys it out. Checking
                    // it again restores the blue background and enables the button.
                    if (isChecked) {
                        buttonView.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_checked"));
                        button.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_longbluebutton"));
                        button.setEnabled(true);
                    } else {
                        buttonView.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_unchecked"));
                        button.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_longbluebutton_disable"));
                        button.setEnabled(false);
                    }
                }
            });
            TextView agreeText = new TextView(mActivity);
            agreeText.setTextColor(Color.rgb(0, 0, 0));
            agreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
            agreeText.setSingleLine(true);
            agreeText.setText("我已阅读并同意");
            TextView termsLink = new TextView(mActivity);
            termsLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
            termsLink.setSingleLine(true);
            termsLink.setText("《星河游戏-服务条款》");
            termsLink.setTextColor(Color.rgb(21, 125, 250));
            termsLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            linearcheck.addView(checkBox);
            linearcheck.addView(agreeText);
            linearcheck.addView(termsLink);
            linearEditText.addView(linearcheck);


            LinearLayout.LayoutParams paramsexit = new LinearLayout.LayoutParams((int) (506 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsexit.topMargin = (int) (5 * scale);

            LinearLayout linearexit = new LinearLayout(mActivity);
            linearexit.setLayoutParams(paramsexit);
            linearexit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            linearexit.setOrientation(LinearLayout.HORIZONTAL);


            TextView textviewExit = new TextView(mActivity);
            textviewExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
            textviewExit.setSingleLine(true);
            textviewExit.setText("登录已有星河游戏帐号");
            textviewExit.setTextColor(Color.rgb(21, 125, 250));
            textviewExit.setPadding(0, 0, 5, 0);
            textviewExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts GMcenter's login check and then closes this popup, leaving the
                    // existing-account login to that flow.
                    gMcenter.checkLogin();
                    mPopupWindow.dismiss();

                }
            });
            linearexit.addView(textviewExit);
            linearEditText.addView(linearexit);

        }
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        paramsButton.topMargin = (int) (15 * scale);
        button.setLayoutParams(paramsButton);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        button.setTextColor(Color.WHITE);
        button.setText("绑定");
        // This is the button's starting look. After the agreement box is toggled, the listener
        // above replaces it with the long blue drawables.
        button.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
        button.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button swaps to a pressed image on down and back on up. Returning false lets
                // the click listener still receive the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
                }

                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inputs are trimmed before validation, so leading or trailing spaces never
                // reach the checks or the request.
                register(editusername.getText().toString().trim(),
                        editpassword1.getText().toString().trim(),
                        editpassword2.getText().toString().trim());
            }
        });
        linearEditText.addView(button);

        RelativeLayout.LayoutParams paramsShowAccount =  new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearShowThirdBound.setLayoutParams(paramsShowAccount);
        linearShowThirdBound.setOrientation(LinearLayout.VERTICAL);
        paramsShowAccount.topMargin=(int)(225*scale);
        linearShowThirdBound.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams paramsAccount = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * scale));
        LinearLayout linearAccount = new LinearLayout(mActivity);
        linearAccount.setLayoutParams(paramsAccount);
        linearAccount.setOrientation(LinearLayout.HORIZONTAL);
        linearAccount.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textAccount = new TextView(mActivity);
        textAccount.setTextColor(Color.rgb(0, 0, 0));
        // The account name is read once while the UI is built, so later changes in GMcenter do not
        // update this label.
        textAccount.setText("账号:"+gMcenter.getUsername());
        textAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        linearAccount.addView(textAccount);
        linearShowThirdBound.addView(linearAccount);

        LinearLayout.LayoutParams paramsAccountButton = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        boundButton.setLayoutParams(paramsAccountButton);
        boundButton.setGravity(Gravity.CENTER);
        boundButton.setPadding(0, 0, 0, 0);
        boundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        boundButton.setTextColor(Color.WHITE);
        boundButton.setText("绑定通行证帐号");
        boundButton.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
        boundButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_inputbox2"));
                }

                return false;
            }
        });
        // This button hides the account panel and shows the bind form under the bind title.
        boundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boundButtonClick();
            }
        });
        linearShowThirdBound.addView(boundButton);

        basePopupWindow.addView(linearTitle);
        // Both branches leave the form visible. Only the false branch hides the account panel.
        if (mIsThirdAccount) {
            textTitle.setText("帐号管理");
            linearEditText.setVisibility(View.VISIBLE);
        }else{
            linearShowThirdBound.setVisibility(View.GONE);
            linearEditText.setVisibility(View.VISIBLE);
        }
        basePopupWindow.addView(linearEditText);
        basePopupWindow.addView(linearShowThirdBound);
        return basePopupWindow;
    }

    private void requestRegistMember(){

    }

    private void register(String username,String password1,String password2){
        // Each check stops at the first failure and shows its toast. For example, passwords
        // "abc123" and "abc124" would pass the earlier checks but fail the match check, so no
        // request is sent.
        if (!ToolsUtil.checkAccount(username)) {
            TipToast.getToast(mActivity).show("账号为6-20位中/英文+数字,不能是纯数字");
            return;
        }

        if (!ToolsUtil.checkPassword(password1)) {
            TipToast.getToast(mActivity).show("密码长度为6-20位,不含非法字符");
            return;
        }

        if (!password1.equals(password2)) {
            TipToast.getToast(mActivity).show("输入的两次密码不一致");
            return;
        }
        requestThirdAccountBound(username,password1);
    }
    private void boundButtonClick() {
        textTitle.setText("绑定账号");
        linearShowThirdBound.setVisibility(View.GONE);
        linearEditText.setVisibility(View.VISIBLE);
    }


    /**
     * The values are stored in fields before sending, so the reply handler saves exactly what was
     * submitted.
     */
    private void requestThirdAccountBound(String username,String password) {
        userName=username;
        passWord=password;
        JSONObject object = new JSONObject();
        try {
            object.put("username", userName);
            object.put("password", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A second click while a request is pending builds the JSON but sends nothing. The flag is
        // cleared only in onSuccess or onError for action 9.
        if (!accountThirdBind) {
            // The JSON body is encoded with Utils.toEncode and sent with the session id from
            // GMcenter. This object is passed as the listener that receives the reply.
            MarketAPI.accountThirdBind(mActivity, this, gMcenter.getSid(),
                    Utils.toEncode(object.toString()));
            accountThirdBind=true;
        }
    }
    private void requestQuickLoginRegister(String type,
                                           String device){

    }

    /**
     * Shows the message as a toast; what == 1 means success and closes the window.
     */
    @SuppressLint("HandlerLeak")
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String, so every sender must put a String in obj. Both
            // showToastTips and onSuccess do so.
            String message = (String) msg.obj;
            switch (msg.what) {
                case -1:
                    TipToast.getToast(mActivity).show(message);
                    break;
                case 1:
                    TipToast.getToast(mActivity).showAtTop(message);
                    // Dismissing here runs onDismiss through the listener set in createPopWindow.
                    mPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posting through mHandler runs the toast, and any dismiss, on the handler's looper thread,
     * whichever thread calls this method. obtainMessage takes the message from the pool.
     */
    protected void showToastTips(int what, String message){
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);

    }

    @Override
    public void onSuccess(int action, Object obj) {
        // Only action 9 is handled. The in-flight flag is cleared and the loading dialog stopped
        // before the body is parsed, so a retry is possible whatever the outcome.
        if (action == 9) {
            accountThirdBind=false;
            ProgressDialogUtil.stopLoad();
            String responseMsg = "";
            // A null or empty body falls through with no message at all. The popup stays open and
            // the user gets no feedback.
            if (obj != null && obj.toString().length() > 0) {
                try {
                    // The body is decoded with Utils.jsonDecoder before JSON parsing. A missing
                    // "code" or "msg" key, or an unparsable body, reaches the catch below and
                    // shows the generic failure toast.
                    responseMsg = Utils.jsonDecoder(obj.toString());
                    JSONObject jsonObject = new JSONObject(responseMsg);
                    int code = jsonObject.getInt("code");
                    // Code 1 means the bind succeeded. The preferences file "abc" then stores the
                    // submitted username, password and login type "1", and GMcenter is marked
                    // logged in under that name.
                    if (code == 1) {
                        SharedPreferences sp = mActivity.getSharedPreferences(
                                "abc", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("u", userName);
                        edit.putString("p", passWord);
                        edit.putString("logintype", "1");
                        // commit writes synchronously, so the stored credentials are on disk
                        // before the success message is queued.
                        edit.commit();
                        gMcenter.setIsLogin(1);
                        gMcenter.setUsername(userName);
                        gMcenter.setLoginType("1");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
                        // what = 1 makes mHandler show the server's msg at the top and close the
                        // popup.
                        mHandler.sendMessage(message);
                    } else {
                        // Any other code keeps the popup open and shows the server's msg, so the
                        // user can correct the input and try again.
                        Message message = new Message();
                        message.what = -1;
                        message.obj = jsonObject.getString("msg");
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastTips(-1, "绑定失败");
                }

            }
        }

    }

    @Override
    public void onError(int action, int code) {
        // Failures for action 9 clear the in-flight flag and the loader, so the bind button works
        // again. Other actions are ignored.
        if (action == 9) {
            accountThirdBind=false;
            ProgressDialogUtil.stopLoad();
            showToastTips(-1, "绑定失败");
        }

    }



    @Override
    public void onDismiss() {
        // The external listener is called only when one has been set. The shown code leaves it
        // null.
        if(onDismissListener!=null){
            onDismissListener.onDismiss();
        }
    }

    /**
     * The PopWindowInterface callbacks for the back and close controls both dismiss the popup.
     * That dismissal then runs onDismiss.
     */
    @Override
    public void backbuttonclick() {
        mPopupWindow.dismiss();
    }

    @Override
    public void closewindow() {
        mPopupWindow.dismiss();
    }


}
