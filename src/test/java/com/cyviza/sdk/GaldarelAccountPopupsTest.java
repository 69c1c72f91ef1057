/*
 * Drives the galdarel account popups end to end under Robolectric, reached through the SDK's login
 * call, the toolbar, or popup windows constructed directly. Tests type into fields found by hint
 * and click views found by text, drawable or content description. Server replies come from the
 * shared state in GaldarelStub, which tests seed beforehand and read back afterwards to check what
 * was stored. The click helpers idle the main looper so posted handlers run, and results that
 * arrive later are polled with await. The events list and loginResult collect listener callbacks
 * for the whole test, so later assertions can count or wait on them.
 */
package com.cyviza.sdk;

import static com.cyviza.sdk.SfrzChannelTest.await;
import static com.cyviza.sdk.SfrzChannelTest.collect;
import static com.cyviza.sdk.SfrzChannelTest.findText;
import static com.cyviza.sdk.SfrzChannelTest.freshStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.window.BindAccountPopWindow;
import com.galdarel.sdk.window.LoginTipPopWindow;
import com.galdarel.sdk.window.ToolBarPopWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.StubServer;

/** The galdarel login and account popups as a player reaches them through the sfrz channel. */
@RunWith(RobolectricTestRunner.class)
public class GaldarelAccountPopupsTest {

    private Activity activity;
    private UnionSDKManager sdk;
    private LoginResult loginResult;
    /**
     * Listener callbacks recorded as strings in arrival order, such as "init ok" and "logout";
     * tests wait on entries and count repeats.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts from the activity freshStart returns and fetches the SDK manager for
        // it; setUp does not call init, so each test calls it itself.
        activity = freshStart();
        sdk = UnionSDKManager.getInstance(activity);
    }

    @Test
    public void emptyFieldOnlyShowsItsToast() throws Exception {
        init();
        openLoginPopup();
        // Only the account is typed; the password stays empty because openLoginPopup cleared it.
        field("邮箱/账号/密码").setText("alice01");
        click("进入游戏");
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        // No login request reached the stub server, so the empty-field check stopped the attempt
        // before any request was sent.
        assertEquals(0, StubServer.count("/sdkapi.php", "login"));
    }

    @Test
    public void accountListOffersTheAccountsSavedBefore() throws Exception {
        // Seeds a second account in the stub so that both logins below succeed.
        GaldarelStub.passwords.put("bobby02", "secret2");
        init();
        login("alice01", "secret1");
        login("bobby02", "secret2");
        openLoginPopup();
        // The account-list arrow has no text, so it is found by its drawable.
        image("game_sdk_accountlist").performClick();
        List<ListView> lists = new ArrayList<>();
        // The dropdown opens in its own window, which roots() lists first, so its first ListView
        // is the saved-account list.
        collect(roots().get(0), ListView.class, lists);
        ListView list = lists.get(0);
        assertEquals(2, list.getCount());
        // performItemClick needs a row view, so adapter row 0 is built for it; idling then runs
        // the selection handler that fills both fields.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking row 0 restores both the account name and its stored password.
        assertEquals("alice01", field("邮箱/账号/密码").getText().toString());
        assertEquals("secret1", field("密码").getText().toString());
    }

    @Test
    public void registerWithNameThenLogIn() throws Exception {
        init();
        openLoginPopup();
        image("game_sdk_quick_register").performClick();
        field("账号（6~20位中/英文+数字）").setText("carol03");
        field("密码（6~20位数字/字母）").setText("secret3");
        // The confirmation is mismatched on the first attempt, so the register click must stop at
        // a toast and leave the form open for the corrected attempt.
        field("请确认密码").setText("secret4");
        click("注册");
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        field("请确认密码").setText("secret3");
        click("注册");
        // A successful registration returns the popup to the login screen, which is detected by
        // its title text.
        await(() -> findText("账号登录") != null);
        assertEquals("secret3", GaldarelStub.passwords.get("carol03"));
        // No credentials are typed here; the login goes through with whatever the register flow
        // left in the fields.
        enterGame();
        assertNotNull(loginResult);
    }

    @Test
    public void phoneRegisterWithCodeThenLogIn() throws Exception {
        // Turning on phoneregister for app 2001 in the stub before init makes the register screen
        // open on its phone variant, as the title check confirms.
        GaldarelStub.apps.get("2001").put("phoneregister", 1);
        init();
        openLoginPopup();
        image("game_sdk_quick_register").performClick();
        assertNotNull(findText("手机注册"));
        field("手机号").setText("13800138000");
        click("获取验证码");
        await(() -> "验证码已发送到13800138000".equals(ShadowToast.getTextOfLatestToast()));
        String code = GaldarelStub.codes.get("13800138000");
        // Picks a code that always differs from the issued one: if the stub sent 123456, it types
        // 654321, otherwise 123456, so the wrong-code toast is always reached.
        field("短信验证码").setText(code.equals("123456") ? "654321" : "123456");
        field("密码（6~20位数字/字母）").setText("secret5");
        click("注册");
        await(() -> "验证码有误".equals(ShadowToast.getTextOfLatestToast()));
        field("短信验证码").setText(code);
        click("注册");
        await(() -> findText("账号登录") != null);
        // After phone registration, the phone number is what appears in the login account field.
        assertEquals("13800138000", field("邮箱/账号/密码").getText().toString());
        enterGame();
        assertNotNull(loginResult);
    }

    @Test
    public void oneKeyRegisterAndRegistrationClosedToast() throws Exception {
        init();
        openLoginPopup();
        // Registration is closed only after the login popup is already open, so the toast shows
        // that the flag is checked when the button is clicked.
        GMcenter.getConfigInfo().setCLOSEREG(1);
        image("game_sdk_quick_register").performClick();
        click("一键注册");
        assertEquals("抱歉,您当前版本不支持注册，请安装最新版或联系客服", ShadowToast.getTextOfLatestToast());
        // A refused one-key registration leaves the user on the login screen.
        assertNotNull(findText("账号登录"));
        GMcenter.getConfigInfo().setCLOSEREG(0);
        click("一键注册");
        // Waits until the enter button is both present and enabled before clicking it.
        await(() -> findText("进入游戏") != null && findText("进入游戏").isEnabled());
        assertEquals(2, GaldarelStub.passwords.size());
        click("进入游戏");
        shadowOf(Looper.getMainLooper()).idle();
        enterGame();
        assertNotNull(loginResult);
    }

    @Test
    public void findPasswordByTheSecurityPhone() throws Exception {
        // Links the security phone to alice01 in the stub; the reset below changes that account's
        // password.
        GaldarelStub.phones.put("13900139000", "alice01");
        init();
        openLoginPopup();
        click("忘记密码");
        // Ten digits give the wrong-number toast, while the eleven-digit number below is accepted.
        field("密保手机号").setText("1390013900");
        click("获取验证码");
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        field("密保手机号").setText("13900139000");
        click("获取验证码");
        await(() -> "验证码已发送到13900139000".equals(ShadowToast.getTextOfLatestToast()));
        // Types the code the stub issued for this phone, so the reset passes.
        field("短信验证码").setText(GaldarelStub.codes.get("13900139000"));
        field("新密码（6~20位数字/字母）").setText("newpass1");
        field("确认新密码").setText("newpass1");
        click("重置密码");
        await(() -> findText("账号登录") != null);
        assertEquals("newpass1", GaldarelStub.passwords.get("alice01"));
    }

    @Test
    public void bindAccountToTheCurrentSession() throws Exception {
        init();
        login("alice01", "secret1");
        // Constructing the bind popup is enough to show it, as the field lookups that follow
        // depend on.
        new BindAccountPopWindow(activity);
        field("请输入用户名").setText("dave0004");
        field("密码（6~20位数字/字母）").setText("secret6");
        field("请确认密码").setText("secret7");
        click("绑定");
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        field("请确认密码").setText("secret6");
        click("绑定");
        // Binding renames the current session: the center's username switches to dave0004 and the
        // stub maps a session to that name.
        await(() -> "dave0004".equals(GMcenter.getCenter(activity).getUsername()));
        assertEquals("secret6", GaldarelStub.passwords.get("dave0004"));
        assertTrue(GaldarelStub.sessionUsers.containsValue("dave0004"));
    }

    @Test
    public void changePasswordThenANewLoginIsNeeded() throws Exception {
        init();
        login("alice01", "secret1");
        openAccountManagement();
        clickParent("修改密码");
        field("请输入原密码").setText("secret1");
        field("请输入新密码").setText("changed1");
        field("请确认新密码").setText("changed2");
        click("保存");
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast());
        field("请确认新密码").setText("changed1");
        click("保存");
        // A successful password change ends the session: the logout listener fires and the
        // center's login flag drops to 0.
        await(() -> events.contains("logout"));
        assertEquals("changed1", GaldarelStub.passwords.get("alice01"));
        assertEquals(0, GMcenter.getCenter(activity).getIsLogin());
        // the screen closed before the reply: the change still logs out
        login("alice01", "changed1");
        openAccountManagement();
        clickParent("修改密码");
        field("请输入原密码").setText("changed1");
        field("请输入新密码").setText("changed3");
        field("请确认新密码").setText("changed3");
        // performClick is called directly instead of click(), so the looper is not idled and the
        // close button is pressed before the save reply is handled.
        findText("保存").performClick();
        topDescription("关闭").performClick();
        // Counting logouts tells this one apart from the first, which is already in events.
        await(() -> Collections.frequency(events, "logout") == 2);
        assertEquals("changed3", GaldarelStub.passwords.get("alice01"));
    }

    @Test
    public void securityPhoneFromAccountManagement() throws Exception {
        init();
        login("alice01", "secret1");
        openAccountManagement();
        clickParent("设置密保手机");
        field("手机号").setText("13700137000");
        click("获取验证码");
        await(() -> "验证码已发送到13700137000".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming with an empty code must stop at a toast.
        click("确认");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        field("短信验证码").setText(GaldarelStub.codes.get("13700137000"));
        click("确认");
        // ISCHECK turning to 1 in the config marks the security phone as bound.
        await(() -> GMcenter.getConfigInfo().getISCHECK() == 1);
        assertEquals("alice01", GaldarelStub.phones.get("13700137000"));
        assertNotNull("account management is back", findText("注销/切换帐号"));
    }

    @Test
    public void securityPhoneCodeRefusedShowsItsToast() throws Exception {
        init();
        login("alice01", "secret1");
        openAccountManagement();
        clickParent("设置密保手机");
        // Clearing the stub's sessions makes it refuse the code request for this session, and that
        // refusal must show the send-failed toast.
        GaldarelStub.sessionUsers.clear();
        field("手机号").setText("13700137000");
        click("获取验证码");
        await(() -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutFromAccountManagementAfterConfirm() throws Exception {
        init();
        login("alice01", "secret1");
        openAccountManagement();
        click("注销/切换帐号");
        // Cancelling the confirm dialog must leave the player logged in, with the flag still 1.
        click("取消");
        assertEquals(1, GMcenter.getCenter(activity).getIsLogin());
        click("注销/切换帐号");
        assertNotNull(findText("注销当前登陆可以切换账号,确认要注销吗？"));
        click("确定");
        await(() -> events.contains("logout"));
        assertEquals(0, GMcenter.getCenter(activity).getIsLogin());
    }

    @Test
    public void realNameFromTheLoginTipAndItsMandatoryClose() throws Exception {
        // Setting isopenshiming to 2 for app 2001 makes the login tip offer real-name
        // verification, and the tip cannot be closed until verification is done.
        GaldarelStub.apps.get("2001").put("isopenshiming", 2);
        init();
        login("alice01", "secret1");
        click("实名认证");
        field("请输入真实姓名").setText("张三");
        // This id number differs from the accepted one below only in its last character, and it is
        // refused with a toast.
        field("请输入身份证号").setText("110105194912310021");
        click("确定");
        assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
        // Closing while verification is mandatory only shows a toast; the id field is still on
        // screen afterwards.
        topDescription("关闭").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("根据文化部规定,必须实名认证才能进入游戏,请先实名认证", ShadowToast.getTextOfLatestToast());
        assertTrue("stays", field("请输入身份证号").isShown());
        field("请输入身份证号").setText("11010519491231002X");
        click("确定");
        await(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GaldarelStub.realNames.containsKey("alice01"));
        assertEquals(1, GMcenter.getConfigInfo().getISSHIMING());
    }

    @Test
    public void loginTipUntilNoMoreReminders() throws Exception {
        init();
        login("alice01", "secret1");
        // Each login shows the tip that offers to bind a security phone until the reminder is
        // turned off.
        assertNotNull(findText("去绑定密保手机"));
        topDescription("关闭").performClick();
        login("alice01", "secret1");
        assertNotNull("shown again while not ticked", findText("去绑定密保手机"));
        List<CheckBox> boxes = new ArrayList<>();
        // The reminder checkbox is the first CheckBox in the window that holds the
        // no-more-reminders label.
        collect(findText("不再提醒").getRootView(), CheckBox.class, boxes);
        boxes.get(0).performClick();
        topDescription("关闭").performClick();
        login("alice01", "secret1");
        // Once the box is ticked before closing, the next login shows no tip.
        assertNull(findText("去绑定密保手机"));
    }

    @Test
    public void loginTipBuildsItsResetPasswordScreen() throws Exception {
        init();
        // The returned view is searched directly rather than through the window roots.
        View reset = new LoginTipPopWindow(activity).createResetPasswordUi();
        List<EditText> fields = new ArrayList<>();
        collect(reset, EditText.class, fields);
        assertEquals("短信验证码", fields.get(0).getHint().toString());
        assertEquals(3, fields.size());
    }

    private void init() throws Exception {
        // Blocks until the success callback runs, so every test body works on an initialised SDK;
        // a failure is only recorded, and the wait stays unsatisfied.
        sdk.init(activity, new OnInitListener() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onFailure(String code) {
                events.add("init failed " + code);
            }
        });
        // The logout listener is registered on every init, so tests can wait on and count logout
        // events.
        sdk.setLogoutListener(new OnLogoutListener() {
            public void onLogoutSuccess(int code, String msg) {
                events.add("logout");
            }

            public void onLogoutFailure(int code, String msg) {
                events.add("logout failed");
            }
        });
        await(() -> events.contains("init ok"));
    }

    private void openLoginPopup() {
        sdk.login(false, new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                loginResult = result;
            }

            public void onLoginFailure(int code, String msg) {
                events.add("login failed " + code);
            }
        });
        // Idling runs the posted work that shows the popup before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Both fields are cleared so every test starts from an empty form, whatever the popup
        // filled in.
        field("邮箱/账号/密码").setText("");
        field("密码").setText("");
    }

    /** Logs in through the popup; the greeting closes itself after 3 s. */
    private void login(String username, String password) throws Exception {
        // Cleared first so that enterGame's wait sees only the result of this login, not one from
        // an earlier login.
        loginResult = null;
        openLoginPopup();
        field("邮箱/账号/密码").setText(username);
        field("密码").setText(password);
        enterGame();
    }

    private void enterGame() throws Exception {
        click("进入游戏");
        // The login screen disappearing shows that the request was answered.
        await(() -> findText("账号登录") == null);
        // Advancing the looper 4 s, past the greeting's 3 s, lets the greeting close before the
        // wait for the login result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        await(() -> loginResult != null);
    }

    /** The toolbar menu's "帐号管理" tile. */
    private void openAccountManagement() {
        // Every call builds and shows a new toolbar; setContext must come before show so the
        // toolbar attaches to the test activity.
        ToolBarPopWindow toolBar = new ToolBarPopWindow();
        toolBar.setContext(activity);
        toolBar.show();
        clickParent("帐号管理");
    }

    /**
     * Finds the view by its visible text, then idles the main looper so handlers posted by the
     * click run before the next step.
     */
    private void click(String text) {
        findText(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For tiles whose text label sits inside the clickable view, the click goes to the label's
     * parent.
     */
    private void clickParent(String text) {
        ((View) findText(text).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown input field with this hint, in the topmost window that has one. */
    private EditText field(String hint) {
        // Hints repeat across screens, so hidden fields are skipped and the first match in the
        // topmost window wins; contentEquals compares any CharSequence hint by content.
        for (View root : roots()) {
            List<EditText> fields = new ArrayList<>();
            collect(root, EditText.class, fields);
            for (EditText field : fields) {
                if (field.getHint() != null && hint.contentEquals(field.getHint()) && field.isShown()) return field;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private ImageView image(String drawable) {
        // The drawable is resolved by name and compared by ConstantState identity, which matches
        // ImageViews that show the same drawable resource.
        Object state = activity.getDrawable(MResource.getIdByName(activity, "drawable", drawable)).getConstantState();
        for (View root : roots()) {
            List<ImageView> images = new ArrayList<>();
            collect(root, ImageView.class, images);
            for (ImageView image : images) {
                if (image.getDrawable() != null && image.getDrawable().getConstantState() == state) return image;
            }
        }
        throw new AssertionError("no image " + drawable);
    }

    /**
     * Matches content descriptions, used here for icon-only buttons such as close, and returns the
     * first hit in the topmost window that has one.
     */
    private View topDescription(String description) {
        for (View root : roots()) {
            ArrayList<View> views = new ArrayList<>();
            root.findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (!views.isEmpty()) return views.get(0);
        }
        throw new AssertionError("no view " + description);
    }

    /** Window roots, topmost first. */
    private static List<View> roots() {
        // WindowManagerGlobal appends each added root view to its private mViews list; the list is
        // read by reflection and copied before reversing, so the framework's own list is not
        // changed.
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        Collections.reverse(roots);
        return roots;
    }
}
