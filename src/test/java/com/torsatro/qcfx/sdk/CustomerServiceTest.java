/*
 * Drives the customer service page through the floating button and checks its web page, its file
 * chooser and the exit dialog. openByTap starts the SDK, clicks the floating root view and waits
 * until the fragment has a view. The chooser tests call onShowFileChooser on the page's
 * WebChromeClient, feed onActivityResult directly, and record what the page's ValueCallback
 * receives. The exit test covers both the SDK confirm dialog and the direct path when
 * showExitDialog is off.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.h5.CustomerServiceJsInterface;
import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;
import com.torsatro.qcfx.sdk.widget.FloatingView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CustomerServiceTest extends SdkTestBase {

    private CustomerServiceFragment openByTap() {
        init();
        // A click on the floating root view should open the page, which then appears as
        // sdk.currentFragment.
        FloatingView.getInstance().rootView.performClick();
        // Also waits for getView, since the tests read the fragment's webView right after this.
        await(() -> sdk.currentFragment instanceof CustomerServiceFragment && sdk.currentFragment.getView() != null);
        return (CustomerServiceFragment) sdk.currentFragment;
    }

    @Test
    public void aTapOpensThePageAndItsCloseCallPopsIt() {
        WebView webView = openByTap().webView;
        assertEquals("http://127.0.0.1:8765/pages/standard/qc_sdk/qc_customer_service",
                shadowOf(webView).getLastLoadedUrl());
        ((CustomerServiceJsInterface) shadowOf(webView).getJavascriptInterface("android")).closeCustomerServiceWindow();
        // Closing pops the fragment, leaving no current fragment.
        await(() -> sdk.currentFragment == null);
    }

    @Test
    public void anAlbumPictureReachesThePageAndACancelGivesNull() throws Exception {
        CustomerServiceFragment fragment = openByTap();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient.FileChooserParams images = accepting("image/*");
        // Every callback result goes into received, so the list index counts chooser rounds.
        ValueCallback<Uri[]> page = received::add;
        WebChromeClient chrome = shadowOf(fragment.webView).getWebChromeClient();

        chrome.onShowFileChooser(fragment.webView, page, images);
        // Item 1 is the album choice, which FileChooserItemListener turns into ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("qcfx", ".png");
        // Request code 2 matches the pick, and the data URI reaches the page as a one-element
        // array.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picture)}, received.get(0));

        // Opens the chooser again with the same callback, so this round's result lands at index 1.
        chrome.onShowFileChooser(fragment.webView, page, images);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel is delivered through the main looper, so the looper must be idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        // A cancel gives the page null, not an empty array.
        assertNull(received.get(1));
    }

    @Test
    public void theAnyFileChooserDeliversACameraPhotoAndARawDownload() throws Exception {
        CustomerServiceFragment fragment = openByTap();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(fragment.webView).getWebChromeClient();

        chrome.onShowFileChooser(fragment.webView, received::add, accepting("*/*"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The first extra initial intent is the camera, and its EXTRA_OUTPUT names the file the
        // photo goes to.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        // Writes one byte, so the photo file exists with content, as a camera would leave it.
        Files.write(photo.toPath(), new byte[]{1});
        // With no data intent, the fragment falls back to the camera file and delivers it as a
        // file URI.
        fragment.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, received.get(0));

        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // Registers a provider for this authority against the documents-provider intent, so the
        // fragment can treat the URI as a provider document.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        File download = File.createTempFile("qcfx", ".pdf");
        chrome.onShowFileChooser(fragment.webView, received::add, accepting("*/*"));
        // A document id made of raw: followed by a path must come back to the page as a plain file
        // URI for that path.
        fragment.onActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "raw:" + download.getPath())));
        // Lands at index 1, after the camera photo.
        assertArrayEquals(new Uri[]{Uri.fromFile(download)}, received.get(1));
    }

    /**
     * Builds minimal FileChooserParams with one accept type; only getAcceptTypes and getMode
     * return real values.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return new String[]{type}; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void exitShowsTheSdkDialogOrTellsTheGame() {
        init();
        // With showExitDialog left at its default, exit opens the SDK's confirm dialog instead of
        // telling the game at once.
        entrance.exit(activity, KeyEvent.KEYCODE_BACK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // The negative button declines, so the dialog closes and nothing is added to events.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // events must still hold only its one earlier entry, so a declined exit records nothing.
        assertTrue(!dialog.isShowing() && events.size() == 1);

        sdk.config.showExitDialog = false;
        entrance.exit(activity, KeyEvent.KEYCODE_BACK, null);
        // With the dialog turned off, exit goes straight to the game and becomes the second event.
        assertEquals("exit", events.get(1));
    }
}
