/*
 * Binds to a background playback service on worker threads and drives it: it forwards play, pause
 * and stop commands, mirrors playing and stopped flags locally, and receives playback events back
 * as the service's listener. Before each playable starts, an inner rule engine fed by per-station
 * ad rules picks one blocking ad (HTML, audio, double audio or video), a rotating floating banner
 * and an optional skin, and play routes through that ad before the content. refreshAdsRules must
 * run before rules are read, because AdsLogic reads stationAdsRules in its constructor, and play
 * dereferences mService, so the service must already be connected. Audio ad fetches run on their
 * own threads and hand control back through showDoubleAudioAdIfMust, which either chains another
 * audio ad or starts the playable.
 */
package com.obdevik.dominio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.BTAdManager;
import com.obdevik.aplicacion.BTServiceBackground;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.vo.BTAdsRules;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTSkin;
import com.obdevik.estructura.DALPlayerFacade;
import com.obdevik.utils.ImageUtils;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import org.apache.commons.lang3.ArrayUtils;

public class BTPlayer implements ServiceConnection,BTServiceBackground.Listener
{
	/**
	 * Once more playables than this have started since the last resume, onPlayerStarted passes
	 * true to SrvPlayer.onPlayerBegining.
	 */
	private static final int SONGS_BEFORE_ASK_REVIEW = 40;
	/**
	 * Sentinel ad id: processAudioAd given it requests a fresh ad instead of one keyed by id, and
	 * a failed fetch writes it into the current ad's adid.
	 */
	private static final String EMPTY_AUDIO_AD_ID = "EMPTY_AUDIO_AD_ID";
	int mSessionId;
	private AdsLogic adsLogic;
	private boolean useLowQuality;
	boolean mPlaying = false;
	boolean mStopped = true;
	private BTSkin currentSkin = new BTSkin();
	/**
	 * Chosen per playable by checkIfMustShowSpecialAd, read by play's switch, and reset to NO_AD
	 * once a double audio chain moves past its first ad.
	 */
	private int blockerAdType;
	BTAudioAdVO currentAudioAd;
	private boolean playingVideo;
	BTPlayable currentPlayable;
	private BTAdsRules stationAdsRules;
	/**
	 * Index into currentAudioAd.other_audioads; advanced by continueAfterAudioAd and reset to 0
	 * when that chain ends.
	 */
	int audioAdCount = 0;
	BTServiceBackground mService;
	/**
	 * Written from the binding threads started by the constructor and resume, and read by
	 * stopAndFinish.
	 */
	boolean serviceIsBound = false;
	private int songsPlayed = 0;

	/**
	 * Holds per-song counters that cycle from 1 up to each configured frequency; an ad type fires
	 * on the playable where its counter equals that frequency, and a frequency of 0 disables it.
	 */
	private class AdsLogic
	{
		final int INITIAL_FREQUENCY_COUNTER_VALUE = 1;
		static final int DEFAULT_FREQUENCY = 60;
		static final int MINIMUN_FREQUENCY = 10;

		final String FLOATING_KEY_320X50 = "320X50";
		final String FLOATING_KEY_300X250 = "300X250";
		final String FLOATING_KEY_NONE = "NONE";

		public int frequencyCounterBySongAudio = INITIAL_FREQUENCY_COUNTER_VALUE;
		public int frequencyCounterBySongVideo = INITIAL_FREQUENCY_COUNTER_VALUE;
		public int frequencyCounterBySongHTML = INITIAL_FREQUENCY_COUNTER_VALUE;
		public int frequencyCounterBySongDobleAudioAd = INITIAL_FREQUENCY_COUNTER_VALUE;
		public int frequencyCounterBySongSkin = INITIAL_FREQUENCY_COUNTER_VALUE;

		boolean initWithDoubleAudio;
		boolean initWithAudio;
		boolean initWithHtml;
		boolean initWithVideo;

		static final String EMPTY_FLOATING_SITE_ID = "EMPTY_FLOATING_SITE_ID";
		public String floatingSiteID = EMPTY_FLOATING_SITE_ID;
		public int floatingAdBySongCounter = 0;
		public int frequencyByTime320x50;
		public int frequencyByTime300x250;
		public String floatingAdToShow;
		public boolean showSkin;

		public AdsLogic()
		{
			// A refresh value of 0 means unset and falls back to DEFAULT_FREQUENCY, 60.
			frequencyByTime320x50 = stationAdsRules.frefresh320x50 == 0?DEFAULT_FREQUENCY:stationAdsRules.frefresh320x50;
			frequencyByTime300x250 = stationAdsRules.frefresh300x250 == 0?DEFAULT_FREQUENCY:stationAdsRules.frefresh300x250;
			// The init flags force the matching ad on the first evaluation after this AdsLogic is
			// built; checkIfMustShowSpecialAd clears them afterwards.
			initWithDoubleAudio = stationAdsRules.initstationDOUBLEAUDIO;
			initWithAudio = stationAdsRules.initstationAUDIO;
			initWithHtml = stationAdsRules.initstationHTML;
			initWithVideo = stationAdsRules.initstationVIDEO;
		}

		private void updateFrequencies()
		{
			frequencyCounterBySongAudio=setFrequency(frequencyCounterBySongAudio,stationAdsRules.fbysongaudio);
			frequencyCounterBySongVideo =setFrequency(frequencyCounterBySongVideo,stationAdsRules.fbysongvideo);
			frequencyCounterBySongDobleAudioAd =setFrequency(frequencyCounterBySongDobleAudioAd,stationAdsRules.fbysongdoubleaudio);
			frequencyCounterBySongSkin =setFrequency(frequencyCounterBySongSkin,stationAdsRules.fbysongskin);
			frequencyCounterBySongHTML = setFrequency(frequencyCounterBySongHTML, stationAdsRules.fbysongHTML);
		}

		/**
		 * Example with frequency 3: counters go 1, 2, 3, 1, 2, 3, so the ad fires every third
		 * evaluation; with frequency 0 the counter stays at 1.
		 */
		private int setFrequency(int frequencyCounter, int frequency)
		{
			if (frequencyCounter>=frequency)
				frequencyCounter = 1;
			else
				frequencyCounter++;
			
			return frequencyCounter;
		}

		public boolean hasAdRules()
		{
			// True when the rules differ from a freshly built BTAdsRules, which retrieveAdsRules
			// also returns on failure, so a failed fetch reads as no rules.
			return !stationAdsRules.equals(new BTAdsRules());
		}

		private void checkAdRules()
		{
			// A fbysongdoubleaudio of -1 disables every ad type, banner and skin for this
			// playable.
			if (isNew4x4())
			{
				updateFloatingAdsLogic();
				checkIfMustShowSkin();
				checkIfMustShowSpecialAd();
			}
			else
			{
				floatingAdToShow = FLOATING_KEY_NONE;
				blockerAdType = BTAdManager.NO_AD;
				showSkin = false;
			}
		}

		private void checkIfMustShowSkin()
		{
			// The skin is reset on every evaluation so a previous one is never carried over;
			// retrieveSkin runs on the calling thread. The skin counter is compared before
			// updateFrequencies advances it.
			currentSkin = new BTSkin();
			
			if (frequencyCounterBySongSkin == stationAdsRules.fbysongskin && stationAdsRules.fbysongskin != 0)
			{
				showSkin = true;
				retrieveSkin();
			}
			else
			{
				showSkin = false;
			}
		}

		private void checkIfMustShowSpecialAd()
		{
			// Priority is init flags first, then counter matches, each in the order double audio,
			// video, audio, HTML; video and HTML additionally require SrvPlayer to report the app
			// in the foreground.
			blockerAdType = BTAdManager.NO_AD;
						
			if (initWithDoubleAudio)
			{
				blockerAdType = BTAdManager.SHOW_DOUBLE_AUDIO_AD;
			}
			else if (initWithVideo && SrvPlayer.getInstance().isForeground())
			{
				blockerAdType = BTAdManager.SHOW_VIDEO_AD;
			}
			else if (initWithAudio)
			{
				blockerAdType = BTAdManager.SHOW_AUDIO_AD;
			}
			else if (initWithHtml && SrvPlayer.getInstance().isForeground())
			{
				blockerAdType = BTAdManager.SHOW_HTML_AD;
			}
			else
			{
				if (stationAdsRules.fbysongdoubleaudio != 0 && 
					frequencyCounterBySongDobleAudioAd == stationAdsRules.fbysongdoubleaudio)
				{
					blockerAdType = BTAdManager.SHOW_DOUBLE_AUDIO_AD;
				}
				else if (stationAdsRules.fbysongvideo != 0 && 
						frequencyCounterBySongVideo == stationAdsRules.fbysongvideo &&
						SrvPlayer.getInstance().isForeground())
				{
					blockerAdType = BTAdManager.SHOW_VIDEO_AD;
				}
				else if (stationAdsRules.fbysongaudio != 0 && 
						frequencyCounterBySongAudio == stationAdsRules.fbysongaudio)
				{
					blockerAdType = BTAdManager.SHOW_AUDIO_AD;
				}
				else if (stationAdsRules.fbysongHTML != 0 && 
						frequencyCounterBySongHTML ==  stationAdsRules.fbysongHTML)
				{
					blockerAdType = BTAdManager.SHOW_HTML_AD;
				}
				
				// Counters advance only on evaluations with no init flag set, so a forced first ad
				// does not consume a song count.
				updateFrequencies();
			}
			
			// Clearing the flags makes each forced ad apply to one evaluation only.
			initWithDoubleAudio = false;
			initWithVideo = false;
			initWithAudio = false;
			initWithHtml = false;
			
			Logger.debug("AdMarvel - Show: "+
						(blockerAdType==BTAdManager.SHOW_VIDEO_AD?"VIDEO":
						(blockerAdType==BTAdManager.SHOW_DOUBLE_AUDIO_AD?"DOUBLE AUDIO":
						(blockerAdType==BTAdManager.SHOW_AUDIO_AD?"AUDIO":
						(blockerAdType==BTAdManager.SHOW_HTML_AD?"HTML":"NONE")))) +" ("+blockerAdType+")");
		}

		private void updateFloatingAdsLogic()
		{
			floatingAdToShow = FLOATING_KEY_NONE;
			if (stationAdsRules.floatingsBySong != null && !stationAdsRules.floatingsBySong.isEmpty())
			{
				// Wraps the round-robin: with floatingsBySong ["320X50","300X250"] successive
				// playables get 320X50, 300X250, 320X50, and so on.
				if (floatingAdBySongCounter >= stationAdsRules.floatingsBySong.size())
					floatingAdBySongCounter = 0;
				
				floatingAdToShow = stationAdsRules.floatingsBySong.get(floatingAdBySongCounter);
				// Any other key, including NONE, leaves floatingSiteID at its previous value.
				switch (floatingAdToShow) 
				{
					case FLOATING_KEY_320X50:
						floatingSiteID = stationAdsRules.siteid320x50;
						Log.d("floatingSiteID 50: ",floatingSiteID);
						break;

					case FLOATING_KEY_300X250:
						floatingSiteID = stationAdsRules.siteid300x250;
						Log.d("floatingSiteID 250: ",floatingSiteID);
						break;
				}
				
				floatingAdBySongCounter++;
			}
		}

		public void resetFloatingAdBySongCounter()
		{
			floatingAdBySongCounter = 0;
		}
	}

	/**
	 * Binding happens on a new thread, so mService stays null until onServiceConnected runs.
	 */
	public BTPlayer()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				serviceIsBound = CoreApplication.getAppContext().bindService(new Intent(CoreApplication.getAppContext(), BTServiceBackground.class), BTPlayer.this, Context.BIND_AUTO_CREATE);
			}
		};

		t.start();
	}

	public Integer getSessionID()
	{
		return mSessionId;
	}

	public void setSessionID(Integer sid)
	{
		this.mSessionId = sid;
	}

	/**
	 * The local flag flips even when the service is not yet connected.
	 */
	public boolean togglePlaying()
	{
		if (mService != null)
		{
			if (mPlaying)
			{
				mService.pause();
				mService.showNotification();
			}
			else
			{
				mService.resume();
			}
		}

		mPlaying = !mPlaying;
		return mPlaying;
	}

	public void pause()
	{
		if (mPlaying && mService != null)
		{
			mService.pause();
			mService.showNotification();
		}

		mPlaying = false;
	}

	public void stop()
	{
		mPlaying = false;
		mStopped = true;
		
		if (mService != null)
			mService.stop();
	}

	public void resume()
	{
		// Restarts the review-threshold count and binds to the service again.
		songsPlayed = 0;
		
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				serviceIsBound = CoreApplication.getAppContext().bindService(new Intent(CoreApplication.getAppContext(), BTServiceBackground.class), BTPlayer.this, Context.BIND_AUTO_CREATE);
			}
		};

		t.start();
	}

	public void stopAndFinish()
	{
		mPlaying = false;
		mStopped = true;
		
		// Unbinds only when both the local flag and the service itself report being bound.
		boolean doubleCheck = serviceIsBound;
		
		if (mService != null)
		{
			doubleCheck = mService.isBound();
			
			mService.stopAndFinish();
		}

		if (serviceIsBound && doubleCheck)
			CoreApplication.getAppContext().unbindService(this);
	}

	public boolean isPlaying()
	{
		return mPlaying;
	}

	public boolean isStopped()
	{
		return mStopped;
	}

	public int getPlayingPercent()
	{
		return mService != null? mService.getAudioPlayingPercent():0;
	}

	public int getTimePlayed()
	{	return mService != null? mService.getTimePlayedInMilliseconds():0; }


	/**
	 * A new station restarts the floating banner rotation at its first entry.
	 */
	public void play(BTPlayable playable, String stationName)
	{
		mService.setStationName(stationName);
		if(adsLogic!=null)
		{
		   adsLogic.resetFloatingAdBySongCounter();
		}
		
		play(playable);
	}

	public void play(BTPlayable playable)
	{
		// Without audio focus nothing changes; the user is only told focus was lost.
		if (mService.getAudioFocus())
        {
            currentPlayable = playable;

            // Ad rules run before the bitmap update because checkIfMustShowSkin replaces
            // currentSkin, which the bitmap thread reads; with no AdsLogic, blockerAdType keeps
            // its last value.
            if (adsLogic != null) adsLogic.checkAdRules();
            updateAssociatedBitmap();

            pause();

            SrvPlayer.getInstance().hideInterstitial();
            // Both audio cases start with the same first fetch; showDoubleAudioAdIfMust decides
            // afterwards whether a second ad follows.
            switch (blockerAdType)
            {
                case BTAdManager.SHOW_HTML_AD: // HTML
                    Logger.debug("SERVICE - Display html and continue with playable");
                    playHtml();
                    break;
                case BTAdManager.SHOW_AUDIO_AD: // Audio 1
                    Logger.debug("SERVICE - Prepare and display audio ad");
                    processAudioAd(EMPTY_AUDIO_AD_ID, false);
                    break;
                case BTAdManager.SHOW_VIDEO_AD: // Video
                    Logger.debug("SERVICE - Play video and wait");
                    // Content is not started here; interstitialFinished calls
                    // play(currentPlayable) again, which reruns the ad rules for the same
                    // playable.
                    playVideo();
                    break;
                case BTAdManager.SHOW_DOUBLE_AUDIO_AD: // Double Audio
                    Logger.debug("SERVICE - Prepare and display double audio ad");
                    processAudioAd(EMPTY_AUDIO_AD_ID, false);
                    break;
                default: // None
                    Logger.debug("SERVICE - Just play the current playable");
                    play();
                    break;
            }
        }
        else
        {
            SrvPlayer.getInstance().showAudioFocusLoss();
        }
	}

	private void updateAssociatedBitmap()
	{
		// The image is loaded only once per playable, off the calling thread, and SrvPlayer is
		// notified when it is attached.
		if(currentPlayable.getAssociatedBitmap()==null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Bitmap bitmap = null;
					if (SrvPlayer.getInstance().mustShowSkin() && currentSkin != null)
					{
						String urlSkin = currentSkin.obtenerImagenUrl(CoreApplication.getAppContext());
						// A skin with an empty image URL falls back to the playable's own image.
						if(!urlSkin.isEmpty())
							bitmap = ImageUtils.getImageBitmap(urlSkin);
						else
							bitmap = ImageUtils.getBitmapForPlayable(currentPlayable);
					}
					else
					{
						bitmap = ImageUtils.getBitmapForPlayable(currentPlayable);
					}
					
					currentPlayable.setAssociatedBitmap(bitmap);
					SrvPlayer.getInstance().playableBitmapWasUpdated();
				}
			}).start();
		}
	}

	/**
	 * The service is paused before the new playable starts, and the skip allowance is computed
	 * from the current time in whole epoch seconds.
	 */
	private void play()
	{
		currentPlayable.setUseLowQuality(useLowQuality);
		mService.pause();

		long currentSeconds = System.currentTimeMillis() / 1000;
		mService.play(currentPlayable,SrvProfile.getInstance().getSkipCounter().canSkip(currentSeconds));

		mPlaying = true;
		mStopped = false;
		songsPlayed++;
	}

	/**
	 * Unlike video, the HTML interstitial is shown while the content starts immediately.
	 */
	private void playHtml()
	{
		SrvPlayer.getInstance().setWaiting(true);
		SrvPlayer.getInstance().showInterstitial();
		play();
	}

	private void playVideo()
	{
		SrvPlayer.getInstance().setWaiting(true);
		playingVideo = true;
		SrvPlayer.getInstance().showInterstitial();
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder)
	{
		try
		{
			// Passes this player as the listener argument to the binder.
			mService = ((BTServiceBackground.BTServiceBackgroundBinder)binder).getService(this);

			// Explicitly starts the service when it reports not having started yet.
			if (mService != null && !mService.hasStarted())
				CoreApplication.getAppContext().startService(new Intent(CoreApplication.getAppContext(), BTServiceBackground.class));
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		mService.stopService(new Intent(CoreApplication.getAppContext(), BTServiceBackground.class));
		mService = null;
	}

	/**
	 * Only a pending video ad resumes content here; other interstitials are ignored.
	 */
	public void interstitialFinished()
	{
		if (isPlayingVideo())
		{
			playingVideo = false;
			play(currentPlayable);
		}
	}

	private boolean isPlayingVideo()
	{
		return playingVideo;
	}

	public boolean isPlayingAudioAd()
	{
		return mService == null?false:mService.isPlayingAudioAd();
	}

	public void interruptAudioAd()
	{
		mService.interruptAudioAd();
	}

	/**
	 * Fetches on a new thread: the sentinel id requests a first or second ad by flag, any other id
	 * requests the second ad keyed by that id. A null result or an exception skips playback of the
	 * ad and continues via showDoubleAudioAdIfMust.
	 */
	public void processAudioAd(final String adId, final boolean isSecondDobleAudioAd)
	{
		SrvPlayer.getInstance().setWaiting(true);
		new Thread(new Runnable()
		{
			// Per-fetch flag, false unless the first ad of a double audio pair came back null.
			boolean firstAudioAdFailed;

			@Override
			public void run()
			{
				boolean dismiss = false;

				try
				{
					if (adId.equals(EMPTY_AUDIO_AD_ID))
					{
						if (isSecondDobleAudioAd)
							currentAudioAd = DALPlayerFacade.getInstance().callSecondAudioAd(CoreApplication.getAdsUrl(), currentAudioAdSiteId());
						else
							currentAudioAd = DALPlayerFacade.getInstance().callAudioAdSrv(CoreApplication.getAdsUrl(), currentAudioAdSiteId());
					}
					else
					{
						currentAudioAd = DALPlayerFacade.getInstance().callSecondAudioAd(CoreApplication.getAdsUrl(), currentAudioAdSiteId(),adId);
					}

					if (currentAudioAd == null)
					{
						dismiss = true;
						// A failed first half of a double audio pair makes showDoubleAudioAdIfMust
						// retry a first ad rather than request the second.
						if (!isSecondDobleAudioAd && blockerAdType == BTAdManager.SHOW_DOUBLE_AUDIO_AD) firstAudioAdFailed = true;
					}
					else
					{
						playAudioAd();
					}
				}
				catch (Exception e)
				{
					Logger.logException(e);

					// The sentinel is non-empty, so in a double audio chain the next step requests
					// a second ad through the id-less call.
					if (currentAudioAd != null) currentAudioAd.adid = EMPTY_AUDIO_AD_ID;

					dismiss = true;
				}

				if (dismiss)
				{
					SrvPlayer.getInstance().dismissAudioAdCompanion();
					showDoubleAudioAdIfMust(firstAudioAdFailed);
				}
			}
		}).start();
	}

	private Bitmap getCoverBitmap()
	{
		// Uses the 720x1280 companion image; a missing or empty URL falls back to the default
		// cover.
		String urlCover = currentAudioAd.companionimages.get("720x1280");

		Bitmap bitmap;

		if (TextUtils.isEmpty(urlCover))
			bitmap = CoreApplication.getDefaultCover();
		else
			bitmap = ImageUtils.getImageBitmap(urlCover);

		return bitmap;
	}

	public boolean hasAdRules()
	{
		return adsLogic.hasAdRules();
	}

	/**
	 * Rebuilding AdsLogic resets every counter and the banner rotation and re-arms the init flags;
	 * low quality is chosen whenever the connection is not Wi-Fi.
	 */
	public void refreshAdsRules()
	{
		stationAdsRules = retrieveAdsRules();

		adsLogic = new AdsLogic();
		useLowQuality = !Utils.isConnectionWiFi(CoreApplication.getAppContext());
	}

	private BTAdsRules retrieveAdsRules()
	{
		BTAdsRules ads;
		String siteId = CoreApplication.getAdsSiteId();

		Logger.debug("SERVICE - Getting AdRules for " + siteId);

		try
		{
			ads = DALPlayerFacade.getInstance().retrieveAdsRules(CoreApplication.getAdsUrl(), siteId);
		}
		catch (Exception e)
		{
			// Any failure yields default rules, which hasAdRules reports as no rules.
			ads = new BTAdsRules();
		}

		return ads;
	}

	public void retrieveSkin()
	{
		String url = CoreApplication.getAdsUrl();
		String siteID = this.stationAdsRules.siteidskin;

		try
		{
			Logger.debug("SERVICE - OBTENGO SKIN");
			currentSkin = DALPlayerFacade.getInstance().llamarSkin(url, siteID);
		}
		catch (Exception e)
		{
			currentSkin = new BTSkin();
		}
	}

	/**
	 * -1 in fbysongdoubleaudio is the marker that turns the rule engine off.
	 */
	public Boolean isNew4x4()
	{
		return (stationAdsRules.fbysongdoubleaudio != -1);
	}

	public void playAudioAd()
	{
		Logger.debug("SERVICE - PLAY AUDIO AD");
		mService.changeLockScreenData(getCoverBitmap(),false);

		mService.beginAudioAd(currentAudioAd);

		// Fires every impression pixel of the ad once it has begun.
		for (int i = 0; i < this.currentAudioAd.imppixels.length; i++)
		{
			DALPlayerFacade.getInstance().activatePixels(this.currentAudioAd.imppixels[i]);
		}

		// HTML-classified audio ads get a full interstitial; others get a companion view.
		if(BTAdManager.getInstance().audioAdClassify(currentAudioAd) == BTAdManager.HTML_AUDIO_AD)
			SrvPlayer.getInstance().showInterstitial(currentAudioAd);
		else
			SrvPlayer.getInstance().showCompanion(currentAudioAd);
	}

	/**
	 * Because currentAudioAd is replaced by the nested ad, the next call inspects that ad's own
	 * other_audioads using the already incremented index; an out-of-range index throws and ends
	 * the chain.
	 */
	public void continueAfterAudioAd()
	{
		if(!ArrayUtils.isEmpty(currentAudioAd.other_audioads))
		{
			try
			{
				currentAudioAd = currentAudioAd.other_audioads[audioAdCount++];
				playAudioAd();
			}
			catch(Throwable t)
			{
				Logger.logException(t);
				audioAdCount = 0;
				SrvPlayer.getInstance().dismissAudioAdCompanion();
				showDoubleAudioAdIfMust(false);
			}
		}
		else
		{
			audioAdCount = 0;
			SrvPlayer.getInstance().dismissAudioAdCompanion();
			showDoubleAudioAdIfMust(false);
		}
	}

	/**
	 * Decides what follows an audio ad: retry the first, request the second by id, or start the
	 * playable.
	 */
	private void showDoubleAudioAdIfMust(boolean firstAudioAdFailed)
	{
		// if it was double audio
		if (blockerAdType == BTAdManager.SHOW_DOUBLE_AUDIO_AD)
		{
			if (firstAudioAdFailed)
			{
				processAudioAd(EMPTY_AUDIO_AD_ID, false);
				// Reset right after starting the next fetch so that ad's completion falls through
				// to play().
				blockerAdType = BTAdManager.NO_AD;
			}
			else if (currentAudioAd != null && !TextUtils.isEmpty(currentAudioAd.adid))
			{
				processAudioAd(currentAudioAd.adid, true);
				blockerAdType = BTAdManager.NO_AD;
			}
			else
			{
				blockerAdType = BTAdManager.NO_AD;
				play();
			}
		}
		else
		{
			play();
		}
	}

	public BTSkin skinActual()
	{
		return currentSkin;
	}

	public boolean isServiceInitialized()
	{	return mService != null; }

	/**
	 * Picks the refresh period by matching the current floating site id, defaults to 60, and
	 * floors the result at 10; for example a configured 5 for 320x50 returns 10.
	 */
	public int getBannerFrequency()
	{
		int frequency = AdsLogic.DEFAULT_FREQUENCY;
		
		if (adsLogic != null)
		{
			// When both site ids are equal, the 300x250 period wins.
			if (adsLogic.floatingSiteID.equals(stationAdsRules.siteid300x250))
				frequency = adsLogic.frequencyByTime300x250;
			else if (adsLogic.floatingSiteID.equals(stationAdsRules.siteid320x50))
				frequency = adsLogic.frequencyByTime320x50;
		}

		if (frequency < AdsLogic.MINIMUN_FREQUENCY) frequency = AdsLogic.MINIMUN_FREQUENCY;

		return frequency;
	}

	public String getCurrentFloatingSiteId()
	{	return adsLogic.floatingSiteID; }

	public String getCurrentFloatingAd320x50SiteId()
	{	return stationAdsRules.siteid320x50; }

	public String getCurrentFloatingAd300x250SiteId()
	{	return stationAdsRules.siteid300x250; }

	/**
	 * Null whenever the current blocking ad is neither video nor HTML.
	 */
	public String getCurrentVideoOrHtmlAdSiteId()
	{
		String currentVideoOrHtmlAd = null;

		if (blockerAdType == BTAdManager.SHOW_VIDEO_AD)
			currentVideoOrHtmlAd = stationAdsRules.siteidvideo;
		else if (blockerAdType == BTAdManager.SHOW_HTML_AD)
			currentVideoOrHtmlAd = stationAdsRules.siteidHTML;

		return currentVideoOrHtmlAd;
	}

	public String currentAudioAdSiteId()
	{	return this.stationAdsRules.siteidaudio; }

	public boolean mustShow320x50BannerAd()
	{
		return adsLogic.FLOATING_KEY_320X50.equals(adsLogic.floatingAdToShow);
	}

	public boolean mustShow300x250BannerAd()
	{
		return adsLogic.FLOATING_KEY_300X250.equals(adsLogic.floatingAdToShow);
	}

	/**
	 * False until refreshAdsRules has created an AdsLogic.
	 */
	public boolean mustShowSkin()
	{
		boolean showSkin = false;
		
		if (this.adsLogic != null)
			showSkin = this.adsLogic.showSkin;

		return showSkin;
	}

	public String getSkinDeadZoneColor()
	{	return stationAdsRules.skindeadzonecolor; }

	@Override
	public void onAudioAdInterrupted()
	{
		SrvPlayer.getInstance().dismissAudioAdCompanion();
		showDoubleAudioAdIfMust(false);
	}

	@Override
	public void onPlayerPrepared()
	{
		SrvPlayer.getInstance().setWaiting(true);
		
		// Lock screen data is updated for content only; audio ads set their own in playAudioAd.
		if (!isPlayingAudioAd())
		{
			mService.updateLockScreenData(currentPlayable);
		}
	}

	@Override
	public void onPlayerStarted()
	{
		SrvPlayer.getInstance().onPlayerBegining(songsPlayed > SONGS_BEFORE_ASK_REVIEW);
	}

	@Override
	public void onAudioFocusLost()
	{
		// togglePlaying pauses the service and clears mPlaying because it is currently true.
		if (mPlaying)
		{
			this.togglePlaying();
			SrvPlayer.getInstance().showAudioFocusLoss();
		}
	}

	@Override
	public void onPlayerFinished(boolean songWasCompleted)
	{
		this.mPlaying = false;
		SrvPlayer.getInstance().onPlayerFinished(songWasCompleted);
	}

	@Override
	public void onTaskRemoved()
	{
		SrvPlayer.getInstance().logout();
	}

	@Override
	public void onStop()
	{
		SrvPlayer.getInstance().setPreviousPlayableTime(SrvPlayer.getInstance().getTimePlayedInSeconds());
		SrvPlayer.getInstance().onPlayerStop();
	}

	@Override
	public void onError(String description)
	{
		SrvPlayer.getInstance().logMediaPlayerError(description);
	}

	@Override
	public int getConnectionError()
	{
		// Returns 1 when the app is in the foreground and the retry prompt was shown, otherwise 0;
		// both cases mark the retry screen as active.
		int error;

		SrvPlayer.getInstance().isInTryToRetryScreen(true);

		if (SrvPlayer.getInstance().isForeground())
		{
			SrvPlayer.getInstance().showTapToRetryInternetConnection();
			Logger.debug("SERVICE - connection is lost");
			error = 1;
		}
		else
		{
			error = 0;
		}

		return error;
	}

	@Override
	public void onConnectionErrorRecovery()
	{
		SrvPlayer.getInstance().isInTryToRetryScreen(false);
	}

	@Override
	public void onSlowConnection()
	{
		// Stays on for later playables until refreshAdsRules recomputes it from the connection
		// type.
		useLowQuality = true;
	}

	@Override
	public void onPlayerInterrupted()
	{
		SrvAnalytics.getInstance().trackSongUncompleted();
	}

	@Override
	public void onAudioAdFinished()
	{
		continueAfterAudioAd();
	}

	@Override
	public void onPlayableError()
	{
		SrvPlayer.getInstance().onPlayableError();
	}

	@Override
	public void onBufferingStarted()
	{
		SrvPlayer.getInstance().setWaiting(true);
	}

	@Override
	public void onBufferingEnded()
	{
		SrvPlayer.getInstance().setWaiting(false);
	}

	@Override
	public void onHeadphonesOff()
	{
		if (isPlaying())
		{
		    SrvPlayer.getInstance().onHeadphonesOff();
		}
	}

	@Override
	public void onAudioToggled()
	{
		// Focus is kept only when toggling away from playing.
		if (isPlaying()) mService.keepSoundFocus();

		SrvPlayer.getInstance().togglePlaying();
	}

	@Override
	public void onAudioSkipped()
	{
		// A skip during an audio ad interrupts the ad instead of skipping the song.
		if (isPlayingAudioAd())
	        interruptAudioAd();
		else
	        SrvPlayer.getInstance().skip();
	}
}
