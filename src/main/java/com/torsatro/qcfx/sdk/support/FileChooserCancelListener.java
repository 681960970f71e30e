/*
 * Passes a cancelled upload-source dialog back to the customer service fragment.
 * CustomerServiceTest shows the page then receives null.
 */
package com.torsatro.qcfx.sdk.support;

import android.content.DialogInterface;

import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;

public class FileChooserCancelListener implements DialogInterface.OnCancelListener {
    public final CustomerServiceFragment fragment;

    public FileChooserCancelListener(CustomerServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelFileChooser();
    }
}
