/*
 * Casts the player's current stream to a selected Cast device and mirrors that state locally.
 * Selecting a route in MyMediaRouterCallback builds and connects a GoogleApiClient. On the first
 * connection (isNew 0) onConnected launches the receiver app. startChromecast then loads the
 * current playable's URL and metadata into a RemoteMediaPlayer, mutes the local music stream,
 * switches the route icon and marks SrvPlayer as casting. stopChromecast and teardown undo these
 * steps, and all of them share mApiClient, remoteMediaPlayer, applicationStarted and isNew. Volume
 * notifications from SrvPlayer become receiver volume steps.
 */
package com.dratezo.vista.chromecast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.media.MediaRouter;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.vo.BTPodcast;
import com.obdevik.utils.Logger;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class Chromecast {
    private static final String REMOTE_DISPLAY_APP_ID = "CAST_APP_ID_PLACEHOLDER";
    /**
     * Step size on the Cast volume scale of 0.0 to 1.0, so twenty steps cover the full range.
     */
    private static final double VOLUME_INCREMENT = 0.05;
    private static final String PARAM_ARTIST_NAME = "artistName";
    private static final String PARAM_SONG_NAME = "songName";
    private static final String PARAM_STATION_NAME = "radioName";
    private static final String PARAM_IS_NEW = "isNew";
    private static final String PARAM_IMAGE = "image";

    private ThemeableMediaRouteActionProvider mediaRouteActionProvider;
    private Cast.Listener castClientListener;
    private GoogleApiClient mApiClient;
    private CastDevice selectedDevice;
    /**
     * Starts at 0, becomes 1 once the first metadata is built, and is reset to 0 by
     * stopChromecast. It is sent to the receiver and also decides whether onConnected launches the
     * app.
     */
    private int isNew = 0;
    private boolean applicationStarted;
    private RemoteMediaPlayer remoteMediaPlayer;
    private MyMediaRouterCallback myMediaRouterCallback = new MyMediaRouterCallback();
    private UINavigationManager uiNavigationManager;

    public Chromecast(UINavigationManager uiNavigationManager) {
        this.uiNavigationManager = uiNavigationManager;
        // Registers for the player's notifications so volume-key events can be forwarded to the
        // receiver.
        SrvPlayer.getInstance().addObserver(foregroundObserver);
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return remoteMediaPlayer;
    }

    public static String getRemoteDisplayAppId() {
        return REMOTE_DISPLAY_APP_ID;
    }

    public void setMediaRouteActionProvider(ThemeableMediaRouteActionProvider mediaRouteActionProvider) {
        this.mediaRouteActionProvider = mediaRouteActionProvider;
    }

    public MyMediaRouterCallback getMyMediaRouterCallback() {
        return myMediaRouterCallback;
    }

    /**
     * Requires a connected mApiClient and a current playable. The flag is set first, so a teardown
     * during loading still stops the receiver app.
     */
    public void startChromecast() {
        applicationStarted = true;
        String mediaUrl = SrvPlayer.getInstance().getCurrentPlayable().getUrl();
        MediaMetadata mediaMetadata = getMediaMetadata();
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setContentType(uiNavigationManager.getString(R.string.audio_content_type))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();

        // Each start creates a fresh player, so the listeners and the message channel are attached
        // to this instance only.
        remoteMediaPlayer = new RemoteMediaPlayer();
        loadRemoteMediaPlayer(mediaInfo);
        loadRemoteMediaPlayerListeners();

        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        } catch (IOException e) {
            Logger.debug("CHROMECAST - Exception while creating channel: " + e.getMessage());
        }

        // The phone's music stream is muted so audio does not play locally and on the receiver at
        // once. addVolume in stopChromecast unmutes it.
        muteVolume();
        changeThemeableMediaRouteButtonDrawable(true);
        trackChromecast();
    }

    public void stopChromecast() {
        // Guarded by the casting flag, so a second call, for example from onRouteUnselected after
        // a disconnect, does nothing.
        if (SrvPlayer.getInstance().isCasting()) {
            isNew = 0;
            SrvPlayer.getInstance().setCasting(false);
            teardown();
            selectedDevice = null;
            addVolume();
            changeThemeableMediaRouteButtonDrawable(false);
        }
    }

    /**
     * The load is issued with autoplay set to true. If issuing it throws, the error is logged and
     * the status request is still sent.
     */
    private void loadRemoteMediaPlayer(MediaInfo mediaInfo) {
        try {
            remoteMediaPlayer.load(mApiClient, mediaInfo, true)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                                Logger.debug("CHROMECAST - Media loaded successfully");
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            Logger.debug("CHROMECAST - Problem occurred with media during loading: " + e.getMessage());
        } catch (Exception e) {
            Logger.debug("CHROMECAST - Problem opening media during loading: " + e.getMessage());
        }

        remoteMediaPlayer.requestStatus(mApiClient)
                .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (!result.getStatus().isSuccess()) {
                            Logger.debug("CHROMECAST - Failed to request status.");
                        }
                    }
                });
    }

    private void loadRemoteMediaPlayerListeners() {
        remoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
            }
        });
        remoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
            }
        });
    }

    /**
     * The seed is name@id, taken from the playlist's first seed name or else from the podcast;
     * with neither it is "null@0". For example, seed names ["Rock"] with id 12 give "Rock@12". A
     * playlist must have at least one seed name.
     */
    private void trackChromecast() {
        String seedName = null;
        int seedId = 0;
        BTPlaylist currentPlaylist = SrvPlayer.getInstance().getCurrentPlaylist();
        BTPodcast currentPodcast = SrvPlayer.getInstance().getCurrentPodcast();
        if (currentPlaylist != null) {
            seedName = currentPlaylist.getSeednames()[0];
            seedId = currentPlaylist.getSeedId();
        } else if (currentPodcast != null) {
            seedName = String.valueOf(currentPodcast.getName());
            seedId = currentPodcast.getId();
        }
        String seed = seedName + "@" + seedId;
        long currentPlayableDuration = SrvPlayer.getInstance().getListeningTime();
        SrvAnalytics.getInstance().trackChromecast(seed, currentPlayableDuration);
    }

    private MediaMetadata getMediaMetadata() {
        // The artist is the text before the first " - " in the info title, so "Artist - Song"
        // gives "Artist". A title without the separator is used whole.
        String artistName = SrvPlayer.getInstance().getCurrentPlayable().getInfoTitle().split(" - ")[0];
        String songName = SrvPlayer.getInstance().getCurrentPlayable().getInfoText();
        String image = SrvPlayer.getInstance().getCurrentPlayable().getBigImageUrl();
        String stationName = null;
        BTPlaylist currentPlaylist = SrvPlayer.getInstance().getCurrentPlaylist();
        BTPodcast currentPodcast = SrvPlayer.getInstance().getCurrentPodcast();
        // The playlist name takes precedence over the podcast name. With neither, the station name
        // is null.
        if (currentPlaylist != null) {
            stationName = currentPlaylist.getPlaylistname();
        } else if (currentPodcast != null) {
            stationName = currentPodcast.getName();
        }
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, songName);
        mediaMetadata.putString(PARAM_ARTIST_NAME, artistName);
        mediaMetadata.putString(PARAM_IMAGE, image);
        mediaMetadata.putString(PARAM_SONG_NAME, songName);
        mediaMetadata.putString(PARAM_STATION_NAME, stationName);
        mediaMetadata.putInt(PARAM_IS_NEW, isNew);
        Logger.debug(PARAM_ARTIST_NAME + ": " + artistName + " " + PARAM_IMAGE + ": " + image + " " + PARAM_SONG_NAME + ": " + songName + " " + PARAM_STATION_NAME + ": " + stationName + " " + PARAM_IS_NEW + ": " + isNew);
        // The first metadata after a fresh start carries isNew 0, and every later one carries 1.
        if (isNew == 0) isNew = 1;

        return mediaMetadata;
    }

    /**
     * Each selection builds a new GoogleApiClient for the chosen device and overwrites mApiClient.
     */
    public class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            selectedDevice = CastDevice.getFromBundle(info.getExtras());
            // The listener reads mApiClient when it fires, and teardown may have set it to null by
            // then, which is why each callback checks it.
            castClientListener = new Cast.Listener() {

                @Override
                public void onApplicationStatusChanged() {
                    if (mApiClient != null) {
                        Logger.debug("CHROMECAST - onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(mApiClient));
                    }
                }

                @Override
                public void onVolumeChanged() {
                    if (mApiClient != null) {
                        Logger.debug("CHROMECAST - onVolumeChanged: " + Cast.CastApi.getVolume(mApiClient));
                    }
                }

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    // A disconnect on the receiver side ends the session and releases the client
                    // here as well.
                    stopChromecast();
                    teardown();
                }
            };
            ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
            ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(selectedDevice, castClientListener);
            mApiClient = new GoogleApiClient.Builder(uiNavigationManager)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            // connect is asynchronous. Its outcome arrives in ConnectionCallbacks or
            // ConnectionFailedListener.
            mApiClient.connect();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            stopChromecast();
        }
    }

    public void changeThemeableMediaRouteButtonDrawable(boolean cast) {
        // Also sets the player's casting flag, which is what stopChromecast later checks. It
        // requires setMediaRouteActionProvider to have been called and the provider to have
        // created its button; otherwise the null reference throws.
        SrvPlayer.getInstance().setCasting(cast);
        @DrawableRes int id = R.drawable.icon_chromecast;
        if (cast) {
            id = R.drawable.icon_chromecast_conectado;
        }
        Drawable drawable = uiNavigationManager.getResources().getDrawable(id);
        ThemeableMediaRouteButton mediaRouteButton = mediaRouteActionProvider.getThemeableMediaRouteButton();
        mediaRouteButton.setRemoteIndicatorDrawable(drawable);
    }

    /**
     * The receiver app is stopped and the channel removed only when the app was started and the
     * client is connected or connecting. The client and device are always dropped, so a repeated
     * call finds mApiClient null and only clears the device.
     */
    public void teardown() {
        Logger.debug("CHROMECAST - teardown");
        String mSessionId = null;
        if (mApiClient != null) {
            if (applicationStarted) {
                if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                    try {
                        Cast.CastApi.stopApplication(mApiClient, mSessionId);
                        if (remoteMediaPlayer != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, remoteMediaPlayer.getNamespace());
                            remoteMediaPlayer = null;
                        }
                    } catch (IOException e) {
                        Logger.debug("CHROMECAST - Exception while removing channel: " + e.getMessage());
                    }
                    mApiClient.disconnect();
                }
                applicationStarted = false;
            }
            mApiClient = null;
        }
        selectedDevice = null;
    }

    public void muteVolume() {
        ((AudioManager) uiNavigationManager.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    public void addVolume() {
        ((AudioManager) uiNavigationManager.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Reacts only to the "VolumeDown" and "VolumeUp" arguments and ignores other notifications.
     */
    private Observer foregroundObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            String volume = arg.toString();
            if (volume.equals("VolumeDown")) {
                volumeDown();
            } else if (volume.equals("VolumeUp")) {
                volumeUp();
            }
        }
    };

    /**
     * Example: a volume of 0.98 becomes min(1.03, 1.0) = 1.0. At 1 or above nothing is sent.
     * Errors from setVolume are ignored.
     */
    private void volumeUp() {
        if (remoteMediaPlayer != null && mApiClient != null) {
            double currentVolume = Cast.CastApi.getVolume(mApiClient);
            if (currentVolume < 1) {
                try {
                    Cast.CastApi.setVolume(mApiClient, Math.min(currentVolume + VOLUME_INCREMENT, 1.0));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Example: a volume of 0.03 becomes max(-0.02, 0.0) = 0.0. At 0 nothing is sent.
     */
    private void volumeDown() {
        if (remoteMediaPlayer != null && mApiClient != null) {
            double currentVolume = Cast.CastApi.getVolume(mApiClient);
            if (currentVolume > 0) {
                try {
                    Cast.CastApi.setVolume(mApiClient, Math.max(currentVolume - VOLUME_INCREMENT, 0.0));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Requires an active session, because remoteMediaPlayer is null before startChromecast and
     * after teardown.
     */
    public void pause() {
        remoteMediaPlayer.pause(mApiClient);
    }

    public void play() {
        remoteMediaPlayer.play(mApiClient);
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            // When isNew is already 1, meaning a session was started and not stopped, the receiver
            // app is not relaunched and loading starts directly.
            if (isNew == 0) {
                try {
                    Cast.CastApi.launchApplication(mApiClient, REMOTE_DISPLAY_APP_ID, false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            if (status.isSuccess()) {
                                                startChromecast();
                                            }
                                        }
                                    });
                } catch (Exception e) {
                    Logger.debug("CHROMECAST - Failed to launch application: " + e.getMessage());
                    SrvAnalytics.getInstance().trackChromecastError(e.getMessage(), 0);
                    teardown();
                }
            } else {
                startChromecast();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            SrvAnalytics.getInstance().trackChromecastError("CHROMECAST - onConnectionSuspended", cause);
            // Only a lost network shows a message. Other causes are tracked and nothing more.
            switch (cause) {
                case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                    uiNavigationManager.showNoConnectionMessage();
                    break;
            }
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Releases only the client and device. Unlike stopChromecast, it leaves the casting
            // flag, the icon and the local mute unchanged.
            teardown();
        }
    }
}
