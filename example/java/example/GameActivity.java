/*
 * Hosts UnionSDKManager in a plain activity. onCreate builds a column of buttons whose handlers
 * call login, submitRoleInfo, pay, logout and exit, then gets the manager for this activity,
 * registers the logout listener, calls init and forwards onCreate. Every later lifecycle callback,
 * new intent, activity result, configuration change and back press goes to the same manager.
 * Listener objects passed in only print what they receive.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;

/**
 * An example game: gets UnionSDKManager for the manifest's SFChannel, forwards its lifecycle, calls
 * init when created and offers login, role report, pay, logout and exit as buttons. Each callback
 * is printed on one line.
 */
public class GameActivity extends Activity {

    /**
     * Assigned in onCreate after the buttons exist; the click lambdas read it at tap time, so they
     * see the assigned instance.
     */
    private UnionSDKManager sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Login and pay report through the listener passed with the call; logout reports through
        // the listener set below.
        addButton(buttons, "Login", v -> sdk.login(false, new OnLoginListener() {
            public void onLoginSuccess(LoginResult result) {
                print("onLoginSuccess uid=" + result.uid + " username=" + result.username + " sessionId=" + result.sessionId);
            }

            public void onLoginFailure(int code, String msg) {
                print("onLoginFailure code=" + code + " msg=" + msg);
            }
        }));
        addButton(buttons, "Role", v -> sdk.submitRoleInfo("r1", "Hero", "12", "s1", "Server 1", "0", "party",
                "1700000000", "1700000000"));
        addButton(buttons, "Pay", v -> sdk.pay("r1", "Hero", "12", 6f, "s1", "60 gems", "60 gems for Hero",
                "cp" + System.currentTimeMillis(), "attach", new OnPaymentListener() {
                    public void onPaySuccess(PaymentResult result) {
                        print("onPaySuccess money=" + result.money + " msg=" + result.msg);
                    }

                    public void onPayFailure(int code, String msg) {
                        print("onPayFailure code=" + code + " msg=" + msg);
                    }
                }));
        addButton(buttons, "Logout", v -> sdk.logout());
        addButton(buttons, "Exit", v -> sdk.exit(() -> print("onExit")));
        setContentView(buttons);

        // Assigned before onStart and the other forwarders can run, since they all dereference it.
        sdk = UnionSDKManager.getInstance(this);
        // Set once here because logout takes no listener of its own.
        sdk.setLogoutListener(new OnLogoutListener() {
            public void onLogoutSuccess(int code, String msg) {
                print("onLogoutSuccess code=" + code + " msg=" + msg);
            }

            public void onLogoutFailure(int code, String msg) {
                print("onLogoutFailure code=" + code + " msg=" + msg);
            }
        });
        sdk.init(this, new OnInitListener() {
            public void onSuccess() {
                print("onInitSuccess");
            }

            public void onFailure(String code) {
                print("onInitFailure code=" + code);
            }
        });
        // Forwarded only after init has been called.
        sdk.onCreate();
    }

    /**
     * Package-visible and static so U8GameActivity builds its buttons the same way.
     */
    static void addButton(LinearLayout into, String word, View.OnClickListener onClick) {
        Button button = new Button(into.getContext());
        button.setText(word);
        button.setOnClickListener(onClick);
        into.addView(button);
    }

    /**
     * The callback prefix sets these lines apart from the run's sdk, server and screen lines.
     */
    static void print(String callback) {
        System.out.println("callback " + callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees back first; super then finishes the activity, as Activity does by default.
        sdk.onBackPressed();
        super.onBackPressed();
    }
}
