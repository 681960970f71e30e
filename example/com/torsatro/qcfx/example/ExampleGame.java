// The example game: an Activity that does a game's part with the SDK and prints each callback it
// receives, and a runner that starts it under Robolectric (the Android host here) against the
// stand-in backend, playing the player's part on the SDK's screens.
// Run: mvn -B test -Dtest=ExampleGame
package com.torsatro.qcfx.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.GameSdkFrameEntrance;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyServicesFragment;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;
import com.torsatro.qcfx.stub.StubBackend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    public static class GameActivity extends Activity implements SdkCallbackListener {
        /**
         * Shared SDK singleton; play() also reaches it through game.sdk to log out and to open the
         * exit dialog.
         */
        final GameSdkFrameEntrance sdk = GameSdkFrameEntrance.getInstance();
        /**
         * Set by onPayResult and onReportRoleInfoResult, then polled by play() through until();
         * each stays false until its callback has run at least once.
         */
        boolean paid;
        boolean reported;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdk.initApplication(getApplication()); // a game calls this in its Application.onCreate
            sdk.onCreate(this, savedInstanceState);
            // this is passed twice, as the Activity and as the SdkCallbackListener, so every
            // result below comes back to this Activity.
            sdk.sdkInit(this, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            sdk.onResume(this);
        }

        @Override
        protected void onPause() {
            // Forwards to the SDK before super.onPause, the reverse of onResume, which forwards
            // after super.onResume.
            sdk.onPause(this);
            super.onPause();
        }

        public void onInitResult(boolean success, String msg) {
            System.out.println("game: onInitResult(" + success + ", \"" + msg + "\")");
            // Login starts only after a successful init, so a failed init ends the chain and
            // play() times out in its first until().
            if (success) {
                sdk.sdkLogin(this);
            }
        }

        public void onLoginResult(LoginResult result) {
            System.out.println("game: onLoginResult " + result.getType() + " token=" + result.getToken() + " uid=" + result.getUid());
            // The role is built from the login result, so its id follows the account: uid "42"
            // gives cpRoleId "role-42".
            RoleInfoBean role = new RoleInfoBean();
            role.setAppId("20001");
            role.setCpRoleId("role-" + result.getUid());
            role.setCpRoleName("勇者");
            role.setCpRoleLevel("1");
            role.setCpRoleBalance("0");
            role.setCpRoleParty("");
            role.setCpRoleVip("0");
            role.setCpFightingCapacity("100");
            role.setCpProfession("战士");
            role.setCpReincarnation("0");
            role.setCpSex("1");
            role.setCpServerId("1");
            role.setCpServerName("一区");
            role.setUploadType(RoleInfoBean.UploadType.ENTER);
            // Whole seconds as a string: 1234567 ms becomes "1234".
            role.setRequestTime(String.valueOf(System.currentTimeMillis() / 1000));
            role.setCpSign("demo-sign");
            // The role report is sent before the payment; its answer sets reported, which play()
            // waits for together with the payment page.
            sdk.reportRoleInfo(role);

            PayOrderInfoBean order = new PayOrderInfoBean();
            order.setAppId("20001");
            order.setCpGoodsId("diamond60");
            order.setCpGoodsName("60钻石");
            order.setCpGoodsDesc("60颗钻石");
            order.setCpServerId("1");
            order.setCpServerName("一区");
            // The order takes its role id and request time from the role just reported, so both
            // requests carry the same values.
            order.setCpRoleId(role.getCpRoleId());
            order.setCpRoleName("勇者");
            order.setCpOrderNumber("game-" + System.currentTimeMillis());
            order.setOrderMoney(6);
            order.setExtInfo("");
            order.setCpSign("demo-sign");
            order.setRequestTime(role.getRequestTime());
            // Payment is requested right after the report without waiting for it; play() then
            // closes the PaymentFragment this opens.
            sdk.payment(this, order);
        }

        public void onLogout() {
            System.out.println("game: onLogout");
        }

        public void onPayResult(PayResult result) {
            paid = true;
            System.out.println("game: onPayResult " + result.getType() + " " + result.getMsg());
        }

        public void onReportRoleInfoResult(boolean success, String msg) {
            reported = true;
            System.out.println("game: onReportRoleInfoResult(" + success + ", \"" + msg + "\")");
        }

        public void onExit() {
            System.out.println("game: onExit");
        }
    }

    @Test
    public void play() throws Exception {
        StubBackend.start();
        // setup() drives the Activity through create, start and resume, so onCreate and therefore
        // sdkInit have run before the first until().
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        QcfxSdk sdk = QcfxSdk.getInstance();
        // the player's part: agree, sign up with an account, real-name it, close the cashier page
        until(() -> sdk.currentFragment instanceof PrivacyServicesFragment);
        // Each view() call first waits for the current page's view, so clicks and text never reach
        // a page that has not been inflated yet.
        view("btn_agree").performClick();
        until(() -> sdk.currentFragment instanceof LoginFragment);
        view("et_account").setText("example-player");
        view("et_password").setText("secret");
        view("btn_login").performClick();
        until(() -> sdk.currentFragment instanceof CertificationFragment);
        view("et_real_name").setText("张三");
        view("et_id_number").setText("110101199001011234");
        view("btn_submit").performClick();
        // Both conditions are needed because onLoginResult issued the role report and the payment
        // together, and either can finish first.
        until(() -> sdk.currentFragment instanceof PaymentFragment && game.reported);
        // Waits until the PaymentFragment has created its view, as view() does for the other
        // pages.
        until(() -> sdk.currentFragment.getView() != null);
        ((PaymentFragment) sdk.currentFragment).closePaymentWindow(StubBackend.paid);
        // Closing the payment page must end in onPayResult on the game, which sets paid.
        until(() -> game.paid);
        // the game logs out, then the player presses back and declines the SDK's exit dialog
        game.sdk.logout();
        game.sdk.exit(game, KeyEvent.KEYCODE_BACK, null);
        // The exit dialog is the most recent AlertDialog; its message is printed through the
        // Robolectric shadow.
        System.out.println("game: exit dialog says " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static TextView view(String name) {
        // Waits until the page has a view, because findView calls getView() and would fail before
        // onCreateView has returned.
        until(() -> QcfxSdk.getInstance().currentFragment.getView() != null);
        // The current page must be a BaseDialogFragment, which looks up the view id by its
        // resource name; any other fragment type fails the cast.
        return ((BaseDialogFragment<?, ?, ?>) QcfxSdk.getInstance().currentFragment).findView(name);
    }

    private static void until(BooleanSupplier condition) {
        // At most 300 rounds: each advances the main looper by 100 ms of virtual time and sleeps
        // 20 ms of real time so background requests can finish. That is 30 s of looper time and at
        // least 6 s of wall time before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting the loop go on.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a condition that became true on
        // the last round still passes.
        assertTrue(condition.getAsBoolean());
    }
}
