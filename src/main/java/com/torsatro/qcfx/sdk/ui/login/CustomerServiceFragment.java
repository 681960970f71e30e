/*
 * Hosts a customer-service web page in a WebView and connects it to the app in two ways. A
 * JavaScript object named "android" lets the page close the window, and a WebChromeClient answers
 * the page's file inputs by launching a camera, video capture or content chooser. onActivityResult
 * turns the returned data into a local File, and deliverFile hands its file Uri to the pending
 * callback. filePathCallback and photoFileName are shared between the launch and the result: each
 * pending callback is answered once, by deliverFile, cancelFileChooser or checkCallback, and then
 * set to null.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.h5.CustomerServiceJsInterface;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.support.FileChooserCancelListener;
import com.torsatro.qcfx.sdk.support.FileChooserItemListener;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.api.SdkService;

import java.io.File;

public class CustomerServiceFragment extends BaseDialogFragment<SdkService, GameSdk, BasePresenter<SdkService, GameSdk>> {

    /**
     * Camera photos are written into this directory under a timestamp name.
     */
    public static final String DCIM_PATH = Environment.getExternalStorageDirectory() + "/DCIM";

    public WebView webView;

    /**
     * Holds the one pending request from onShowFileChooser; every result path answers it and then
     * sets it to null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String photoFileName;


    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        webView = getView().findViewById(PaymentApi.getViewId(getView().getContext(), "web_view"));
        webView.getSettings().setJavaScriptEnabled(true);//激活Webview的JavaScript权限
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);

        //去掉滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //允许使用 Chrome 调试
        WebView.setWebContentsDebuggingEnabled(true);
        //设置混合模式才可以允许Https与Http互访
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Exposed to page scripts as window.android; bridge calls arrive on a WebView worker
        // thread, so the pop is posted to the UI thread.
        webView.addJavascriptInterface(new CustomerServiceJsInterface() {
            @Override
            @JavascriptInterface
            public void closeCustomerServiceWindow() {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        QcfxSdk.getInstance().popFragment();
                    }
                });
            }
        }, "android");

        //定义UA
        String oldUa = webView.getSettings().getUserAgentString();
        // Pages loaded here see " qcfxAndroid" appended to the default user agent.
        webView.getSettings().setUserAgentString(oldUa + " qcfxAndroid");
        webView.setWebChromeClient(new WebChromeClient() {

            //For Android 5.0
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(
                    WebView mWebView,
                    ValueCallback<Uri[]> fPathCallback,
                    FileChooserParams fileChooserParams) {
                // Only the first accept type is compared, and only exactly; "image/png" matches no
                // branch and the request is cancelled.
                if (fileChooserParams != null
                        && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                    // Answers any earlier callback with null before the field is overwritten, so
                    // no request is left open.
                    checkCallback();
                    //上传图片
                    filePathCallback = fPathCallback;
                    String[] items = {"拍摄", "从相册中选择"};
                    // Camera or gallery handling is done by the item listener, and dismissal by
                    // the cancel listener, both given this fragment.
                    new AlertDialog.Builder(getActivity())
                            .setOnCancelListener(new FileChooserCancelListener(CustomerServiceFragment.this))
                            .setItems(items, new FileChooserItemListener(CustomerServiceFragment.this)).show();
                } else if (fileChooserParams != null
                        && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                    checkCallback();
                    //上传视频
                    filePathCallback = fPathCallback;
                    //用于控制视频录像的质量 0 为最低质量 , 1 为最高质量
                    int videoQuality = 1;
                    //设置视频时长上限（秒）
                    int videoDurationLimit = 10;
                    Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
                    video.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDurationLimit);
                    // Request code 120 matches the video branch in onActivityResult; quality 1 is
                    // the highest, and recording stops at 10 seconds.
                    startActivityForResult(video, 120);
                } else if (fileChooserParams != null
                        && fileChooserParams.getAcceptTypes() != null
                        && fileChooserParams.getAcceptTypes().length > 0
                        && fileChooserParams.getAcceptTypes()[0].equals("*/*")) {
                    checkCallback();
                    //文件上传
                    filePathCallback = fPathCallback;
                    // The current time in milliseconds becomes the file name, giving a new DCIM
                    // file for each request.
                    photoFileName = String.valueOf(System.currentTimeMillis());
                    File photoFile = new File(DCIM_PATH, photoFileName);
                    if (!photoFile.getParentFile().exists()) {
                        photoFile.getParentFile().mkdirs();
                    }
                    // A file Uri for EXTRA_OUTPUT, so the camera writes the full photo to
                    // photoFile and returns no data.
                    Uri imageUri = Uri.fromFile(photoFile);
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // 选择任意类型的文件
                    Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mediaIntent.setType("*/*");
                    Intent chooserIntent = Intent.createChooser(mediaIntent, "选择操作");
                    // 将拍照加入选择列表
                    Parcelable[] intentArray = {takePhotoIntent};
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    startActivityForResult(chooserIntent, 2);
                } else {
                    // A null, empty or unsupported accept type answers the callback with null at
                    // once.
                    cancelFileChooser();
                }

                // Returning true tells the WebView this client owns the callback, so every branch
                // above must answer it.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true stops the
                // default handling.
                webView.loadUrl(url);
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }

        });

        webView.loadUrl(DomainManager.getInstance().h5BaseUrl + "/pages/standard/qc_sdk/qc_customer_service");

    }

    private void checkCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
    }

    @Override
    public String getLayoutName() {
        return "qcfx_customer_service";
    }

    @Override
    public BasePresenter<SdkService, GameSdk> createPresenter() {
        // No presenter is created, and getLoginView also returns null.
        return null;
    }

    @Override
    public GameSdk getLoginView() {
        return null;
    }

    @Override
    public void onBack() {
        QcfxSdk.getInstance().popFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed activity answers the pending callback with null, whichever request
        // code it was.
        if (resultCode != Activity.RESULT_OK) {
            cancelFileChooser();
            return;
        }
        switch (requestCode) {
            //视频的回调处理
            case 120:
                if (filePathCallback == null) {
                    return;
                }
                Uri videoUri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    // The recorded video's Uri comes from the result intent and is passed on as it
                    // is, without deliverFile's file check.
                    videoUri = intent.getData();
                }
                if (filePathCallback != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        filePathCallback.onReceiveValue(new Uri[]{videoUri});
                    } else {
                        filePathCallback.onReceiveValue(new Uri[]{});
                    }
                    filePathCallback = null;
                }
                break;
            //拍照的回调处理
            case 1:
                // Rebuilds the photo path from photoFileName, which must still hold the name used
                // when the camera was started.
                File photoFile = new File(DCIM_PATH, photoFileName);
                deliverFile(photoFile);
                break;
            //文件上传的回调处理
            case 2:
                // 选择器中的拍照不返回数据，照片在 EXTRA_OUTPUT 指定的文件中
                if (intent == null || intent.getData() == null) {
                    deliverFile(new File(DCIM_PATH, photoFileName));
                    break;
                }
                Uri filePath = intent.getData();
                Activity activity = getActivity();
                File file;
                // Document Uris are resolved by provider. "primary:DCIM/a.jpg" becomes <external
                // storage>/DCIM/a.jpg, and a non-primary volume leaves path null. A downloads id
                // "raw:/x" becomes /x, while a numeric id is queried through public_downloads. A
                // media id "image:42" queries the images table for _ID 42.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(activity, filePath)) {
                    String path = null;
                    if ("com.android.externalstorage.documents".equals(filePath.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(filePath);
                        String[] split = docId.split(":");
                        String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if ("com.android.providers.downloads.documents".equals(filePath.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(filePath);
                        if (docId.startsWith("raw:")) {
                            path = docId.substring(4);
                        } else if (TextUtils.isDigitsOnly(docId)) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            path = PaymentApi.getDataColumn(activity, contentUri, null, null);
                        }
                    } else if ("com.android.providers.media.documents".equals(filePath.getAuthority())) {
                        String docId = DocumentsContract.getDocumentId(filePath);
                        String[] split = docId.split(":");
                        String type = split[0];
                        Uri contentUri = null;
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        // The same _ID selection is used for the image, video and audio tables,
                        // matching the numeric part after the colon.
                        String where = MediaStore.Images.Media._ID + "=?";
                        String[] selectionArgs = new String[]{split[1]};
                        path = PaymentApi.getDataColumn(activity, contentUri, where, selectionArgs);
                    }
                    file = path != null ? new File(path) : null;
                } else if ("content".equalsIgnoreCase(filePath.getScheme())) {
                    String path = PaymentApi.getDataColumn(activity, filePath, null, null);
                    file = path != null ? new File(path) : null;
                } else if ("file".equalsIgnoreCase(filePath.getScheme())) {
                    String path = filePath.getPath();
                    file = path != null ? new File(path) : null;
                } else {
                    file = null;
                }
                // Every path in this case ends here, so an unresolved Uri still answers the
                // pending callback.
                deliverFile(file);
                break;
        }
    }

    public final boolean checkStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or removed storage shows a toast and cancels the
        // pending request.
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        if (!mounted) {
            Toast.makeText(getActivity(), "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
            cancelFileChooser();
        }
        return mounted;
    }

    public final void cancelFileChooser() {
        // The Uri[] callback comes only from onShowFileChooser, which is available from Lollipop,
        // so older versions have nothing to answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    public final void deliverFile(File file) {
        // A null path, a directory or a missing file cancels the request instead of sending a Uri
        // that cannot be read.
        if (file == null || !file.isFile()) {
            cancelFileChooser();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback == null) {
                return;
            }
            // The file is sent as a one-element file Uri array, and the field is cleared so a
            // later result cannot answer the same request twice.
            Uri fileUri = Uri.fromFile(file);
            filePathCallback.onReceiveValue(new Uri[]{fileUri});
            filePathCallback = null;
        }
    }


}
