/*
 * Drives the U8SDK singleton from a plain activity: buttons call its user and pay facades,
 * onCreate initialises it with NK_APPID from the manifest metadata, and each lifecycle event is
 * forwarded. U8SDK stores results in its own lists and a logout counter; printResults walks them
 * from cursors kept here, so a caller can invoke it repeatedly and see each result once.
 */
package example;

import static example.GameActivity.addButton;
import static example.GameActivity.print;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

/**
 * The example game on the U8 host (the stand-in): U8SDK loads the plug-in with this Activity and
 * NK_APPID, gets this Activity's lifecycle, and keeps each result it is given; printResults prints
 * those that came since the last call.
 */
public class U8GameActivity extends Activity {

    /**
     * A shared singleton, so its stored results outlive this activity.
     */
    private final U8SDK u8 = U8SDK.getInstance();
    /**
     * Cursors into u8.results, u8.loginResults and the u8.logouts count, marking how far each has
     * been printed.
     */
    private int results, loginResults, logouts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "Login", v -> u8.getUser().login());
        addButton(buttons, "Switch", v -> u8.getUser().switchLogin());
        addButton(buttons, "Pay", v -> u8.getPay().pay(new PayParams(6, "gem60", "60 gems", "60 gems for Hero",
                "r1", "Hero", 12, "s1", "cp" + System.currentTimeMillis())));
        addButton(buttons, "Logout", v -> u8.getUser().logout());
        addButton(buttons, "Exit", v -> u8.getUser().exit());
        setContentView(buttons);
        try {
            // Bundle.getInt gives 0 when NK_APPID is absent; the number is passed on as its
            // decimal string.
            int appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("NK_APPID");
            u8.init(this, new SDKParams().put("NK_APPID", String.valueOf(appId)));
        } catch (Exception e) {
            print("U8 init failed " + e);
        }
        u8.onCreate();
    }

    public void printResults() {
        // Example: with three results and the cursor at 1, indexes 1 and 2 print and the cursor
        // ends at 3.
        for (; results < u8.results.size(); results++) print("onResult " + u8.results.get(results));
        for (; loginResults < u8.loginResults.size(); loginResults++) print("onLoginResult " + u8.loginResults.get(loginResults));
        // logouts is a count, so one onLogout line prints per logout since the last call.
        for (; logouts < u8.logouts; logouts++) print("onLogout");
    }

    @Override
    protected void onStart() {
        super.onStart();
        u8.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        u8.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        u8.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        u8.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        u8.onRestart();
    }

    /** The plug-in ends the process here, as U8 games expect. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        u8.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        u8.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        u8.onActivityResult(requestCode, resultCode, data);
    }

    /** The plug-in asks to confirm the exit. */
    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity on its own.
        u8.onBackPressed();
    }
}
