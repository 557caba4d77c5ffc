package com.dratezo.vista.mystations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dratezo.R;
import com.dratezo.util.PermissionHelper;

/**
 * Asks where the new avatar comes from: the gallery, or the camera when the "MUST_SHOW_CAMERA_OPTION"
 * argument is true. The target fragment must be the MyStationsFragment that imports the picture.
 */
public class ImportPhotoDialog extends DialogFragment {

    private static final String MUST_SHOW_CAMERA_OPTION = "MUST_SHOW_CAMERA_OPTION";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean mustShowCameraOption = getArguments() != null && getArguments().getBoolean(MUST_SHOW_CAMERA_OPTION);

        // The position of each option gives its request code in MyStationsFragment.
        final int[] requestCodes;
        String[] options;
        if (mustShowCameraOption) {
            requestCodes = new int[]{MyStationsFragment.GALLERY_IMAGE, MyStationsFragment.CAMERA_IMAGE};
            options = new String[]{getString(R.string.import_photo_gallery), getString(R.string.import_photo_camera)};
        } else {
            requestCodes = new int[]{MyStationsFragment.GALLERY_IMAGE};
            options = new String[]{getString(R.string.import_photo_gallery)};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.import_photo_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        importFrom(requestCodes[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    /**
     * The camera needs the camera permission and the gallery the storage one. Without it the
     * permission is asked through the target fragment, whose onRequestPermissionsResult goes on
     * with the import of the source chosen here.
     */
    private void importFrom(int requestCode) {
        MyStationsFragment target = (MyStationsFragment) getTargetFragment();
        if (target == null) {
            return;
        }
        target.currentIntentCode = requestCode;
        PermissionHelper permissionHelper = new PermissionHelper(getActivity());

        if (requestCode == MyStationsFragment.CAMERA_IMAGE) {
            if (permissionHelper.hasAccessToCamera()) {
                target.importPicture(requestCode);
            } else {
                permissionHelper.requestPermissionCamera(target);
            }
        } else {
            if (permissionHelper.hasAccessToExternalStorage()) {
                target.importPicture(requestCode);
            } else {
                permissionHelper.requestAccessToExternalStorage(target);
            }
        }
    }
}
