/*
 * Activity that shows the companion image of an audio ad while SrvPlayer reports one playing, and
 * closes at once otherwise. The cover URL, click URL and background color arrive as intent extras.
 * A tap opens the click URL in a viewer. Pressing back or a failed image load tells the player
 * that the companion was dismissed. The activity observes SrvPlayer, registering in onCreate and
 * unregistering in onDestroy, and finishes on a "hideAudioAd" notification.
 */
package com.obdevik.vista;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obdevik.R;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class UIAudioAdCompanion extends Activity implements Observer, View.OnClickListener {

    public static final String KEY_COVER_URL = "cover";
    public static final String KEY_CLICK_URL = "click";
    public static final String KEY_BACKGROUND_COLOR = "back";
    ImageView audioadImageView;
    private String valueClickUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //verificar si hay un audio ad en reproduccion
        if (SrvPlayer.getInstance().isPlayingAudioAd()) {
            setContentView(R.layout.audioad);

            String valueCoverUrl = Utils.decodeUrl((getIntent().getStringExtra(KEY_COVER_URL)));
            valueClickUrl = Utils.decodeUrl(getIntent().getStringExtra(KEY_CLICK_URL));
            String valueBackground = getIntent().getStringExtra(KEY_BACKGROUND_COLOR);
            audioadImageView = (ImageView) findViewById(R.id.audioadImage);
            // Any '#' is removed before parsing. Six digits are treated as opaque, and eight
            // digits carry their own alpha byte. Values that fail to parse are only logged.
            String colorHex = StringUtils.trim(valueBackground.replace("#", ""));
            try {
                final long parsedColor = Long.parseLong(colorHex, 16);
                // Example: "#FF8800" becomes FF8800, six digits, so ORing in alpha gives
                // 0xFFFF8800; "80FF8800" keeps its alpha of 80. The cast keeps the low 32 bits, so
                // a color with a high alpha becomes a negative int, the form Android colors take.
                final int backgroundColorValue = (int) (colorHex.length() == 6 ? parsedColor | 0xFF000000L : parsedColor);
                audioadImageView.setBackgroundColor(backgroundColorValue);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }

            audioadImageView.setOnClickListener(this);
            audioadImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // An empty or missing cover leaves nothing to show, so the screen is dismissed through
            // onBackPressed, which also notifies the player.
            if (TextUtils.isEmpty(valueCoverUrl)) {
                onBackPressed();
            } else {
                try {
                    // The image loads asynchronously; on failure the callback dismisses the screen
                    // the same way.
                    Picasso.with(this).load(valueCoverUrl).into(audioadImageView, new Callback.EmptyCallback() {
                        @Override
                        public void onError() {
                            UIAudioAdCompanion.this.onBackPressed();
                        }
                    });
                } catch (Throwable t) {
                    Logger.logException(t);
                }
            }


        } else {
            finish();
        }
        // Registered even when finish was already called above; onDestroy still runs and removes
        // it.
        SrvPlayer.getInstance().addObserver(this);
    }

    @Override
    public void onClick(View v) {

        // Requires more than one character after trimming, so a blank or single-character URL
        // makes the tap do nothing.
        if (valueClickUrl != null && valueClickUrl.trim().length() > 1) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(valueClickUrl));
            startActivity(intent);
            finish();

        }

    }

    @Override
    protected void onDestroy() {
        SrvPlayer.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The player is notified before closing, so each dismissal through this method is
        // reported.
        SrvPlayer.getInstance().onAudioAdCompanionDismissed();
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the "hideAudioAd" message finishes the screen, and other notifications are ignored.
        // data must not be null, because toString is called on it.
        if (data.toString().equals("hideAudioAd")) {
            finish();
        }
    }

}
