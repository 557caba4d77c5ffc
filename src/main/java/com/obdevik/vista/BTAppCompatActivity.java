/*
 * Base activity that, on every resume, reads the profile setting "batterymanagement" and keeps the
 * screen on unless that setting parses as true.
 */
package com.obdevik.vista;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obdevik.aplicacion.SrvProfile;

public class BTAppCompatActivity extends AppCompatActivity {


    public BTAppCompatActivity() {
        super();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //force screen to stay alive
        final String batteryMngKey = SrvProfile.getInstance().getData("batterymanagement");
        // Boolean.valueOf gives true only for "true", ignoring case, so a null, empty or other
        // value keeps the screen on.
        final boolean batteryMngEnabled = Boolean.valueOf(batteryMngKey);
        if (!batteryMngEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


    }

}
