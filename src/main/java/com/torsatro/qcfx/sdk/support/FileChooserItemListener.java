/*
 * Acts on the picture source chosen in the upload dialog. It starts either the camera or the
 * gallery, and the fragment handles the result in onActivityResult under the matching request
 * code.
 */
package com.torsatro.qcfx.sdk.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;

import java.io.File;

/**
 * 上传图片的选项：0 拍摄（照片存到 DCIM_PATH/photoFileName，请求码 1），1 从相册中选择（请求码 2）
 */
public class FileChooserItemListener implements DialogInterface.OnClickListener {
    public final CustomerServiceFragment fragment;

    public FileChooserItemListener(CustomerServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // If storage is not mounted, the camera choice starts nothing.
            if (fragment.checkStorageMounted()) {
                // The name is kept on the fragment so the result handler can find the photo. The
                // current time in milliseconds gives each shot its own file, for example
                // <millis>.jpg.
                fragment.photoFileName = System.currentTimeMillis() + ".jpg";
                File photo = new File(CustomerServiceFragment.DCIM_PATH, fragment.photoFileName);
                // Creates the DCIM folder when it is missing, so the path passed as EXTRA_OUTPUT
                // has a folder to write into.
                photo.getParentFile().mkdirs();
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                fragment.startActivityForResult(camera, 1);
            }
        } else {
            // Any which other than 0 opens the gallery with request code 2.
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }
}
