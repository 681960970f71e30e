/*
 * Runs the SDK against a channel class named in the manifest meta-data and checks what reaches
 * both the channel and the game. One test walks through the lifecycle, channel login with its
 * splash and real-name upload, then logout and exit. The other checks that a channel payment ends
 * as FAILED and that a role report reaches the channel. The before hook registers the channel and
 * clears its recorded calls, so each test starts from an empty list.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torsatro.qcfx.common.model.RoleInfoBean.UploadType;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.widget.SplashDialog;
import com.torsatro.qcfx.stub.StubBackend;
import com.torsatro.qcfx.stub.StubChannel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChannelTest extends SdkTestBase {

    /** The game names the stand-in channel in its manifest's meta-data. */
    @Before
    public void nameTheChannel() {
        Bundle metaData = new Bundle();
        metaData.putString("qcfx_channel", StubChannel.class.getName());
        // Writes straight into Robolectric's package info, so the SDK finds the channel class name
        // when it reads application meta-data.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        // calls is static, so without clearing it, one test's calls would carry over into the
        // next.
        StubChannel.calls.clear();
    }

    /**
     * Starts the SDK, waits for the splash and the init event, logs in, and returns the last
     * LoginResult the game received.
     */
    private LoginResult channelLogin() {
        start(true);
        // Both waits must pass before sdkLogin, so login runs only after the splash appears and
        // init has reported true.
        await(() -> ShadowDialog.getLatestDialog() instanceof SplashDialog);
        await(() -> events.contains("init true "));
        entrance.sdkLogin(activity);
        return last(LoginResult.class);
    }

    @Test
    public void theChannelInitsLogsInOutAndExits() {
        entrance.initApplication(activity.getApplication());
        entrance.onCreate(activity, null);
        entrance.onResume(activity);
        // Lifecycle calls reach the channel in order, and nothing else has been recorded yet.
        assertEquals("[onCreate, onResume]", StubChannel.calls.toString());

        LoginResult login = channelLogin();
        // The channel receives the cert_mode value from the init response.
        assertTrue(StubChannel.calls.contains("init cert_mode=1"));
        assertEquals(LoginResult.Type.SUCCESS, login.getType());
        // The login uid indexes the backend's user table; the stored account joins a prefix with
        // the channel's player id.
        StubBackend.User user = StubBackend.users.get(login.getUid());
        assertEquals("stub:player1", user.account);
        assertEquals(user.token, login.getToken());
        // The real-name upload runs in the background after login, so the test waits for it before
        // checking platform_uid.
        await(() -> !StubBackend.realNameUploads.isEmpty());
        assertEquals("player1", StubBackend.realNameUploads.get(0).get("platform_uid"));

        entrance.logout();
        assertEquals("logout", events.get(events.size() - 1));
        // Turning off showExitDialog makes exit tell the game and the channel directly instead of
        // opening the confirm dialog.
        sdk.config.showExitDialog = false;
        entrance.exit(activity, KeyEvent.KEYCODE_BACK, null);
        assertEquals("exit", events.get(events.size() - 1));
        assertEquals("exit", StubChannel.calls.get(StubChannel.calls.size() - 1));
    }

    @Test
    public void theChannelPaysUnpaidAndReceivesTheRoleReport() {
        channelLogin();
        entrance.payment(activity, PaymentTest.order(6));
        PayResult result = last(PayResult.class);
        // A payment routed through this channel ends as FAILED for the game.
        assertEquals(PayResult.Type.FAILED, result.getType());
        // The order forwarded to the channel carries recharge_type 1, the channel's payment path.
        assertTrue(StubChannel.calls.get(StubChannel.calls.size() - 1).contains("\"recharge_type\":1"));

        entrance.reportRoleInfo(RoleReportTest.role(UploadType.ENTER, "1"));
        // The role report completes in the background, so the test waits for the success event
        // before checking the channel's last call.
        await(() -> events.contains("report true "));
        assertTrue(StubChannel.calls.get(StubChannel.calls.size() - 1).contains("\"upload_type\":\"ENTER\""));
    }
}
