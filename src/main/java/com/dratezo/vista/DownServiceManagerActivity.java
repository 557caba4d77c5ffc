/*
 * Screen shown while the backend service is down: it pauses playback and offers a retry that
 * reloads the settings asynchronously. It observes SrvProfile from onStart until onDestroy. When
 * the retry reports success it opens UISplash and finishes, and onDestroy then restarts the
 * player.
 */
package com.dratezo.vista;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;

import java.util.Observable;
import java.util.Observer;

public class DownServiceManagerActivity extends Activity implements Observer {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_service_down);
        setupView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so playback stays paused while this screen is in front.
        SrvPlayer.getInstance().pause();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Registered in onStart but removed only in onDestroy, so notifications keep arriving
        // while the activity is stopped.
        SrvProfile.getInstance().addObserver(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        SrvProfile.getInstance().deleteObserver(this);
        SrvPlayer.getInstance().restart();
        super.onDestroy();
    }

    private void setupView() {
        Button retryButton = (Button)findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the service-down flag before retrying; the result arrives later through
                // update.
                SrvProfile.getInstance().setMustShowServiceDown(false);
                SrvProfile.getInstance().retryGetOnLoadSettingsAsync(SrvBase.getAppVersion(),true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing this activity, so the user cannot go
        // back into the app from here.
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the retry-success notification is acted on; all others are ignored.
        if (data.equals("GetOnLoadSettingsFromDownServiceOK")) {
            this.goToUISplash();
        }
    }

    public void goToUISplash() {
        Intent intent = new Intent(this, UISplash.class);
        // Reuses an existing UISplash and clears the activities above it, then finish removes this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("STARTED_SESSION", true);
        startActivity(intent);
        finish();
    }
}
