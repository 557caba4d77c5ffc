/*
 * Hosts one video: reads the id from its intent, finishes when it is missing, and otherwise reuses
 * or adds the player fragment under the tag "video". It keeps the player's fullscreen state in
 * line with orientation at creation and on configuration changes, and applies fullscreen changes
 * the player reports to this activity as its listener. On each resume it starts any deep-link
 * intent held by SrvPlayer.
 */
package com.dratezo.vista.video;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.vista.BTAppCompatActivity;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A simple {@link android.app.Activity} subclass.
 */
public final class YoutubeVideoActivity extends BTAppCompatActivity implements YouTubePlayer.OnFullscreenListener{
    public static final String EXTRA_VIDEO_ID = "videoId";

    private VideoPlayerFragment videoFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video);

        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);

        if (videoId == null) {
            finish();
        } else {
            // After recreation the fragment manager restores the earlier fragment under this tag.
            videoFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("video");

            // A new player fragment is added only when none was restored.
            if (videoFragment == null) {
                videoFragment = VideoPlayerFragment.newInstance(videoId, getString(R.string.youtube_developer_key));
                getSupportFragmentManager().beginTransaction().add(R.id.video_box, videoFragment, "video").commit();
            }

            // Landscape starts fullscreen and portrait does not; the fragment ignores the call
            // until its player is ready.
            setFragmentFullscreen(isLandscape());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SrvPlayer srvPlayer = SrvPlayer.getInstance();
        // Launched again on every resume for as long as the intent stays set.
        if (srvPlayer.deepLinkIntent != null) {
            startActivity(srvPlayer.deepLinkIntent);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isLandscape() {
        return ((getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFragmentFullscreen(isLandscape());
    }

    @Override
    public void onFullscreen(boolean b) {
        setFragmentFullscreen(b);
    }

    private void setFragmentFullscreen(boolean fullscreen) {
        videoFragment.setFullscreen(fullscreen);
    }
}
