/*
 * Coordinates audio playback as a lazily created singleton. It feeds a BTPlayer from a
 * BTQueueManager that holds either songs from a playlist or audios from a podcast, and turns
 * player and queue callbacks into messages on a BTPlayerHandler. Starting a playlist or podcast,
 * skipping, and refilling the song queue each run on a new thread. These threads share the queue
 * type, current playlist and podcast, and the skipping, loading and empty-queue flags kept here.
 * Before switching sources, backUp saves the type and source so recover can restore them if the
 * start fails, while playback events go to BTRegisterPlayableManager and SrvAnalytics.
 */
package com.obdevik.aplicacion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.obdevik.CoreApplication;
import com.obdevik.R;
import com.obdevik.TaggingManager;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.dominio.BTPlayer;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTSeed;
import com.obdevik.dominio.BTSong;
import com.obdevik.dominio.vo.BTAudio;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTPodcast;
import com.obdevik.dominio.vo.BTSkin;
import com.obdevik.estructura.DALPlayerFacade;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Overrides onEmptyQueue and onQueueDepleting as the queue's consumer, and notify as the handler's
 * Notifyer.
 */
public class SrvPlayer extends SrvBase implements BTQueueManager.Consumer, BTPlayerHandler.Notifyer {

    /**
     * Reset to null by stopAndFinish and logout, so the next getInstance call builds a fresh
     * player, queue and state.
     */
    private static SrvPlayer myInstance;

    /**
     * Snapshot written by backUp and read by recover. Only the podcast or the playlist field is
     * written, whichever matches the queue type at backup time, so the other may hold an older
     * value.
     */
    private int backupQueueType;
    private BTPodcast backupPodcast;
    private BTPlaylist backupPlaylist;

    /**
     * Values for currentQueueType. NONE means no source is loaded, SONGS a playlist whose queue is
     * refilled from the server in batches, and AUDIOS a podcast whose audios are all queued at
     * once.
     */
    public static final int QUEUE_TYPE_NONE = -1;
    public static final int QUEUE_TYPE_SONGS = 0;
    public static final int QUEUE_TYPE_AUDIOS = 1;

    public Intent deepLinkIntent = null;

    /** Indicates if queue has ended and just needs to inform and clean up. */
    private boolean mustInformEmptyQueue = false;


    /**
     * Set by skip to ignore further skips. It is cleared when the next playable begins, when more
     * songs are added in fillQueueAsync, when the skip worker fails, or when onEmptyQueue or
     * cleanUpAndInform run.
     */
    private boolean alreadySkipping = false;
    /**
     * Only stored here, through the isInTryToRetryScreen(boolean) setter.
     */
    private boolean inTryToRetryScreen = false;
    private boolean casting = false;

    private BTPlayer currentPlayer = new BTPlayer();
    /**
     * Last ad passed to showInterstitial(BTAudioAdVO) or showCompanion, kept alongside the copy
     * sent as the handler message object.
     */
    public BTAudioAdVO audioAd;
    /**
     * The queue manager receives this instance at construction, which is how its callbacks reach
     * onEmptyQueue and onQueueDepleting.
     */
    private BTQueueManager queueManager = new BTQueueManager(this);
    private BTRegisterPlayableManager registerPlayableManager = new BTRegisterPlayableManager();

    /**
     * Seconds played of the previous playable, stored by onPlayerFinished only when a playable
     * ends naturally.
     */
    private long previousPlayableTime;
    /**
     * After update, at most one of these two is set, and it matches currentQueueType.
     */
    private BTPodcast currentPodcast = null;
    private BTPlaylist currentPlaylist = null;

    /**
     * Limits passed to setQueueLimits for song queues: minimum 3 and length 8. Podcast queues use
     * 1 and -1 instead.
     */
    public static final int QUEUE_TYPE_SONGS_LEN = 8;
    public static final int QUEUE_TYPE_SONGS_MIN_LEN = 3;

    /**
     * Most UI-facing events in this class are posted here as empty or object-carrying messages
     * identified by a PlayerAsyncEnum code.
     */
    private Handler playerHandler = new BTPlayerHandler(this);

    /** Last queue type set. */
    private int currentQueueType = QUEUE_TYPE_NONE;

    /** Keeps track of the app; the app is on foreground or in background. */
    private boolean foreground;

    /**
     * Passes arg from the handler on to the observers registered on this service, calling
     * setChanged before notifyObservers.
     */
    @Override
    public void notify(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    /** Indicates if we are retrieving a new set of songs to fill the queue. */
    private boolean isLoadingMore;

    /**
     * Mirrors the progress-circle state. setWaiting updates it and posts the matching show or hide
     * message.
     */
    private boolean isWaiting;

    // A private Constructor prevents any other
    // class from instantiating.
    private SrvPlayer() {

    }

    // Lazily creates the single instance; synchronized so that
    // concurrent callers never create two instances.
    public static synchronized SrvPlayer getInstance() {
        if(myInstance == null) {
            myInstance = new SrvPlayer();
        }

        return myInstance;
    }

    public BTPlaylist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public BTPodcast getCurrentPodcast() {
        return currentPodcast;
    }

    public int getSessionID(){
        return currentPlayer.getSessionID();
    }

    public boolean isCasting() {
        return casting;
    }

    public void setCasting(boolean casting) {
        this.casting = casting;
    }

    public BTPlayable getNextPlayable() {
        return queueManager.getNextPlayable();
    }

    /**
     * Returns 0 when the queue has no current playable, without asking the player.
     */
    public int getPlayingProgress() {
        return getCurrentPlayable() != null ? currentPlayer.getPlayingPercent() : 0;
    }

    /**
     * getTimePlayed is in milliseconds and toSeconds truncates, so 95400 ms becomes 95 s.
     */
    public long getTimePlayedInSeconds() {
        long tm = 0;

        if (currentPlayer != null)
            tm = TimeUnit.MILLISECONDS.toSeconds(currentPlayer.getTimePlayed());

        return tm;
    }

    ////////////////////////////////////////////////
    ////////////Media player mutators///////////////
    ///////////////////////////////////////////////

    public void setSessionID(int sessionid) {
        currentPlayer.setSessionID(sessionid);
    }

    /**
     * Acts only when no skip is in progress. With a next playable queued, a new thread does the
     * work. Without one, it goes straight to onEmptyQueue, which clears alreadySkipping for song
     * and podcast queues. With QUEUE_TYPE_NONE, the flag stays set.
     */
    public void skip() {
        if (!alreadySkipping) {
            alreadySkipping = true;

            if (queueManager.queueHasNext()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The skip is registered and timed before startNewPlayable, so the
                            // event and listening time describe the playable being left, not the
                            // next one.
                            register(BTRegisterPlayableManager.RegisterEvents.PREVIOUS_SONG_SKIPPED);
                            trackListeningTime();
                            SrvAnalytics.getInstance().trackSongSkipped();
                            saveSkipSpent();
                            startNewPlayable();
                            playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_SKIPPED);
                        } catch(Exception ex) {
                            Logger.logException(ex);
                            showErrorMessage();
                            alreadySkipping = false;
                        }
                    }

                    // Records the skip in the profile's SkipCounter as Unix time in seconds, then
                    // persists the whole counter using the application context.
                    private void saveSkipSpent() {
                        long timeInSeconds = System.currentTimeMillis() / 1000;
                        SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();
                        skipCounter.saveSkip(timeInSeconds);

                        new SkipCounterPersister(CoreApplication.getAppContext()).persist(skipCounter);
                    }
                }).start();
            }
            else {
                onEmptyQueue();
            }
        }
    }

    /**
     * Compares only the id of currentPlaylist, not whether audio is running. A null
     * currentPlaylist throws inside the try, so the result stays false.
     */
    public boolean isPlaylistPlaying(int pId){
        boolean isPlaying = false;
        try{
            if(currentPlaylist.getPlaylistId() == pId){
                isPlaying = true;
            }
        }catch (Exception e){}

        return isPlaying;
    }

    public boolean isPlaying(){
        return currentPlayer.isPlaying();
    }

    public boolean isStopped(){
        return currentPlayer.isStopped();
    }

    public void stop() {
        if(currentPlayer != null)
            currentPlayer.stop();
    }

    public void pause() {
        if(currentPlayer != null)
            currentPlayer.pause();
    }

    /**
     * Pending play registers are saved before the player stops. The queue is then emptied, the UI
     * is asked to close, and the singleton is dropped so getInstance builds a new one.
     */
    public void stopAndFinish() {
        registerPlayableManager.savePending();
        currentPlayer.stopAndFinish();
        queueManager.updateConsumer(false);
        queueManager.clear();
        showClosingApp();
        myInstance = null;
    }

    public void Resume () {
        currentPlayer.resume();
    }

    public boolean isService() {
        return currentPlayer.isServiceInitialized();
    }

    /**
     * Unlike stopAndFinish, this does not save pending registers, clear the queue or post the
     * closing message, but it does terminate TaggingManager.
     */
    public void logout() {
        if (currentPlayer != null)
            currentPlayer.stopAndFinish();

        TaggingManager.terminate();

        myInstance = null;
    }

    /**
     * Every queue type other than QUEUE_TYPE_AUDIOS restarts the current playlist, if any.
     */
    public void restart() {
        // For podcasts this replays currentPodcast even when it is null, in which case
        // start(BTPodcast) broadcasts a failure result.
        if (currentQueueType == QUEUE_TYPE_AUDIOS)
            start(currentPodcast);
        else if (currentPlaylist != null)
            start(currentPlaylist);
    }

    ////////////////////////////////////////////////
    ///////////////Queue managing//////////////////
    ///////////////////////////////////////////////

    public BTPlayable getCurrentPlayable() {
        return queueManager.getCurrentPlayable();
    }

    public BTPlayable getPreviousPlayable() {
        return queueManager.getPreviousPlayable();
    }

    /**
     * Only song queues are refilled, and only one fetch runs at a time. The worker fetches the
     * missing songs from DALPlayerFacade and appends them. It then sets mustInformEmptyQueue when
     * nothing came back and no next playable is queued, so the next startNewPlayable cleans up
     * instead of playing.
     */
    public void fillQueueAsync() {

        if (currentQueueType == QUEUE_TYPE_SONGS && !isLoadingMore) {
            // Taken before the thread starts, so the request size reflects the queue at the moment
            // of the call; zero means the queue is full and no worker starts.
            final int count =  queueManager.getCountToFillQueue();
            if (count > 0) {
                // Set only when a worker starts, because the worker is what clears it.
                isLoadingMore = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean neitherSongsWhereObtained = false;
                        try {
                            List<BTSong> newSongs = DALPlayerFacade.getInstance().getMoreSongs(count);

                            if (newSongs.isEmpty())
                                neitherSongsWhereObtained = true;
                            else {
                                addSongsToQueue(newSongs);

                                playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.HANDLERMSG_GETMORESONGS_OK);

                                // New songs also end a skip that is still flagged, so skipping is
                                // possible again once the queue has content.
                                if (alreadySkipping)
                                    alreadySkipping = false;
                            }

                        } catch (SocketException ex) {
                            neitherSongsWhereObtained = true;
                            Logger.logException(ex);
                        } catch (ConnectTimeoutException ex) {
                            neitherSongsWhereObtained = true;
                            Logger.logException(ex);
                        } catch (UnknownHostException ex) {
                            neitherSongsWhereObtained = true;
                            Logger.logException(ex);
                        } catch (Exception ex) {
                            neitherSongsWhereObtained = true;
                            Logger.logException(ex);
                        }

                        // Cleared whether or not the fetch succeeded, so a later onQueueDepleting
                        // can start another attempt.
                        isLoadingMore = false;

                /* There where no obtained songs but
                from a previous fill we still have some in our queue.
                If this is the case we just let the current queue end
                without any other actions, a call to startNewPlayable will trigger
                the onEmptyQueue and show the appropiate message.
                 */
                        if (neitherSongsWhereObtained) {
                            if (queueManager.queueHasNext())
                                mustInformEmptyQueue = false;
                            else
                                mustInformEmptyQueue = true;
                        }
                        else {
                            mustInformEmptyQueue = false;
                            // FULL_QUEUE is posted only after songs were actually added.
                            playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.FULL_QUEUE);
                        }
                    }
                }).start();
            }
        }
    }

    public void showInterstitial() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_INTERSTITIAL_MAIN);
    }

    public void hideInterstitial() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.HIDE_INTERSTITIAL_MAIN);
    }

    /**
     * Keeps the ad in audioAd and also sends it as the message object, so the handler gets it
     * together with the SHOW_INTERSTITIAL_AUDIOAD code.
     */
    public void showInterstitial(BTAudioAdVO ad) {
        audioAd = ad;
        Message msg = new Message();
        msg.what = BTPlayerHandler.PlayerAsyncEnum.SHOW_INTERSTITIAL_AUDIOAD;
        msg.obj = ad;
        playerHandler.sendMessage(msg);
    }

    /**
     * Same pattern as showInterstitial(BTAudioAdVO), but with the companion-image message code.
     */
    public void showCompanion(BTAudioAdVO ad) {
        audioAd = ad;
        Message msg = new Message();
        msg.what = BTPlayerHandler.PlayerAsyncEnum.SHOW_AUDIO_AD_IMG;
        msg.obj = ad;
        playerHandler.sendMessage(msg);
    }

    /**
     * Stores the id as text under lastplayingstationid and the name under lastplayingstationname,
     * through SrvProfile.setData.
     */
    private void saveSharePreferences(int stationId, String stationName) {
        SrvProfile.getInstance().setData("lastplayingstationid", String.valueOf(stationId));
        SrvProfile.getInstance().setData("lastplayingstationname", stationName);
    }

    /**
     * The handler is notified before the player toggles. The returned value is whatever
     * BTPlayer.togglePlaying reports.
     */
    public boolean togglePlaying()
    {
        onPlayerToggled();
        return currentPlayer.togglePlaying();
    }

    /**
     * Runs on a new thread. The seed is dropped from the profile's last-included list only when
     * the server call reports success. Logged network failures leave the profile unchanged.
     */
    public void removeSeedFromInclusionList(final int stationId, final BTSeed seed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean removed =  false;

                try {
                    removed = DALPlayerFacade.getInstance().removeSeedFromInclusionList(stationId, seed.getSeedid());
                }catch (ConnectTimeoutException ex) {
                    Logger.logException(ex);
                }catch (SocketException ex) {
                    Logger.logException(ex);
                }catch (UnknownHostException ex) {
                    Logger.logException(ex);
                }

                if(removed){
                    SrvProfile.getInstance().removeSeedFromLastIncludedSeedsList(seed.seedid);
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread. The seed is added to the profile's exclude list only when the server
     * call reports success. Logged network failures leave the profile unchanged.
     */
    public void excludeSeedFromPlaylist(final int stationId, final BTSeed seed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean removed = false;
                try {
                    removed = DALPlayerFacade.getInstance().excludeSeedFromPlaylist(stationId, seed.getSeedid());
                }catch (ConnectTimeoutException ex) {
                    Logger.logException(ex);
                }catch (SocketException ex) {
                    Logger.logException(ex);
                }catch (UnknownHostException ex) {
                    Logger.logException(ex);
                }

                if(removed){
                    SrvProfile.getInstance().addSeedToExcludeList(seed);
                }
            }
        }).start();
    }

    /**
     * The queue is emptied and playback stopped before restart, so the restarted source begins
     * with an empty queue. With a non-podcast type and no current playlist, restart starts
     * nothing.
     */
    public void attemptReconnection()
    {
        queueManager.updateConsumer(false);
        queueManager.clear();
        stop();
        restart();
    }

    /**
     * The handler receives the error text as the message object.
     */
    public void logMediaPlayerError(String msgError) {
        Message msg = new Message();
        msg.what = BTPlayerHandler.PlayerAsyncEnum.NOTIFICATION_MEDIAPLAYER_ERROR;
        msg.obj = msgError;
        playerHandler.sendMessage(msg);
    }

    /**
     * The handler receives the Throwable itself as the message object.
     */
    public void logError(Throwable error) {
        Message msg = new Message();
        msg.what = BTPlayerHandler.PlayerAsyncEnum.NOTIFICATION_LOG_ERROR;
        msg.obj = error;
        playerHandler.sendMessage(msg);
    }

    /**
     * checks PlayStore Review Dialog Request
     */
    public void checkReview(boolean fromStart) {

        // Only station starts can prompt a review.
        if(!fromStart)
            return;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences  mSharedPreferences = CoreApplication.getAppContext().getSharedPreferences("PlayStoreReview", 0);
        boolean didDisplayNoReviewsText  = mSharedPreferences.getBoolean("didReview", false);

        String lastCheck  = mSharedPreferences.getString("lastCheck","");

        // Asked until the user rates or declines (saveUserDidReview), and at most once per day,
        // since saveShowDialogReview stores today's date in the same "dd-MM-yyyy" format that is
        // checked here.
        if(!didDisplayNoReviewsText)
            if(!Utils.isStringToday(lastCheck, "dd-MM-yyyy"))
            {
                // Posting the message does not record the date. If saveShowDialogReview is not
                // called when the dialog shows, the prompt repeats on every station start.
                playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_DIALOG_REVIEW);

            }

    }
    /**
     * Saves the log for the PlayStore Dialog Request
     */
    public void saveShowDialogReview() {
        // commit writes synchronously, so the date is stored before checkReview next reads it.
        SharedPreferences  mSharedPreferences = CoreApplication.getAppContext().getSharedPreferences("PlayStoreReview", 0);
        SharedPreferences.Editor  mEditor = mSharedPreferences.edit();
        mEditor.putString("lastCheck", Utils.getTodayAsFormatedString("dd-MM-yyyy", 0));
        mEditor.commit();
    }
    /**
     * Saves if the user did finally give a review in PlayStore
     */
    public void saveUserDidReview()
    {
        // Once this flag is true, checkReview never posts the review dialog again.
        SharedPreferences  mSharedPreferences = CoreApplication.getAppContext().getSharedPreferences("PlayStoreReview", 0);
        SharedPreferences.Editor  mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("didReview",true);
        mEditor.commit();
    }


    /**
     * This and the ad and skin accessors below delegate directly to currentPlayer.
     */
    public String getFloatingAdSiteId() {
        return currentPlayer.getCurrentFloatingSiteId();
    }

    public String get320x50BannerAdSiteId() { return currentPlayer.getCurrentFloatingAd320x50SiteId(); }

    public String get300x250BannerAdSiteId() { return currentPlayer.getCurrentFloatingAd300x250SiteId(); }

    public boolean mustShow320x50BannerAd() { return currentPlayer.mustShow320x50BannerAd(); }

    public boolean mustShow300x250BannerAd() { return currentPlayer.mustShow300x250BannerAd(); }

    public boolean mustShowSkin() { return currentPlayer.mustShowSkin(); }

    public String obtenerVideoOHtml(){
        return currentPlayer.getCurrentVideoOrHtmlAdSiteId();
    }
    public BTSkin obtenerSkin(){
      return currentPlayer.skinActual();
    }


    /**
     * Called when a playable starts. It checks for a review prompt on station starts, shows the
     * new song, ends the skipping and waiting states, and broadcasts a successful podcast result.
     * That broadcast is sent for songs too.
     */
    public void onPlayerBegining(boolean isStationStart) {

        checkReview(isStationStart); // check if we have to ask for review
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_NEW_SONG);
        // Clearing the flag here is what lets the next skip through after a successful one.
        alreadySkipping = false;
        setWaiting(false);
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_BEGINING);
        broadcastPodcastResult(true);
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public void adFinished() {
        currentPlayer.interstitialFinished();
    }

    public void dismissAudioAdCompanion() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.HIDE_AUDIO_AD_IMG);
    }

    public boolean isPlayingAudioAd() {
        return currentPlayer.isPlayingAudioAd();
    }

    // Screen messages
    public void showTapToRetryInternetConnection(){

        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_TAPTORETRY);
    }

    public void showClosingApp(){
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_CERRAR_LA_APLICACION);
    }

    public void showErrorMessage(){
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_ERROR_MESSAGE);
    }
    public void showRenameRadio(){
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_PLAYLIST_NAME);
    }

    public void showAudioFocusLoss(){
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.AUDIO_FOCUS_LOST);
    }

    public boolean isInTryToRetryScreen() {
        return inTryToRetryScreen;
    }

    public void isInTryToRetryScreen(boolean inTryToRetryScreen) {
        this.inTryToRetryScreen = inTryToRetryScreen;
    }

    public void onPlayerToggled() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_TOOGLE_PLAY);
    }

    /**
     * Registers PLAYER_UNLOADED and tracks listening time before posting PLAYER_STOP.
     */
    public void onPlayerStop() {
        onPlayerUnloaded();
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_STOP);
    }
    public void onPlayerPaused(){
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_PAUSED);
    }

    public void onPlayerRestart() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAYER_RESTART);
    }
    public String getSkinDeadZoneColor(){
        return currentPlayer.getSkinDeadZoneColor();
    }

    public void onPlayFromExternalOrigin() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.PLAY_FROM_EXTERNAL_ORIGIN);
    }

    public void showPushAlertDialog() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_PUSH_ALERT_DIALOG);
    }

    /**
     * Caps the time at 300 seconds: 420 s played reports 300, while 95 s reports 95. Playlist
     * analytics and registers use this capped value, whereas podcasts use getListeningTime.
     */
    public long getNormalizedListeningTime() {
        long listeningTime = getListeningTime();
        if (listeningTime > 5 * 60)
            listeningTime = 5 * 60;

        return listeningTime;
    }

    /**
     * Clamps negative times to 0.
     */
    public long getListeningTime() {
        long listeningTime = getTimePlayedInSeconds();
        if (listeningTime < 0)
            listeningTime = 0;

        return listeningTime;
    }

    /**
     * Queue callback. A song queue ends with cleanup and an EMPTY_QUEUE message. A podcast
     * continues with a playlist built only from the podcast's next playlist id. With
     * QUEUE_TYPE_NONE nothing happens.
     */
    @Override
    public void onEmptyQueue() {
        switch(currentQueueType) {
            case QUEUE_TYPE_SONGS:
                cleanUpAndInform();
                break;
            case  QUEUE_TYPE_AUDIOS:
                alreadySkipping = false;
                stopCurrent();
                BTPlaylist playlist = new BTPlaylist();
                playlist.setPlaylistid(currentPodcast.getNextPlaylistId());
                start(playlist);
                SrvAnalytics.getInstance().trackInitPodcast(String.valueOf(currentPodcast.getNextPlaylistId()));
                break;
        }
    }

    public long getPreviousPlayableTime() {
        return previousPlayableTime;
    }

    public void setPreviousPlayableTime(long previousPlayableTime) {
        this.previousPlayableTime = previousPlayableTime;
    }

    /**
     * fillQueueAsync works out how many to fetch itself, through getCountToFillQueue.
     */
    @Override
    public void onQueueDepleting(int missingPlayables) {
        if (currentQueueType == QUEUE_TYPE_SONGS)
            fillQueueAsync();
    }

    /**
     * Wraps each song in a BTPlayable, keeping the order of the list, and adds them all in one
     * call. Null or empty lists add nothing.
     */
    private void addSongsToQueue(List<BTSong> newSongs) {
        if (newSongs != null && !newSongs.isEmpty()) {
            Iterator<BTSong> songs = newSongs.iterator();
            List<BTPlayable> newPlayables = new ArrayList<BTPlayable>();

            while (songs.hasNext()) {
                BTSong song = songs.next();
                BTPlayable playable = new BTPlayable(song);
                newPlayables.add(playable);
            }

            queueManager.addPlayablesToQueue(newPlayables);
        }
    }

    /**
     * Advances to the next playable. If a failed refill left nothing to play, it cleans up and
     * informs instead. Otherwise it loads ad rules when the player has none, shows the waiting
     * state and moves the queue head. A null head makes it call itself again, and an empty queue
     * leads to onEmptyQueue.
     */
    public void startNewPlayable() {

        if (mustInformEmptyQueue) {
            cleanUpAndInform();
        }
        else {
            if (!currentPlayer.hasAdRules())
                currentPlayer.refreshAdsRules();

            setWaiting(true);

            // When the queue is empty, updates stay off while onEmptyQueue runs. They are
            // re-enabled only once a next playable is known to exist.
            queueManager.updateConsumer(false);
            boolean hasNext = queueManager.queueHasNext();

            if (hasNext) {
                queueManager.updateConsumer(true);
                BTPlayable next = queueManager.moveQueueHead();

                if (next != null) {
                    currentPlayer.play(next);
                }
                else {
                    // The queue head was empty; try again with what is left.
                    startNewPlayable();
                }
            }
            else
                onEmptyQueue();
        }
    }

    /**
     * True once per banner period for 4x4 ads while in the foreground. With a frequency of 30
     * (30000 ms), 60500 ms played gives 60500 % 30000 = 500 < 1000, so true. 61500 ms gives 1500,
     * so false. The first 1000 ms never count, and a caller polling less than once a second can
     * miss a window.
     */
    public boolean mustUpdateBanner() {
        boolean result = false;

        if (currentPlayer.isNew4x4()) {
            int timeForNewBanner = currentPlayer.getBannerFrequency() * 1000;
            int playedMillis = currentPlayer.getTimePlayed();

            if (playedMillis > 1000 && playedMillis % timeForNewBanner < 1000 && isForeground()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Works on a new thread. A null or empty podcast only broadcasts failure. Otherwise it backs
     * up and stops the current source, switches to the podcast, and queues every audio with limits
     * 1 and -1. It then plays the current playable. If there is none, the backup is restored and
     * failure is broadcast.
     */
    public void start(final BTPodcast podcast)
    {
        setWaiting(true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (podcast == null || podcast.getAudios() == null || podcast.getAudios().size() == 0) {
                    broadcastPodcastResult(false);
                    return;
                }
                boolean allOk = false;

                queueManager.updateConsumer(false);
                backUp();
                stopCurrent();
                update(QUEUE_TYPE_AUDIOS, null, podcast);
                BTPlayable next = null;
                Iterator<BTAudio> iterator = podcast.getAudios().iterator();
                queueManager.clear();
                queueManager.setQueueLimits(1,-1);
                while(iterator.hasNext()){

                    BTAudio audio = iterator.next();
                    BTPlayable playable = new BTPlayable(audio, podcast);
                    queueManager.addPlayableToQueue(playable);
                }

                // Reads the current playable instead of moving the queue head, as startNewPlayable
                // does.
                next = queueManager.getCurrentPlayable();

                if (next != null)
                {
                    queueManager.updateConsumer(true);
                    currentPlayer.refreshAdsRules();
                    // currentPodcast was set by update above, so this name belongs to the podcast
                    // passed in.
                    currentPlayer.play(next, currentPodcast.getName());
                    // register requires a current playable for RADIO_START, which the queue now
                    // has.
                    register(BTRegisterPlayableManager.RegisterEvents.RADIO_START);
                    allOk = true;
                    playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.NOTIFICATION_PLAYLIST_STARTED);
                }
                if (!allOk){
                    recover();
                    broadcastPodcastResult(false);
                }
            }
        }).start();

    }

    /**
     * Records the start in analytics and shows the waiting state on the calling thread, then works
     * on a new thread. The first song is fetched before the current source is stopped, so a failed
     * fetch leaves the current source playing. Any Throwable or a null first song restores the
     * backup and posts NOTIFICATION_PLAYLIST_NOT_STARTED. On success the rest of the queue is
     * filled asynchronously.
     */
    public void start(final BTPlaylist playlistToStart) {

        SrvAnalytics.getInstance().playListStarted(playlistToStart.getPlaylistname());
        setWaiting(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = true;

                try {
                    // Queue updates stay off until everything is set
                    queueManager.updateConsumer(false);
                    backUp();
                    BTSong firstSong = DALPlayerFacade.getInstance().getFirstSong(playlistToStart);

                    if (firstSong != null) {
                        stopCurrent();
                        update(QUEUE_TYPE_SONGS, playlistToStart, null);
                        queueManager.clear();
                        // Limits are set after clear, before the first song is added.
                        queueManager.setQueueLimits(QUEUE_TYPE_SONGS_MIN_LEN,
                                QUEUE_TYPE_SONGS_LEN);

                        BTPlayable next = new BTPlayable(firstSong);
                        queueManager.addPlayableToQueue(next);
                        queueManager.updateConsumer(true);
                        currentPlayer.refreshAdsRules();
                        currentPlayer.play(next, playlistToStart.getPlaylistname());
                        register(BTRegisterPlayableManager.RegisterEvents.RADIO_START);
                        // Only a playlist that actually started is stored as the last played
                        // station.
                        saveSharePreferences(playlistToStart.getPlaylistId(), playlistToStart.getPlaylistname());
                        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.NOTIFICATION_PLAYLIST_STARTED);
                        failed = false;
                    }

                } catch (Throwable ex) {
                    Logger.logException(ex);
                }

                // fillQueueAsync runs only on success, when update has already set
                // QUEUE_TYPE_SONGS, the one type it refills.
                if (failed) {
                    recover();
                    playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.NOTIFICATION_PLAYLIST_NOT_STARTED);
                }
                else
                    fillQueueAsync();
            }
        }).start();
    }


    ////////////////////////////////////////////////
    /////////////Internal functionality/////////////
    ///////////////////////////////////////////////

    private void stopCurrent(){
        // The player is stopped only when a podcast or a playlist with a positive id is loaded.
        // The queue is emptied in every case.
        if (currentPodcast != null ||  (currentPlaylist != null && currentPlaylist.getPlaylistId() > 0)) {
            stop();
        }
        queueManager.updateConsumer(false);
        queueManager.clear();
    }

    private void broadcastPodcastResult(boolean success) {
        // Both the action and the extra key come from string resources. The extra is 0 for success
        // and 1 for failure.
        Intent intent = new Intent(CoreApplication.getAppContext().getString(R.string.broadcast_action_podcast));
        intent.putExtra(CoreApplication.getAppContext().getString(R.string.broadcast_extra_podcast_play_result), success ? 0 : 1);
        CoreApplication.getAppContext().sendBroadcast(intent);
    }

    public String getTitle(){

        String ret;
        // Falls back to the app name when no source is loaded.
        switch (currentQueueType) {
            case QUEUE_TYPE_SONGS:
                ret = currentPlaylist.getPlaylistname();
                break;
            case QUEUE_TYPE_AUDIOS:
                ret = currentPodcast.getName();
                break;
            default:
                ret = CoreApplication.getAppContext().getString(R.string.app_name);
                break;
        }

        return ret;
    }

    ////////////////////////////////////////////////
    /////////////Player Handler//////////////////////
    ///////////////////////////////////////////////

    public void onPlayerFinished(boolean finishedNatuarlly) {
        // A natural end stores the finished playable's seconds, registers completion and tracks
        // listening time before the queue advances. Any other end just advances.
        setWaiting(true);

        if (finishedNatuarlly) {
            SrvAnalytics.getInstance().trackSongCompleted();
            getInstance().setPreviousPlayableTime(getInstance().getTimePlayedInSeconds());
            register(BTRegisterPlayableManager.RegisterEvents.PREVIOUS_SONG_COMPLETED);
            trackListeningTime();
        }

        startNewPlayable();
    }

    public void onPlayerUnloaded() {
        // Registers before tracking time, the reverse order of onPlayableError.
        register(BTRegisterPlayableManager.RegisterEvents.PLAYER_UNLOADED);
        trackListeningTime();
    }

    public void onPlayableError() {
        trackListeningTime();
        register(BTRegisterPlayableManager.RegisterEvents.ERROR_PLAYING_PREVIOUS_SONG);
    }

    /**
     * Saves the current type together with only its matching source field.
     */
    public void backUp() {
        backupQueueType = currentQueueType;

        if (currentQueueType == QUEUE_TYPE_AUDIOS)
            backupPodcast = currentPodcast;
        else
            backupPlaylist = currentPlaylist;
    }

    /**
     * Restores the type and matching source saved by backUp. It does not restart playback or
     * refill the queue.
     */
    public void recover() {
        currentQueueType = backupQueueType;

        if (currentQueueType == QUEUE_TYPE_AUDIOS)
            currentPodcast = backupPodcast;
        else
            currentPlaylist = backupPlaylist;
    }

    /**
     * Sets the type and keeps exactly one source, nulling the other. Both are nulled for
     * QUEUE_TYPE_NONE or any unknown type. The playlist parameter shares the field's name, hence
     * this.
     */
    public void update(int queueType, BTPlaylist currentPlaylist, BTPodcast podcast) {
        currentQueueType = queueType;

        switch(queueType) {
            case QUEUE_TYPE_AUDIOS:
                this.currentPodcast = podcast;
                this.currentPlaylist = null;
                break;
            case QUEUE_TYPE_SONGS:
                this.currentPlaylist = currentPlaylist;
                this.currentPodcast = null;
                break;
            case QUEUE_TYPE_NONE:
            default:
                this.currentPlaylist = null;
                this.currentPodcast = null;
                break;
        }
    }

    public void trackListeningTime() {
        // Playlist time is sent with the first seed name, the seed id and the capped time. Podcast
        // time is sent with the current audio's title and the uncapped time, and only when a
        // current playable exists. QUEUE_TYPE_NONE reports nothing.
        switch (currentQueueType) {
            case QUEUE_TYPE_SONGS:
                SrvAnalytics.getInstance().trackPlaylistTime(currentPlaylist.getSeednames()[0], String.valueOf(currentPlaylist.getSeedId()), getNormalizedListeningTime());
                break;
            case QUEUE_TYPE_AUDIOS:
                if (getInstance().getCurrentPlayable() != null) {
                    SrvAnalytics.getInstance().trackPodcastTime(currentPodcast.getName(), getInstance().getCurrentPlayable().getInfoTitle(),
                            String.valueOf(currentPodcast.getId()),getListeningTime());
                }
                break;
        }
    }

    public boolean isCurrentPodcast(int podcastId) {
        // Each of these checks requires the matching queue type, so a source field left from
        // another type never matches.
        return currentQueueType == QUEUE_TYPE_AUDIOS && currentPodcast != null &&
                currentPodcast.getId() == podcastId;
    }

    public boolean isCurrentPlaylist(int playlistId) {
        return currentQueueType == QUEUE_TYPE_SONGS && currentPlaylist != null &&
                currentPlaylist.getPlaylistId() == playlistId;
    }

    public boolean isCurrentPlaylistSeed(int seedId) {
        return currentQueueType == QUEUE_TYPE_SONGS && currentPlaylist != null &&
                currentPlaylist.getSeedId() == seedId;
    }

    /**
     * Builds a play register for eventType while consumer updates are paused. RADIO_START needs a
     * current playable. Other events need a current or previous playable. Invalid data is logged
     * instead of registered. Podcasts send the played id and uncapped time. Playlists also send
     * the next id (0 when none), capped time, session id and foreground state.
     */
    private void register(int eventType) {
        queueManager.updateConsumer(false);
        boolean someDataIsInvalid = currentQueueType == QUEUE_TYPE_NONE;
        boolean isPodcast = currentQueueType == QUEUE_TYPE_AUDIOS;

        // TODO: after the is null check, create a getCurrentQueueHead utility method which manages which of previous or current shold be retrieved.
        if (eventType == BTRegisterPlayableManager.RegisterEvents.RADIO_START || getCurrentPlayable() != null)
            someDataIsInvalid |= getCurrentPlayable() == null;
        else
            someDataIsInvalid |= getPreviousPlayable() == null;

        // The log message names every missing piece, so several reasons can appear together.
        if (someDataIsInvalid)
            Logger.logException("Something went wrong when creating playable register." +
                    (currentQueueType == QUEUE_TYPE_NONE ? " Queue is not set." : "") +
                    (getCurrentPlayable() == null ? " Queue is empty." : "") +
                    (getPreviousPlayable() == null ? " History is empty." : ""));
        else {
            int played = 0;
            int next = 0;

            switch (eventType) {
                // At a station start nothing has played yet, so played stays 0.
                case BTRegisterPlayableManager.RegisterEvents.RADIO_START:
                    next = getCurrentPlayable().getId();
                    break;
                default:
                    // Falls back to the previous playable when the current slot is empty.
                    played = getCurrentPlayable() == null ? getPreviousPlayable().getId() : getCurrentPlayable().getId();
                    next = getNextPlayable() == null ? 0 : getNextPlayable().getId();
                    break;
            }

            if (isPodcast)
                registerPlayableManager.register(eventType, currentPodcast.getId(), played, getListeningTime());
            else
                registerPlayableManager.register(eventType, currentPlaylist.getPlaylistId(), played, next,
                        getNormalizedListeningTime(), getSessionID(), isForeground());
        }

        // Re-enabled even when the register was skipped because of invalid data.
        queueManager.updateConsumer(true);
    }

    public void onHeadphonesOff() {
        // Toggles rather than pauses, so paused playback would resume.
        getInstance().togglePlaying();
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_HEADPHONES_MESSAGE);
    }

    public void onAudioAdCompanionDismissed() {
        // Dismissing the companion interrupts the audio ad only while one is playing.
        if (currentPlayer.isPlayingAudioAd())
            currentPlayer.interruptAudioAd();
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
        // Posts a message on every call, even when the value is unchanged.
        playerHandler.sendEmptyMessage(this.isWaiting ? BTPlayerHandler.PlayerAsyncEnum.SHOW_PROGRESS_CIRCLE : BTPlayerHandler.PlayerAsyncEnum.HIDE_PROGRESS_CIRCLE);
    }

    private void cleanUpAndInform() {
        // Ends a song queue: it stops and empties the queue, resets type and sources to NONE, ends
        // any skip and posts EMPTY_QUEUE.
        stopCurrent();

        update(SrvPlayer.QUEUE_TYPE_NONE, null, null);
        queueManager.updateConsumer(false);
        queueManager.clear();
        alreadySkipping = false;
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.EMPTY_QUEUE);
    }

    public void playableBitmapWasUpdated() {
        playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_NEW_SONG);
    }

    public boolean isSkipSafe() {
        // Podcast queues count as skippable even with nothing queued, since onEmptyQueue moves on
        // to the next playlist. Song queues need a next playable, and no skip may be in progress.
        return !alreadySkipping && (currentQueueType == QUEUE_TYPE_AUDIOS || queueManager.queueHasNext());
    }
    /**
     * True only for a song queue that has a current playable.
     */
    public boolean isCurrentPlayableAPlaylist() { return currentQueueType == QUEUE_TYPE_SONGS && queueManager.getCurrentPlayable() != null; }

    public boolean mustShowBannerAds() {
        // True when either banner size should show.
        return  mustShow320x50BannerAd() || mustShow300x250BannerAd();
    }
}
