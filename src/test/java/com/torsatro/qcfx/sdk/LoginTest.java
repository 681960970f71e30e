/*
 * Drives login flows through the SDK's screens by filling in and clicking views by their layout
 * names. StubBackend creates an account on its first password or SMS login, issues a fresh token
 * on every login and decides adulthood from the ID number's birth date. Each test reaches a
 * logged-in or refused state through SdkTestBase.login or init. It then checks the LoginResult in
 * events, the TOKEN and USER_NAME preferences, sdk.loggedIn and the floating view. Calling
 * events.clear() after a setup login keeps that first result out of later assertions.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.dialog.ConfirmDialog;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;
import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.widget.FloatingView;
import com.torsatro.qcfx.stub.StubBackend;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginThenAdultRealNameLogsTheGameIn() {
        // login goes through the login and real-name screens, and the result is the newest event.
        LoginResult result = login("alice");
        // users is keyed by user id, which is the uid the SDK returned to the game.
        StubBackend.User user = StubBackend.users.get(result.getUid());
        assertEquals(LoginResult.Type.SUCCESS, result.getType());
        assertEquals("alice", user.account);
        // StubBackend issues a new token on each login, so this equality ties the result to the
        // latest login.
        assertEquals(user.token, result.getToken());
        assertEquals(user.token, PreferenceStore.instance.getString("TOKEN"));
        assertTrue(sdk.loggedIn);
        assertTrue(FloatingView.getInstance().isShowing);
    }

    @Test
    public void storedTokenLogsInAutomaticallyAfterTheSwitchWindow() {
        String uid = login("bob").getUid();
        events.clear();
        // With TOKEN stored, sdkLogin shows AutoLoginFragment synchronously. The LoginResult for
        // the same uid comes later, when last has run the looper long enough.
        entrance.sdkLogin(activity);
        assertTrue(sdk.currentFragment instanceof AutoLoginFragment);
        assertEquals("bob", view("tv_user_name").getText().toString());
        assertEquals(uid, last(LoginResult.class).getUid());
        // Exactly one event is expected, so the automatic login must not report twice.
        assertEquals(1, events.size());
    }

    @Test
    public void switchingAccountBeforeTheAutoLoginAnswerDropsThatAnswer() {
        login("frank");
        events.clear();
        // Routing io work to a TestScheduler holds the autoLogin request until triggerActions.
        // This lets the switch-account click happen before any answer exists.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors that RxJava cannot deliver also land in events, so a late answer that throws
        // fails the final isEmpty check.
        RxJavaPlugins.setErrorHandler(events::add);
        try {
            entrance.sdkLogin(activity);
            AutoLoginFragment auto = (AutoLoginFragment) sdk.currentFragment;
            await(() -> auto.switchAccountView != null);
            auto.switchAccountView.performClick();
            // Waits until the auto-login screen has been detached from its activity.
            await(() -> auto.getActivity() == null);
            // The held request is released only now. Idling four seconds lets anything it posts
            // reach the main thread.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        } finally {
            // Resetting in finally keeps the scheduler and error hooks out of later tests.
            RxJavaPlugins.reset();
        }
        assertTrue(sdk.currentFragment instanceof LoginFragment);
        assertTrue(events.isEmpty());
    }

    @Test
    public void smsCodeLogsInANewPhoneAndAsksForItsRealName() {
        init();
        entrance.sdkLogin(activity);
        // The number fits StubBackend's sendSms rule: a 1 followed by ten digits.
        view("et_phone").setText("13800000001");
        view("btn_send_sms").performClick();
        await(() -> StubBackend.smsCodes.containsKey("13800000001"));
        // StubBackend stores one random six-digit code per phone and removes it on the first
        // quick-login attempt, so each code works only once.
        view("et_sms_code").setText(StubBackend.smsCodes.get("13800000001"));
        view("btn_quick_login").performClick();
        await(() -> sdk.currentFragment instanceof CertificationFragment);
        // The phone number becomes the account name of the user that StubBackend creates for it.
        assertEquals("13800000001", PreferenceStore.instance.getString("USER_NAME"));
    }

    @Test
    public void underAgeIsTurnedBackToTheLoginScreen() {
        init();
        // StubBackend reads the birth date from digits 7 to 14, here January 1st ten years ago.
        // Period.between then gives 10 years, under 18, so is_age is false.
        signUp("carol", "110101" + (java.time.LocalDate.now().getYear() - 10) + "01011234");
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refused minor has no stored token and is not logged in, even before the dialog is
        // confirmed.
        assertNull(PreferenceStore.instance.getString("TOKEN"));
        assertFalse(sdk.loggedIn);
        dialog.findViewById(PaymentApi.getViewId(activity, "btn_confirm")).performClick();
        await(() -> sdk.currentFragment instanceof LoginFragment);
        // The game must never receive a LoginResult for the minor.
        assertTrue(events.stream().noneMatch(e -> e instanceof LoginResult));
    }

    @Test
    public void wrongPasswordOrStaleTokenShowsTheServerMessageAndNoResult() {
        login("dave");
        events.clear();
        // logout clears the token, so sdkLogin shows the password form instead of auto-login.
        entrance.logout();
        entrance.sdkLogin(activity);
        view("et_account").setText("dave");
        view("et_password").setText("wrong");
        // dave already exists with password pw-dave, so StubBackend answers 1001, and its message
        // is expected as a toast.
        view("btn_login").performClick();
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Any token other than the one issued last fails autoLogin with 401 and the message
        // awaited below.
        PreferenceStore.instance.putString("TOKEN", "stale");
        entrance.sdkLogin(activity);
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
    }

    @Test
    public void logoutRemovesTheTokenSoTheNextLoginShowsTheLoginScreen() {
        login("erin");
        events.clear();
        entrance.logout();
        assertNull(PreferenceStore.instance.getString("TOKEN"));
        assertFalse(sdk.loggedIn);
        // The floating view hides asynchronously, hence await rather than assert.
        await(() -> !FloatingView.getInstance().isShowing);
        entrance.sdkLogin(activity);
        assertTrue(sdk.currentFragment instanceof LoginFragment);
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginBeforeInitDoesNothing() {
        entrance.initApplication(activity.getApplication());
        entrance.sdkLogin(activity);
        // Without sdkInit, no screen is opened.
        assertNull(sdk.currentFragment);
    }
}
