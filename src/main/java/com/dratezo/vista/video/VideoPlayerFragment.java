/*
 * Fragment that plays one YouTube video given by id and developer key, and reports playback to
 * analytics. onCreate reads both arguments and starts player initialization only when both are
 * present. onInitializationSuccess wires listeners, loads the video unless state was restored, and
 * stores the player. onVideoStarted reports the start, onVideoEnded sets a flag, and onDestroyView
 * reports viewing time from that flag before releasing the player. The hosting activity must be a
 * YoutubeVideoActivity, since it is cast and registered as the fullscreen listener.
 */
package com.dratezo.vista.video;

import android.os.Bundle;

import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.utils.Logger;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * A YouTube player fragment.
 * Use the {@link VideoPlayerFragment#newInstance} factory method to create instances of this fragment.
 */
public final class VideoPlayerFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {
    public static final String ARGUMENT_VIDEO_ID = "videoId";

    public static final String ARGUMENT_DEVELOPER_KEY = "devKey";

    private String videoId;

    private String devKey;

    private YouTubePlayer player;

    /**
     * Set by onVideoEnded so the reported viewing time is the full duration rather than the
     * current position.
     */
    private boolean ended;


    public VideoPlayerFragment() {
    }

    public static VideoPlayerFragment newInstance(String videoId, String devKey) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_VIDEO_ID, videoId);
        args.putString(ARGUMENT_DEVELOPER_KEY, devKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getArguments().getString(ARGUMENT_VIDEO_ID);
        devKey = getArguments().getString(ARGUMENT_DEVELOPER_KEY);

        if (!(videoId == null) && !(devKey == null)) {
            // This fragment receives the success or failure callback.
            initialize(devKey, this);
        }
    }


    @Override
    public void onDestroyView() {
        // Null until initialization succeeds and after it fails, so nothing is reported or
        // released then.
        if (player != null) {
            registerViewingTime();
            player.release();
        }
        super.onDestroyView();
    }

    private void registerViewingTime() {
        long videoViewingTime = 0;
        try {
            // Integer division truncates: 95,500 ms gives 95 seconds. If the player call throws,
            // the exception is logged and 0 is reported.
            int milliseconds = ended ? player.getDurationMillis() : player.getCurrentTimeMillis();
            videoViewingTime = milliseconds / 1000;
        } catch (Throwable e) {
            Logger.logException(e);
        }
        SrvAnalytics.getInstance().trackViewingTime(videoId, videoViewingTime);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        ended = false;
        // With the custom-layout flag the activity, as fullscreen listener, handles layout changes
        // when fullscreen toggles.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        player.setOnFullscreenListener((YoutubeVideoActivity) getActivity());
        player.setPlayerStateChangeListener(this);
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        // A restored player resumes its own state, so the video is loaded only on a fresh start.
        if (!wasRestored) {
            if (videoId != null)
                player.loadVideo(videoId);
        }

        // Stored after the listeners are set, so setFullscreen and onDestroyView only see a
        // configured player.
        this.player = player;
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        player = null;
    }

    /**
     * Does nothing before initialization completes or after it fails.
     */
    public void setFullscreen(boolean fullscreen) {
        if (player != null) {
            player.setFullscreen(fullscreen);
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {
        SrvAnalytics.getInstance().trackInitVideo(videoId);
    }

    @Override
    public void onVideoEnded() {
        ended = true;
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }
}
