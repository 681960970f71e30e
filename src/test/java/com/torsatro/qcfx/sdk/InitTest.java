/*
 * Checks SDK initialisation against StubBackend, reading each outcome from events, which the
 * listener fills in call order. With both agreements stored, sdkInit reports success; without
 * them, the privacy screen must be accepted first. A wrong app id, a config that cannot be read
 * and a domain file that cannot be read each end in the result asserted. Every test begins from
 * SdkTestBase.newProcess, but StubBackend keeps its accounts and records for the whole run.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyServicesFragment;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.stub.StubBackend;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initCompletesFromTheStandInOnceTheDomainProbeFallsBack() {
        // The test requires domainReady to be false right after start returns, so the domain work
        // finishes later, while await runs the looper.
        start(true);
        assertFalse(sdk.domainReady);
        await(() -> !events.isEmpty());
        // A successful init carries an empty message, so the listener's string ends in a trailing
        // space.
        assertEquals("init true ", events.get(0));
        assertTrue(sdk.initialized);
        // StubBackend answers login_mode 2 only when the device_info header's sdk_platform is qc,
        // or when no header has been seen yet; otherwise it answers 1.
        assertEquals(2, sdk.initEntity.getLogin_mode());
        // This must equal the loopback address and StubBackend.PORT that the HTTP server binds.
        assertEquals("http://127.0.0.1:8765", DomainManager.getInstance().h5BaseUrl);
        // deviceInfo holds the header of the latest non-page request, so this reads what the SDK
        // sent on its last API call.
        JsonObject device = JsonParser.parseString(StubBackend.deviceInfo).getAsJsonObject();
        assertEquals("1001", device.get("game_id").getAsString());
        assertEquals("1.0.3", device.get("sdk_version").getAsString());
    }

    @Test
    public void firstStartWaitsForThePrivacyAgreementThenAsksForTheServicesOneNextStart() {
        // Both agreements are stored as false, so init has to wait for the player.
        start(false);
        await(() -> sdk.currentFragment instanceof PrivacyServicesFragment);
        // No init result may arrive before the agreement is accepted.
        assertTrue(events.isEmpty());
        this.<Button>view("btn_agree").performClick();
        await(() -> events.contains("init true "));
        assertTrue(PreferenceStore.preferences.getBoolean("IS_AGREED_PRIVACY", false));

        // Privacy is now stored as agreed, while start stored IS_AGREED_SERVICES as false. The
        // same screen is expected again, opened with argument type 1.
        entrance.sdkInit(activity, listener);
        await(() -> sdk.currentFragment instanceof PrivacyServicesFragment && sdk.currentFragment.getView() != null);
        assertEquals(1, sdk.currentFragment.getArguments().getInt("type"));
    }

    @Test
    public void serverErrorReachesTheGame() {
        entrance.initApplication(activity.getApplication());
        // Storing both agreements directly lets init go straight to its network request.
        PreferenceStore.preferences.edit().putBoolean("IS_AGREED_PRIVACY", true).putBoolean("IS_AGREED_SERVICES", true).apply();
        // Any app id other than StubBackend.APP_ID "20001" gets code 404 and the message "游戏不存在："
        // plus the id. The SDK is expected to pass that message to the game unchanged.
        sdk.config.appId = "99999";
        entrance.sdkInit(activity, listener);
        await(() -> !events.isEmpty());
        assertEquals("init false 游戏不存在：99999", events.get(0));
        assertFalse(sdk.initialized);
    }

    @Test
    public void unreadableConfigEndsInInitFailure() {
        entrance.initApplication(activity.getApplication());
        // The context's getAssets now returns an AssetManager built with no arguments, and
        // loadConfigs is run again against it before sdkInit.
        sdk.appContext = withoutAssets();
        sdk.loadConfigs();
        entrance.sdkInit(activity, listener);
        await(() -> !events.isEmpty());
        assertEquals("init false qcfx_config.json读取失败！", events.get(0));
    }

    @Test
    public void unreadableDomainFileKeepsTheConfig() {
        entrance.initApplication(activity.getApplication());
        // Waits for the domain setup started by initApplication, so only the reload below sees the
        // replaced context.
        await(() -> sdk.domainReady);
        sdk.appContext = withoutAssets();
        // Reloading domains from that context must not discard the config already loaded, so init
        // still succeeds.
        sdk.loadDomains();
        PreferenceStore.preferences.edit().putBoolean("IS_AGREED_PRIVACY", true).putBoolean("IS_AGREED_SERVICES", true).apply();
        entrance.sdkInit(activity, listener);
        await(() -> !events.isEmpty());
        assertEquals("init true ", events.get(0));
    }

    /**
     * ContextWrapper passes every call to the application except getAssets, which is overridden
     * here.
     */
    private ContextWrapper withoutAssets() {
        return new ContextWrapper(activity.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
    }
}
