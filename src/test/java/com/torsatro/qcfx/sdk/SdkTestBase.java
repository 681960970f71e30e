/*
 * Gives every test the same setup and helpers. newProcess resets the SDK's static singletons,
 * builds a Robolectric Activity and takes fresh entrance and sdk instances. The listener turns
 * every callback into one entry in events. init runs start and waits for success, and login runs
 * init and then signUp, returning the LoginResult. view, last and signUp all rely on await to
 * drive the main looper.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.widget.FloatingView;
import com.torsatro.qcfx.sdk.widget.LoadingDialog;
import com.torsatro.qcfx.stub.StubBackend;
import com.torsatro.qcfx.stub.StubChannel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each test as a new game process would: fresh SDK singletons, a game Activity, the
 * stand-in backend on this machine. events holds what the game's listener received, in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * A CopyOnWriteArrayList, because callbacks and the RxJava error handler may add entries from
     * other threads while await reads the list.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected Activity activity;
    protected GameSdkFrameEntrance entrance;
    protected QcfxSdk sdk;

    /**
     * Results with no message give strings with a trailing space, such as "init true ".
     */
    protected final SdkCallbackListener listener = new SdkCallbackListener() {
        public void onInitResult(boolean success, String msg) { events.add("init " + success + " " + msg); }
        public void onLoginResult(LoginResult result) { events.add(result); }
        public void onLogout() { events.add("logout"); }
        public void onPayResult(PayResult result) { events.add(result); }
        public void onReportRoleInfoResult(boolean success, String msg) { events.add("report " + success + " " + msg); }
        public void onExit() { events.add("exit"); }
    };

    @Before
    public void newProcess() throws Exception {
        // start creates the server only the first time, so later tests reuse it together with its
        // accounts and lists.
        StubBackend.start();
        StubBackend.paid = false;
        StubChannel.paid = false;
        // The entrance singleton field is private, hence reflection. Nulling it and the other
        // instances makes the getInstance calls below build new ones.
        Field entranceInstance = GameSdkFrameEntrance.class.getDeclaredField("gameSdkFrameEntrance");
        entranceInstance.setAccessible(true);
        entranceInstance.set(null, null);
        QcfxSdk.instance = null;
        FloatingView.instance = null;
        // Drops any loading dialog a previous test left in the holder.
        LoadingDialog.Holder.INSTANCE.current = null;
        // setup takes the Activity through create, start and resume, so it is ready to host the
        // SDK's screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        entrance = GameSdkFrameEntrance.getInstance();
        sdk = QcfxSdk.getInstance();
    }

    /** initApplication and sdkInit as a game does; agreed: the player accepted both agreements at an earlier start */
    protected void start(boolean agreed) {
        entrance.initApplication(activity.getApplication());
        PreferenceStore.preferences.edit().putBoolean("IS_AGREED_PRIVACY", agreed)
                .putBoolean("IS_AGREED_SERVICES", agreed).apply();
        entrance.sdkInit(activity, listener);
    }

    protected void init() {
        start(true);
        await(() -> events.contains("init true "));
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds. */
    protected void await(BooleanSupplier condition) {
        // At most 300 steps, i.e. 30 seconds of looper time. The 20 ms real sleep per step gives
        // the StubBackend server thread and background work time to answer.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(condition.getAsBoolean());
    }

    protected <T> T last(Class<T> type) {
        // Only the newest event counts, so an earlier event of the same type does not end the
        // wait.
        await(() -> type.isInstance(events.isEmpty() ? null : events.get(events.size() - 1)));
        return type.cast(events.get(events.size() - 1));
    }

    /** A view of the screen now shown, by its name in the layout. */
    protected <T extends TextView> T view(String name) {
        await(() -> sdk.currentFragment != null && sdk.currentFragment.getView() != null);
        // The current screen must be a BaseDialogFragment; otherwise this cast throws.
        return ((BaseDialogFragment<?, ?, ?>) sdk.currentFragment).findView(name);
    }

    /** Logs a new account in through the login screen and real-names it with idNumber. */
    protected void signUp(String account, String idNumber) {
        entrance.sdkLogin(activity);
        view("et_account").setText(account);
        // The password is derived from the account name, so a repeat signUp with the same name
        // sends the same password that StubBackend stored at creation.
        view("et_password").setText("pw-" + account);
        view("btn_login").performClick();
        // If the real-name screen never appears, await fails the test after its 300 steps.
        await(() -> sdk.currentFragment instanceof CertificationFragment);
        view("et_real_name").setText("张三");
        view("et_id_number").setText(idNumber);
        view("btn_submit").performClick();
    }

    protected LoginResult login(String account) {
        init();
        // StubBackend reads digits 7 to 14 as the birth date, 19900101, which is over 18, so the
        // account becomes real and adult.
        signUp(account, "110101199001011234");
        return last(LoginResult.class);
    }
}
