/*
 * Drives a scripted play session of the example game under Robolectric and prints what it sees; it
 * asserts nothing. play seeds StubServer, GaldarelStub and JqStub with one demo account, grants
 * device permissions, binds BillingService as the billing service and taps each game button in
 * turn. After every tap, settle pumps the main looper, launches the activities the SDK started,
 * destroys those that finished, and prints new server requests, toasts, window texts and results.
 * signIn and backOut act for the player on the topmost window. The counters and the screen maps
 * persist across settle calls, so each print shows only what is new.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.belvenor.jqgamesdk.utils.HashUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.GaldarelStub;
import stub.JqStub;
import stub.StubServer;

/**
 * Plays the example game under Robolectric with the stand-in server up: taps the game's buttons in
 * turn, does the player's part on the SDK's screens (signs in with a demo account, backs out of pay
 * pages and exit confirms) and prints what the SDK shows, what the stand-in is asked and each
 * callback. Not a test; the README gives the command (-Dsfchannel=sfrz, jingqi or u8).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Seeds the servers in play and also fills the login form in signIn, so the typed credentials
     * match the stored ones.
     */
    private static final String ACCOUNT = "demo01";
    private static final String PASSWORD = "demo123";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of each activity launched from an explicit intent in settle; kept so finishing
     * ones can be torn down and answerBuyScreen can reach their pending requests.
     */
    private final List<ActivityController<?>> sdkActivities = new ArrayList<>();
    /** Each window's texts as last printed, and its name. */
    private final Map<View, String> screens = new IdentityHashMap<>();
    /**
     * Both maps compare views by identity, so a window counts as the same screen exactly while its
     * root stays the same object.
     */
    private final Map<View, String> names = new IdentityHashMap<>();
    private String channel;
    private Activity game;
    /**
     * Number of StubServer.received entries already printed; settle prints from this index on and
     * advances it.
     */
    private int requests;
    /**
     * Toast count at the last print; only a rise prints, and only the latest text, so two toasts
     * in one settle give one line.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        // Defaults to sfrz when the property is absent; any value other than u8 is written into
        // the manifest metadata below.
        channel = System.getProperty("sfchannel", "sfrz");
        StubServer.start();
        // The same account goes to both server stubs; JqStub stores the password hashed with
        // HashUtils.encrypt, GaldarelStub stores it plain.
        GaldarelStub.passwords.put(ACCOUNT, PASSWORD);
        Map<String, String> account = new HashMap<>();
        account.put("uid", "500001");
        account.put("userName", ACCOUNT);
        account.put("pwd", HashUtils.encrypt(PASSWORD));
        account.put("email", "");
        account.put("phone", "");
        JqStub.accounts.put(ACCOUNT, account);
        // the player allows what the SDK asks of the device
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // the device's Play Store: the billing stand-in
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "billing"), new BillingService(app));
        // The u8 run leaves SFChannel untouched; its activity configures itself from NK_APPID.
        if (!channel.equals("u8")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("SFChannel", channel);
        }
        System.out.println("example: channel " + channel + ", demo account " + ACCOUNT + " / " + PASSWORD);

        System.out.println("== start the game");
        // u8 uses the U8 host activity and its own button order, with Switch and a second Login;
        // other channels use GameActivity.
        Class<? extends Activity> gameClass = channel.equals("u8") ? U8GameActivity.class : GameActivity.class;
        // setup drives create, start and resume, so the SDK's init has been called before the
        // first settle.
        game = Robolectric.buildActivity(gameClass).setup().get();
        settle();
        String[] buttons = channel.equals("u8") ? new String[] {"Login", "Pay", "Switch", "Login", "Logout", "Exit"}
                : new String[] {"Login", "Role", "Pay", "Logout", "Exit"};
        for (String word : buttons) {
            System.out.println("== tap " + word);
            // Each step is isolated: any Throwable, such as find's IllegalStateException for a
            // missing button, is printed and the next word is tried.
            try {
                // Captured before the tap so a window the tap opened can be told from one already
                // on top.
                View before = top();
                find(game.getWindow().getDecorView(), word).performClick();
                settle();
                if (word.equals("Login")) signIn();
                // Back is pressed only when Pay or Exit put a new window on top; if Exit shows no
                // confirm, top() is still the game's window and nothing is pressed.
                if ((word.equals("Pay") || word.equals("Exit")) && top() != before) backOut();
            } catch (Throwable e) {
                System.out.println("example: step " + word + " failed: " + e);
            }
        }
    }

    /** The player types the demo account into the SDK's login form, if it shows one, and confirms. */
    private void signIn() throws Exception {
        View top = top();
        List<View> fields = new ArrayList<>();
        collect(top, fields);
        // Keeps shown EditTexts in collect's pre-order, so the first is taken as the account field
        // and the second as the password field.
        fields.removeIf(view -> !(view instanceof EditText) || !view.isShown());
        // Fewer than two fields means no form is shown, so nothing is typed.
        if (fields.size() < 2) return;
        System.out.println("== type " + ACCOUNT + " / " + PASSWORD + " and confirm");
        ((EditText) fields.get(0)).setText(ACCOUNT);
        ((EditText) fields.get(1)).setText(PASSWORD);
        (channel.equals("jingqi") ? top.findViewById(app.getResources().getIdentifier("login_btn", "id", app.getPackageName()))
                : find(top, "进入游戏")).performClick();
        settle();
    }

    /** The player presses back on the SDK's topmost window (a pay page, an exit confirm). */
    private void backOut() throws Exception {
        View top = top();
        System.out.println("== press back");
        // Press and release are both sent, since Activity and Dialog act on back at ACTION_UP
        // after tracking the ACTION_DOWN.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        // The root is still in the window list after settling, so back did not close it.
        if (roots().contains(top)) System.out.println("sdk keeps " + names.get(top) + " open");
    }

    /**
     * Runs the main looper (and its clock) while background requests answer, opens the activities
     * the SDK starts, closes those it finished, then prints what changed.
     */
    private void settle() throws Exception {
        // 100 rounds of 20 ms real sleep and 50 ms of looper time: about 2 s of wall time for
        // background threads and 5 s of simulated clock for posted and delayed work.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // At most one started activity is taken per round; others started at once are picked
            // up in later rounds.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                System.out.println("sdk opens " + intent.getComponent().getShortClassName());
                // Built from the SDK's own intent so its extras reach the activity; the class is
                // loaded by the component's name.
                sdkActivities.add(Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                printScreens();
            } else if (intent != null) {
                System.out.println("sdk opens " + intent);
                answerBuyScreen();
            }
            // Iterates a copy because finished controllers are removed from the list inside the
            // loop.
            for (ActivityController<?> controller : new ArrayList<>(sdkActivities)) {
                if (controller.get().isFinishing()) {
                    sdkActivities.remove(controller);
                    controller.pause().stop().destroy();
                }
            }
        }
        // Prints each request since the last settle; the ac parameter is appended only when
        // present.
        for (; requests < StubServer.received.size(); requests++) {
            StubServer.Request request = StubServer.received.get(requests);
            System.out.println("server: " + request.host + request.path + (request.param("ac") == null ? "" : "?ac=" + request.param("ac")));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        printScreens();
        // Only the U8 host keeps results to print; GameActivity prints its callbacks as they
        // arrive.
        if (game instanceof U8GameActivity) ((U8GameActivity) game).printResults();
    }

    /** The Play Store's buy screen (the billing stand-in's) answers the SDK activity that asked. */
    private void answerBuyScreen() throws Exception {
        for (ActivityController<?> controller : sdkActivities) {
            // Taking the request consumes it, so each is answered once.
            ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
            // Only a request without a component is treated as the buy screen; any other is
            // skipped here.
            if (request == null || request.intent.getComponent() != null) continue;
            Instrumentation.ActivityResult result = BillingService.purchase(request.intent);
            System.out.println("play store answers " + (result.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled"));
            // Delivers the code and data to that activity's onActivityResult for the recorded
            // request.
            shadowOf(controller.get()).receiveResult(request.intent, result.getResultCode(), result.getResultData());
        }
    }

    /** Prints the texts of each window that opened or changed, and those that closed. */
    private void printScreens() {
        // Iterates a copy of the keys since closed windows are removed from both maps inside the
        // loop.
        for (View root : new ArrayList<>(screens.keySet())) {
            if (!roots().contains(root)) System.out.println("screen " + names.remove(root) + " closed (" + screens.remove(root) + ")");
        }
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            StringBuilder texts = new StringBuilder();
            for (View view : views) {
                if (!(view instanceof TextView) || !view.isShown()) continue;
                TextView text = (TextView) view;
                // Empty text falls back to the hint in angle brackets; an empty field hinted
                // Account shows as <Account>, one with neither is skipped.
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() == null ? "" : "<" + text.getHint() + ">";
                // Example: Login, an empty field hinted Password and an empty label join as Login
                // | <Password>.
                if (!shown.isEmpty()) texts.append(texts.length() == 0 ? "" : " | ").append(shown);
            }
            String line = texts.toString().replace('\n', ' ');
            // The name is fixed on first sight, so it stays the same after the activity's
            // controller is removed.
            names.putIfAbsent(root, name(root));
            // put returns the previous line, null for a new window, so a window prints when it
            // appears and again only when its texts change.
            if (!line.equals(screens.put(root, line))) System.out.println("screen " + names.get(root) + ": " + line);
        }
    }

    /** The activity a window belongs to, else the kind of window (a popup's or a dialog's). */
    private String name(View root) {
        for (ActivityController<?> controller : sdkActivities) {
            if (controller.get().getWindow().getDecorView() == root) return controller.get().getClass().getSimpleName();
        }
        // A root that is neither an SDK activity nor the game is named by its class, which tells a
        // popup from a dialog.
        return root == game.getWindow().getDecorView() ? "game" : root.getClass().getSimpleName();
    }

    private static List<View> roots() {
        // Reads the window manager's private list of attached root views; the copy keeps later
        // window changes out of the caller's list.
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private static View top() {
        List<View> roots = roots();
        // Roots are listed in the order added, so the last is taken as topmost; an empty list
        // throws IndexOutOfBoundsException.
        return roots.get(roots.size() - 1);
    }

    private static View find(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        // The first match in pre-order wins; contentEquals requires the exact text, case and
        // spacing included.
        for (View view : views) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        }
        // Caught in play, which prints the failed step and goes on.
        throw new IllegalStateException("no \"" + text + "\" on screen");
    }

    /**
     * Pre-order walk: the view itself first, then each child's subtree in child index order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
