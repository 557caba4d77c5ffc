/*
 * Checks and requests the runtime permissions for writing external storage and for the camera. The
 * has* methods compare ContextCompat's result for the stored context with PERMISSION_GRANTED. The
 * request* methods ask through a support Fragment and pass a fixed request code, so that
 * fragment's permission-result callback can tell which request is being answered.
 */
package com.dratezo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.google.inject.Inject;

public class PermissionHelper {

    /**
     * These request codes come back in the fragment's permission-result callback; they must differ
     * from each other so the two requests can be told apart.
     */
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 11;
    public static final int REQUEST_PERMISSION_CAMERA = 12;

    @Inject
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean hasAccessToExternalStorage(){
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasAccessToCamera(){
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public void requestAccessToExternalStorage(Fragment fragment){
            fragment.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionCamera (Fragment fragment){
        fragment.requestPermissions(
                new String[]{Manifest.permission.CAMERA},
                REQUEST_PERMISSION_CAMERA);
    }
}
