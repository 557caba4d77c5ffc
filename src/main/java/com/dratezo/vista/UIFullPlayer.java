/*
 * Drives the full-screen now-playing view: it shows the current playable's texts and cover, which
 * can be plain or skinned over a blurred or coloured background, plus a progress bar, play/pause,
 * skip, like and dislike buttons, an ad banner and an options menu with share and cast route
 * items. Player notifications reach it as strings through two observers that SrvPlayer holds in
 * turn. The foreground observer, registered while the view is active, updates the screen directly.
 * The background observer, registered from onPause, mostly sets flags that onResume acts on. While
 * playing, a Handler reposts a progress runnable every second, and nested dialogs handle the buy,
 * rename and edit-station options.
 */
package com.dratezo.vista;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.admarvel.android.ads.AdMarvelView;
import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.LoadCoverAsyncTask;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.util.ShareProviderUtils;
import com.dratezo.util.ToolTipsUtils;
import com.dratezo.vista.ads.IAdBannerManager;
import com.dratezo.vista.chromecast.ThemeableMediaRouteActionProvider;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.dratezo.vista.transform.BlurTransformation;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.vo.BTSkin;
import com.obdevik.estructura.DALPlayerFacade;
import com.obdevik.skip.SkipCounter;
import com.obdevik.usecases.RenameStationInteractor;
import com.obdevik.usecases.presenter.RenameStationPresenter;
import com.obdevik.utils.Logger;
import com.obdevik.utils.LoggerUtils;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.google.android.gms.cast.MediaStatus;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.conn.ConnectTimeoutException;

public class UIFullPlayer extends BTFragment {
	
	/**
	 * Assigned in onCreateOptionsMenu only when ShareProviderUtils allows a share provider;
	 * otherwise the share item is hidden and this is not set.
	 */
	ShareActionProvider shareActionProvider;
	/**
	 * The host activity cast to UINavigationManager, set in each onCreateView; it supplies the
	 * cast controller, route selector, media router callback and window.
	 */
	UINavigationManager uiNavigationManager;
	private ToggleButton playPauseButton;
	private View tabNegra;
	private ProgressBar bar;
	private ImageButton skip;
	private TextView titleLegend, infoLegend;
	private ImageView cover, coverForSkin, coverBackground;
	/**
	 * Seed id of the playlist last seen by setCurrentSeedId; it starts at 0 and only changes when
	 * the current playlist reports a different seed.
	 */
	private int seedId;
	/**
	 * Share menu item kept from onCreateOptionsMenu so setupToolTips can anchor tooltips to its
	 * action view.
	 */
	private MenuItem mShareItem;
	private ImageButton like;
	private ImageButton dislike;
	/**
	 * Vote codes sent to SrvProfile.voteSong and stored as the vote_tag_value tag of the dislike
	 * (1) and like (5) buttons; setFaceValues compares a playable's vote against them.
	 */
	private static final int VOTE_DISLIKE = 1;
	private static final int VOTE_LIKE = 5;
	private AdMarvelView adMarvelView;
	/**
	 * Set true on every onResume and cleared once a tooltip is shown or the login flow is
	 * launched, so each resume allows at most one tooltip.
	 */
	private boolean mustShowTooltip;
	/** A boolean that is set to true after a skip and reset after showing the message of remaining skips. */
	private boolean skipped;
	/** A boolean that is set to true when the player begins in background and reset after requesting a new banner. */
	private boolean showAds;
	/**
	 * Captured in onCreate and later passed to ToolTipsUtils.
	 */
	private Context context;
	/**
	 * Values of the vote_tag_state tag: a button tagged UNCHECKED can still submit its vote, and
	 * one tagged CHECKED ignores clicks.
	 */
	private static final int VOTE_BUTTON_CHECKED = 0;
	private static final int VOTE_BUTTON_UNCHECKED = 1;
	/**
	 * Argument key read in onResume; when true the arguments are cleared and the pre-app
	 * navigation opens at its welcome position.
	 */
	public static final String MUST_SHOW_LOGIN_EXTRA = "mustShowLogin";

	/**
	 * Same text as the literal tag used when onOptionsItemSelected shows the options dialog.
	 */
	public static final String DIALOG_TAG = "dialog";

	/**
	 * Dispatches on the notification's string form, and unknown strings are ignored. Player start
	 * and new song restart the progress loop and refresh controls; a start also resumes casting,
	 * requests a banner and syncs the seed id. Several state changes only refresh controls. A
	 * rename refreshes the toolbar, an error also shows a toast, closing rich media stops the
	 * loop, and a skip shows the remaining-skips toast.
	 */
	private Observer foregroundObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			// The notification data must be non-null because toString is called on it before any
			// comparison.
			String dataAsString = data.toString();
			if (dataAsString.equals("playerBegining")) {
				progressHandler.post(progressUpdater);
                if (SrvPlayer.getInstance().isCasting())
                    uiNavigationManager.getChromecast().startChromecast();
				showBaseAd();
				setCurrentSeedId();
                updateControls();
			} else if (dataAsString.equals("newSongLoaded")) {
				progressHandler.post(progressUpdater);
                updateControls();
                updateScreenData();
			} else if (dataAsString.equals("Se hizo pausa o play")
					|| dataAsString.equals("AudioFocusLost")
					|| dataAsString.equals("ThereArePlayables")
					|| dataAsString.equals("ShowProgressCircle")
					|| dataAsString.equals("HideProgressCircle")) {
				updateControls();
			} else if (dataAsString.equals("Nuevo nombre para la playlist")) {
				updateToolbar();
			} else if (dataAsString.equals("mostrarPantallaError")) {
				updateControls();
				MyApplication.getErrorMessageToast().show();
			} else if (dataAsString.equals("RichMediaMainClose")) {
				// removeCallbacks drops every pending post of this runnable, so the one-second
				// loop stops until something posts it again.
				progressHandler.removeCallbacks(progressUpdater);
			} else if (dataAsString.equals("PlayerSkipped")) {
				onSkip();
			}
		}
	};

	/***
	 * Background listener is used while the screen is paused. It receives notifications when a new playlist is 
	 * being played, and marks what the full player has to refresh when it resumes.
	 */
	private Observer backgroundObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			String dataAsString = data.toString();
			if (dataAsString.equals("playerBegining")){
				progressHandler.post(progressUpdater);
				setCurrentSeedId();
				// The banner request is deferred to onResume, which clears this flag and calls
				// showBaseAd.
				showAds = true;
			}else if(dataAsString.equals("newSongLoaded")) {
                progressHandler.post(progressUpdater);
                if(SrvPlayer.getInstance().isCasting())
                    uiNavigationManager.getChromecast().startChromecast();
			} else if(dataAsString.equals("RichMediaMainClose")) {
				progressHandler.removeCallbacks(progressUpdater);
			} else if (dataAsString.equals("PlayerSkipped")) {
				updateControls();
				// onResume later calls onSkip so that the remaining-skips toast appears once the
				// screen is visible again.
				skipped = true;
			}
		}
	};
    /**
     * Serves both vote buttons, telling them apart by the tags set in setupButtonActions. A click
     * with no current playable does nothing. A TYPE_AUDIO playable only shows a toast, and
     * otherwise the button's own vote value is submitted if its state tag allows it.
     */
    private View.OnClickListener voteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BTPlayable currentPlayable = SrvPlayer.getInstance().getCurrentPlayable();
            if(currentPlayable!=null) {
                // Type 1 is a podcast episode, which cannot be voted
                if(currentPlayable.getType()==BTPlayable.TYPE_AUDIO) {
                    MyApplication.getLongMessageToast(R.string.podcast_like_and_dislike_message).show();
                }else {
                    // True when the button's state tag is VOTE_BUTTON_UNCHECKED. Both tags are
                    // unboxed, so they must already be set, which setupButtonActions does before
                    // attaching this listener.
                    boolean isButtonChecked = ((Integer) view.getTag(R.id.vote_tag_state) == VOTE_BUTTON_UNCHECKED);
                    if(isButtonChecked) {
                        submitVote(currentPlayable, (Integer) view.getTag(R.id.vote_tag_value));
                    }
                }
            }
        }

        // Updates the faces first, so the pressed button turns on and is disabled at once, then
        // sends the vote and tracks it. For example, vote 5 checks and disables like and unchecks
        // and enables dislike.
        private void submitVote(BTPlayable currentPlayable, int vote) {
            setFaceValues(vote);
            SrvProfile.getInstance().voteSong(vote);
            trackVote(currentPlayable, vote);
        }

        // Likes are tracked with the playable's artist seed id and dislikes without it; both carry
        // artist, song and the current playlist's seed names, so a current playlist is required
        // here.
        private void trackVote(@NonNull BTPlayable currentPlayable, int vote) {
            String artist = currentPlayable.getInfoShortText();
            String song = currentPlayable.getInfoText();
            String[] album = SrvPlayer.getInstance().getCurrentPlaylist().getSeednames();
            int seedId = currentPlayable.getArtistSeedId();
            if(vote == VOTE_LIKE) {
                SrvAnalytics.getInstance().trackLikeSong(artist, song, album, seedId);
            } else {
                SrvAnalytics.getInstance().trackDislikeSong(artist, song, album);
            }
        }
    };
    /**
     * When true, the next tooltip is built from a point instead of anchored to a view; only the
     * options tooltip sets it.
     */
    private boolean TooltipFromPosition = false;
	/**
	 * The Handler binds to the looper of the thread that creates the fragment; the updater touches
	 * views, so this must be the UI thread.
	 */
	private Handler progressHandler = new Handler();
	/**
	 * A single instance, so that removeCallbacks in onPause, updateControls and the observers can
	 * cancel the scheduled chain.
	 */
	private Runnable progressUpdater = new ProgressUpdater();
	/**
	 * The inflated layout is cached across onCreateView calls, so the views and listeners bound on
	 * first inflation survive a view recreation.
	 */
	private View containerView;
	private View shareItemButton;
	/**
	 * Refreshed with the current remaining-skips count on each one-second tick of ProgressUpdater.
	 */
	private TextView skipsRemaining;
    private View noSkipsExplanation;

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.NOW_PLAYING;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * True only on the app's first run and while the per-resume flag is still set.
     */
    private boolean mustShowToolTip() {

        boolean isFirstRunAndMustShowTooltip =
            MyApplication.firstRun
            && mustShowTooltip;

        return isFirstRunAndMustShowTooltip;


    }
    /**
     * Runs from onCreateOptionsMenu, after mShareItem is assigned. It shows at most one tooltip
     * per call, chosen by the profile's tooltip index, then advances the index so the next
     * eligible menu creation shows the next one. For example, with four tooltips and index 1, the
     * share tooltip is shown and the index becomes 2; at index 4 nothing is shown.
     */
    private void setupToolTips() {

		SrvProfile.getInstance().initToolTips();
        if (SrvProfile.getInstance().getTooltipIndex() <= SrvProfile.getInstance().toolTips.size()-1 && mustShowToolTip()) {
            View ToolTipView = null;
            // Cleared before showing, so the menu rebuilds triggered by updateScreenData and
            // updateToolbar cannot show a second tooltip before the next resume.
            mustShowTooltip = false;

            // Tooltip order is 0 like, 1 share action view (cached in shareItemButton), 2 dislike,
            // 3 the share action view again.
            switch (SrvProfile.getInstance().getTooltipIndex()) {
                case ToolTipsUtils.LIKE_TOOLTIP_INDEX:
                    ToolTipView = getView().findViewById(R.id.like);
                    break;
                case ToolTipsUtils.SHARE_TOOLTIP_INDEX:
                    ToolTipView = mShareItem.getActionView();
                    shareItemButton = ToolTipView;
                    break;
                case ToolTipsUtils.DISLIKE_TOOLTIP_INDEX:
                    ToolTipView = getView().findViewById(R.id.dislike);
                    break;
                case ToolTipsUtils.OPTIONS_TOOLTIP_INDEX:
                    ToolTipView = mShareItem.getActionView();
                    TooltipFromPosition = true;
                    break;
            }

            ToolTipsUtils toolTipsUtils = new ToolTipsUtils(context, ToolTipView, R.style.ToolTipNowPlayingStyle);
            Tooltip.TooltipView tooltipView;

            if (TooltipFromPosition) {
                tooltipView = toolTipsUtils.buildTooltipFromPoint();
            } else {
                tooltipView = toolTipsUtils.buildTooltip();
            }
            // The index is increased only after the tooltip is shown, so each tooltip is counted
            // once it has appeared.
            tooltipView.show();

            SrvProfile.getInstance().increaseTooltipIndex();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which in turn builds the share, cast and
        // tooltip setup.
        setHasOptionsMenu(true);
        uiNavigationManager = (UINavigationManager) getActivity();
        // First call inflates and binds everything. Later calls reuse the cached view and only
        // detach it from its previous parent, since a view with a parent cannot be added to a new
        // container.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.ui_fullplayer, container, false);
            this.playPauseButton = (ToggleButton) containerView.findViewById(R.id.fullplayPausebtn);
	        this.tabNegra = containerView.findViewById(R.id.tabNegra);
			this.titleLegend = (TextView) containerView.findViewById(R.id.fullArtistName);
			this.infoLegend = (TextView) containerView.findViewById(R.id.fullSongName);
	        // titleLegend and infoLegend must be bound before this call, because setupIcons sets
	        // their compound drawables.
	        setupIcons();

			this.bar = (ProgressBar) containerView.findViewById(R.id.fullProgressBar);
            this.skip = (ImageButton) containerView.findViewById(R.id.fullskip);
            this.skip.setEnabled(true);
            this.like = (ImageButton) containerView.findViewById(R.id.like);
            this.dislike = (ImageButton) containerView.findViewById(R.id.dislike);


			this.cover = (ImageView) containerView.findViewById(R.id.coverFullPlayer);
			this.coverForSkin = (ImageView) containerView.findViewById(R.id.coverFullPlayerSkin);
			this.coverBackground = (ImageView) containerView.findViewById(R.id.imageblur);
	        this.noSkipsExplanation = containerView.findViewById(R.id.no_skips_explanation);
	        this.skipsRemaining = (TextView) containerView.findViewById(R.id.remaining_skips);
			// Runs after all views are bound. It sets the vote tags that setButtonChecked and
			// voteClickListener unbox, so updateControls and any vote follow it.
			setupButtonActions();
			updateControls();

        } else if (containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        // These steps run on every onCreateView, fresh or reused, so the banner is re-registered
        // with the activity and the observer is re-added after onDestroyView removed it.
        setupAdLayout(containerView);
        setCurrentSeedId();
        updateControls();
		// java.util.Observable ignores an observer that is already registered, so adding it here
		// and again in onResume keeps a single registration.
		SrvPlayer.getInstance().addObserver(foregroundObserver);
		uiNavigationManager.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return containerView;
    }

	/**
	 * Removes both observers, so no notification reaches a detached view, and cancels pending
	 * Picasso loads into the three image views. The cached containerView is kept for the next
	 * onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SrvPlayer.getInstance().deleteObserver(foregroundObserver);
        SrvPlayer.getInstance().deleteObserver(backgroundObserver);

		Picasso.with(getActivity()).cancelRequest(this.coverBackground);
		Picasso.with(getActivity()).cancelRequest(this.cover);
		Picasso.with(getActivity()).cancelRequest(this.coverForSkin);

		((IAdBannerManager) getActivity()).removeAdBanner(this.adMarvelView);
	}



	@Override
    public void onPause() {
		// The background observer is added before the foreground one is removed, so at every point
		// one of them is registered with the player.
		SrvPlayer.getInstance().addObserver(backgroundObserver);
        SrvPlayer.getInstance().deleteObserver(foregroundObserver);
		// The progress loop is stopped while paused; the background observer may post it again on
		// player start or a new song.
		progressHandler.removeCallbacks(progressUpdater);
        super.onPause();
    }

	/**
	 * Reverses the observer swap from onPause, then applies the deferred banner request and skip
	 * toast once each, and refreshes controls and screen data. A true login argument suppresses
	 * tooltips and opens the pre-app navigation.
	 */
	@Override
	public void onResume() {
		super.onResume();
        mustShowTooltip = true;
        SrvPlayer.getInstance().addObserver(foregroundObserver);
		SrvPlayer.getInstance().deleteObserver(backgroundObserver);
		if (showAds) {
			showAds = false;
			showBaseAd();
		}
		if (skipped) {
			skipped = false;
			onSkip();
		}
		updateControls();
        updateScreenData();
        if (getArguments() != null) {
            if (getArguments().getBoolean(MUST_SHOW_LOGIN_EXTRA)) {
				mustShowTooltip = false;
                // Clearing the arguments keeps the login screen from opening again on the next
                // resume.
                getArguments().clear();
                Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.STATIONCREATED);
                intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                startActivity(intent);
            }
        }
	}

    @Override
    public void onStart() {
        // Registers the media router callback with the activity on every start.
        uiNavigationManager.addCallbackToMediaRouter();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isStandAlone() {
        return true;
    }

	/**
	 * Inflates the now-playing menu, attaches a share provider or hides the share item, and
	 * connects the cast route provider to the activity's selector and cast controller. Tooltips
	 * are set up last because they read mShareItem.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.now_playing, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
		menu.findItem(R.id.more_options);
		if (ShareProviderUtils.canShowShareActionProvider()) {
			shareActionProvider = ShareProviderUtils.getShareProvider(shareItem);
		} else {
			shareItem.setVisible(false);
		}

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        ThemeableMediaRouteActionProvider mediaRouteActionProvider = (ThemeableMediaRouteActionProvider)
                MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(uiNavigationManager.getChromecastSelector());
        uiNavigationManager.getChromecast().setMediaRouteActionProvider(mediaRouteActionProvider);
		mShareItem = shareItem;

		setupToolTips();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the more-options item is handled here; every item, handled or not, still goes on to
		// super.
		if (id == R.id.more_options) {
			DialogFragment newFragment = FullPlayerSelectOption.newInstance();
			newFragment.show(getFragmentManager(), "dialog");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the banner view from the given layout and hands it, together with its popup and the
	 * popup's button, to the activity's banner manager; onDestroyView removes the same banner.
	 */
	private void setupAdLayout(View v) {
		Logger.debug("AdMarvel - setupAdLayout@UIFullPlayer");
		this.adMarvelView =(AdMarvelView) v.findViewById(R.id.ad);
        IAdBannerManager adBannerManager =(IAdBannerManager) getActivity();
		adBannerManager.addAdBanner(adMarvelView, v.findViewById(R.id.bannerPopUp),v.findViewById(R.id.popupButton));
	}

	/*** Sets the background and vote state of a like or dislike button.
	 * @param b the vote button to update
	 * @param b1 true to check the button, false to uncheck it */
	public void setButtonChecked(ImageButton b, boolean b1) {
		// Decides which drawable pair to use from the button's vote_tag_value tag: VOTE_LIKE picks
		// the like drawables, and any other value picks the dislike ones.
		boolean like = ((Integer)b.getTag(R.id.vote_tag_value) == VOTE_LIKE) ;
		if(b1){
			b.setBackgroundResource(like ? R.drawable.like_on_drawable : R.drawable.bitmap_dislike_on);
			b.setTag(R.id.vote_tag_state,VOTE_BUTTON_CHECKED);
		} else {
			b.setBackgroundResource(like ? R.drawable.like_off_drawable : R.drawable.bitmap_dislike_off);
			b.setTag(R.id.vote_tag_state, VOTE_BUTTON_UNCHECKED);
		}
		// A checked button is disabled and unclickable, and unchecking enables it again.
		b.setEnabled(!b1);
		b.setClickable(!b1);
	}

	/**
	 * Unchecks both buttons, then checks the one matching the vote. For example, 1 checks dislike,
	 * 5 checks like, and 0 or any other value leaves both unchecked and enabled.
	 */
	public void setFaceValues(int face) {
		setButtonChecked(like , false);
		setButtonChecked(dislike , false);
		switch (face){
			case VOTE_LIKE:
				setButtonChecked(like , true);
				break;
			case VOTE_DISLIKE:
				setButtonChecked( dislike, true);
				break;
			default:
		}
	}

	/**
	 * Only acts while attached. It invalidates the options menu, which rebuilds it and reruns
	 * setupToolTips. With no playable it disables play/pause; otherwise it refreshes covers,
	 * texts, vote faces, toolbar and button availability.
	 */
	private void updateScreenData() {
		if (isAdded()) {
			final BTPlayable currentPlayable = SrvPlayer.getInstance().getCurrentPlayable();
			getActivity().supportInvalidateOptionsMenu();
			if (currentPlayable == null) {
				updateButtonsState(false);
			} else
				getActivity().runOnUiThread(new Thread(){
					@Override
					public void run() {
						if (currentPlayable != null) {
							cleanUpCoverImages();
							final BTSkin currentSkin = SrvPlayer.getInstance().obtenerSkin();
							if (SrvPlayer.getInstance().mustShowSkin() && currentSkin != null) {
								setupCoverImagesWithSkin(currentPlayable, currentSkin);
							} else {
								setupCoverImages(currentPlayable);
							}
							titleLegend.setText(currentPlayable.getInfoShortText());
							infoLegend.setText(currentPlayable.getInfoText());
							setFaceValues(currentPlayable.getVote());
							updateToolbar();
							setupActions(currentPlayable);
						}
					}
				});
		}
	}

	/**
	 * Audio playables hide the info line and leave the vote buttons as setFaceValues set them.
	 * Other playables re-enable both buttons, including a checked one, so only its CHECKED state
	 * tag stops a second vote.
	 */
	private void setupActions(@NonNull BTPlayable currentPlayable) {
		if(currentPlayable.getType()== BTPlayable.TYPE_AUDIO){
			infoLegend.setVisibility(View.GONE);
		}else{
			infoLegend.setText(currentPlayable.getInfoText());
			infoLegend.setVisibility(View.VISIBLE);
			like.setEnabled(true);
			dislike.setEnabled(true);
		}
	}

    /**
     * Shows the plain cover and the playable's bitmap, with a blurred copy as the background. With
     * no bitmap, the default cover set by cleanUpCoverImages stays, and any failure is logged and
     * not rethrown.
     */
    private void setupCoverImages(@NonNull BTPlayable currentPlayable) {
        cover.setVisibility(View.VISIBLE);
        coverForSkin.setVisibility(View.GONE);
        try {
            if(currentPlayable.getAssociatedBitmap() != null) {
                cover.setImageBitmap(currentPlayable.getAssociatedBitmap());
                setBlurredImage(coverBackground, currentPlayable.getAssociatedBitmap());
            }
        }catch(Throwable t){
            Logger.logException(t);
        }
    }

    /**
     * Hides the plain cover and paints the background with the skin's dead-zone colour. When the
     * skin image URL is non-empty it loads that image into the background and activates the skin's
     * pixels. The song cover is always loaded asynchronously into the skinned cover view.
     */
    private void setupCoverImagesWithSkin(@NonNull BTPlayable currentPlayable,@NonNull BTSkin currentSkin) {
        cover.setVisibility(View.GONE);
        coverForSkin.setVisibility(View.VISIBLE);
        coverBackground.setBackgroundColor(Color.parseColor(SrvPlayer.getInstance().getSkinDeadZoneColor()));
        String skinImageUrl = currentSkin.obtenerImagenUrl(getActivity());
        if (!TextUtils.isEmpty(skinImageUrl)) {
            try {
                Picasso.with(getActivity()).load(skinImageUrl)
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty).into(coverBackground);
            } catch(Throwable t){
                Logger.logException(t);
            }
            activateSkinPixels(currentSkin);
        }
        new LoadCoverAsyncTask(coverForSkin, currentPlayable).execute();
    }

	private void activateSkinPixels(@NonNull BTSkin skin) {
		// Every entry of the skin's imppixels array is passed to the player facade, in array
		// order.
		for (int i = 0; i < skin.imppixels.length; i++) {
			DALPlayerFacade.getInstance().activatePixels(skin.imppixels[i]);
		}
	}
	/**
	 * Resets the cover to the application's default image, or to none if that fails, and clears
	 * the background and skinned cover so the previous song's images do not linger while new ones
	 * load.
	 */
	private void cleanUpCoverImages() {
		try{
			cover.setImageBitmap(((MyApplication)CoreApplication.getAppContext()).getDefaultCover());
        }catch(Throwable t){
            cover.setImageDrawable(null);
            Logger.logException(t);
        }
		coverBackground.setImageDrawable(null);
		coverForSkin.setImageDrawable(null);
	}


	/**
	 * Blurs a copy of the bitmap made with its own config, so the bitmap shown as the cover is not
	 * passed to the transform. A null bitmap, a null config or a failure leaves the drawable null,
	 * which clears the background.
	 */
	private void setBlurredImage(ImageView blur, Bitmap b) {
		Drawable blurDrawable = null;
		try{
			if(b!=null && b.getConfig() !=null){
				BlurTransformation transform = new BlurTransformation();
				Bitmap bitmap = b.copy(b.getConfig(),false);
				bitmap = transform.transform(bitmap);
				blurDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
			}
		}catch(Throwable t){
			Logger.logException(t);
		}
		blur.setImageDrawable(blurDrawable);
	}

	private void setupButtonActions() {
		this.coverBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the skin's click URL while a skin is shown; parse or launch failures
				// are logged.
				if (SrvPlayer.getInstance().mustShowSkin()) {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(SrvPlayer.getInstance().obtenerSkin().click_url));
						startActivity(myIntent);
					} catch (Exception e) {
						Logger
								.logException(e);
					}
				}
			}
		});
		// Setting a click listener makes these views clickable, so taps on them are consumed and
		// do nothing.
		this.coverForSkin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.tabNegra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.playPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Se pausa o reproduce, todas las demas funcionalidades
				// dependen del esatdo del reproductor
                playPauseButton.setChecked(SrvPlayer.getInstance().togglePlaying());
			}
		});

        this.skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();
                // Wall-clock seconds, the time base passed to every SkipCounter call in this
                // class.
                long currentSeconds = getCurrentSeconds();

                // If the player can skip, do it, else show the block message.
                if(skipCounter.canSkip(currentSeconds)) {
                    skip();
                } else {
                    showSkipsBlockMessage();
                }
			}
		});
        // Tags are set before the listener is attached, because the listener and setButtonChecked
        // unbox them.
        this.like.setTag(R.id.vote_tag_value, VOTE_LIKE);
        this.like.setTag(R.id.vote_tag_state, VOTE_BUTTON_UNCHECKED);
        this.like.setOnClickListener(this.voteClickListener);

        this.dislike.setTag(R.id.vote_tag_value, VOTE_DISLIKE);
        this.dislike.setTag(R.id.vote_tag_state, VOTE_BUTTON_UNCHECKED);
        this.dislike.setOnClickListener(voteClickListener);

        this.noSkipsExplanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the explanation on click
                UIFullPlayer.this.noSkipsExplanation.setVisibility(View.GONE);
            }
        });
	}

	/**
	 * updateButtonsState first sets skip from isSkipSafe, and then the skip button is forced off
	 * after the request. It stays off until a later updateControls re-evaluates isSkipSafe.
	 */
	private void skip() {
		updateButtonsState(false);
        SrvPlayer.getInstance().skip();
        this.skip.setEnabled(false);
	}

	/**
	 * Runs after the player reports a skip. If no further skip is allowed, it opens the block
	 * screen, and in every case it shows the remaining-count toast.
	 */
	private void onSkip() {
        long currentSeconds = getCurrentSeconds();
        if (!SrvProfile.getInstance().getSkipCounter().canSkip(currentSeconds)) {
            showSkipsBlockMessage();
        }
        SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();
        int remainingSkips = skipCounter.getRemainingSkips(currentSeconds);

		showSkipsRemaining(skipCounter, remainingSkips);
	}

	/**
	 * Picks the plural by remaining skips and formats used and remaining counts. For example, with
	 * 6 max and 2 left, quantity 2 and arguments 4 and 2. The toast sits at the top, 200 px above
	 * the buttons bar's on-screen y.
	 */
	private void showSkipsRemaining(SkipCounter skipCounter, int remainingSkips) {
		View buttonsBar = containerView.findViewById(R.id.buttons_bar);
		int[] location = new int[2];
		buttonsBar.getLocationOnScreen(location);
		String skipMessage = getResources().getQuantityString(R.plurals.ads_remaining, remainingSkips,
				skipCounter.getMaxSkips() - remainingSkips, remainingSkips);
		Toast toast = Toast.makeText(getActivity(), skipMessage, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, location[1] - 200);
		toast.show();
	}

    /**
     * Both branches open the pre-app navigation at the skips-over position; only the retention
     * source differs between guest and logged-in users.
     */
    private void showSkipsBlockMessage() {
        if (SrvProfile.getInstance().isGuestUser()) {
            Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
            intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.SKIPFULL_GUEST);
            intent.putExtra("advanceToPosition", UIPreAppNavigation.SKIPS_OVER_POSITION);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
            intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.SKIPFULL_LOGGED);
            intent.putExtra("advanceToPosition", UIPreAppNavigation.SKIPS_OVER_POSITION);
            startActivity(intent);
        }
    }
    /**
     * Dialog that renames the current station. This dialog is the interactor's presenter: renameTo
     * closes it and runs the server rename, and renameFailed shows the given message.
     */
    public static class CurrentRadioRenameOption extends DialogFragment implements RenameStationPresenter {

        /**
         * previousName is the playlist name when the dialog opened, and newName follows the edit
         * text on every change.
         */
        private String previousName;
        private String newName;

        /**
         * Renames the current playlist on the server by its id with newName. Timeouts, socket
         * errors and unknown hosts are logged and give false. On success the local playlist name
         * is updated and the player announces the rename; on failure an error toast is shown and
         * the playlist id is logged.
         */
        private class StationRenamingAsyncTask extends AsyncTask<Integer, Void, Boolean>{

            @Override
            protected Boolean doInBackground(Integer... params) {
                boolean result = false;
                try {
                    result = SrvProfile.getInstance().renamePlaylist(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId(), newName);
                } catch (ConnectTimeoutException e) {
                    Logger.logException(e);
                } catch (SocketException e) {
                    Logger.logException(e);
                } catch (UnknownHostException e) {
                    Logger.logException(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
					SrvPlayer.getInstance().getCurrentPlaylist().setPlaylistname(newName);
					SrvPlayer.getInstance().showRenameRadio();
                } else {
                    MyApplication.getErrorMessageToast().show();
		            Exception e = new Exception("Could not rename radio " + SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId());
		            Logger.logException(e);
                }
            }
        }

        @Override
        public void renameTo(String s) {
            this.getDialog().dismiss();
            new StationRenamingAsyncTask().execute();
        }

        @Override
        public void renameFailed(int messageId) {
            MyApplication.getLongMessageToast(messageId).show();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            BTPlaylist currentPlaylist = SrvPlayer.getInstance().getCurrentPlaylist();
            View v = inflater.inflate(R.layout.my_radio_rename_option, container, false);
            // Done in onCreateView, before the dialog's content is set, because a window feature
            // cannot be requested after that.
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            initEditText(currentPlaylist, v);
            initCancelButton(v);
            initRenameButton(v);
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Opens the soft keyboard with the dialog only when no hardware keyboard is present.
            if (!Utils.isHardwareKeyboardAvailable()) {
                this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }

        private void initEditText(BTPlaylist currentPlaylist, View v) {
            EditText editText = (EditText) v.findViewById(R.id.renameedit);
            editText.setText(currentPlaylist.getPlaylistname(), TextView.BufferType.EDITABLE);
            setMaxLength(editText);
            // Both names start as the displayed name, so pressing rename without editing passes
            // two equal names to the interactor.
            this.newName = this.previousName = editText.getText().toString();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CurrentRadioRenameOption.this.newName = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            Utils.focusOnEditText(editText);
        }

        private void setMaxLength(EditText editText) {
            // Replaces any existing filters with a single 60-character limit and forces a one-line
            // field.
            int maxLength = 60;
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(fArray);
            editText.setSingleLine(true);
            editText.setMaxLines(1);
            editText.setLines(1);
        }

        private void initRenameButton(View v) {
            Button rename = (Button) v.findViewById(R.id.renameboton1);
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new interactor is built for each click, with this dialog set as its
                    // presenter.
                    RenameStationInteractor renamer = new RenameStationInteractor(SrvProfile.getInstance());
                    renamer.setPresenter(CurrentRadioRenameOption.this);
                    renamer.renameFromTo(previousName, newName);
                }
            });
        }

        private void initCancelButton(View v) {
            Button cancel = (Button) v.findViewById(R.id.renameboton2);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurrentRadioRenameOption.this.getDialog().dismiss();
                }
            });
        }

        static CurrentRadioRenameOption newInstance() {
            return new CurrentRadioRenameOption();
        }
    }
    /**
     * Options dialog with four buttons: OK closes it, buy opens the current song's buy URL, and
     * rename and edit-station send guests to the pre-app navigation. For users who are not guests,
     * rename opens the rename dialog and edit-station asks the activity to navigate.
     */
    public static class FullPlayerSelectOption extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.my_radio_select_option, container, false);
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            Button ok = (Button) v.findViewById(R.id.selectboton4);
            Button rename = (Button) v.findViewById(R.id.selectboton2);
            Button editRadio = (Button) v.findViewById(R.id.selectboton3);
			Button buy = (Button) v.findViewById(R.id.selectboton1);
			buy.setText(getActivity().getString(R.string.buy));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullPlayerSelectOption.this.getDialog().dismiss();
                }
            });
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SrvPlayer.getInstance().getCurrentPlaylist().getSongPreview().getArtistname();
					SrvPlayer.getInstance().getCurrentPlaylist().getSongPreview().getSongname();
					SrvPlayer.getInstance().getCurrentPlaylist().getSongPreview().getAlbumname();
					if(SrvPlayer.getInstance().getCurrentPlayable()!=null) {
						// Only songs (type 0) can be bought
						if(SrvPlayer.getInstance().getCurrentPlayable().getType()== BTPlayable.TYPE_SONG) {
							try {
								String url = SrvPlayer.getInstance().getCurrentPlayable().getBuyUrl();
								if (url!=null) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(intent);
								}
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}
					FullPlayerSelectOption.this.getDialog().dismiss();
				}
			});

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is dismissed before the next screen or dialog is opened; the
                    // rename dialog is shown through the activity's support fragment manager.
                    FullPlayerSelectOption.this.getDialog().dismiss();
                    if (SrvProfile.getInstance().isGuestUser()) {
                        Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                        intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.NOWPLAYING_RENAME);
                        intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                        startActivity(intent);
                    } else {
                        DialogFragment newFragment = CurrentRadioRenameOption.newInstance();
                        newFragment.show(getActivity().getSupportFragmentManager(), "dialogRename");
                    }
                }
            });

            editRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SrvProfile.getInstance().isGuestUser()) {
                        Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                        intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.EDITSTATION);
                        intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                        startActivity(intent);
                    } else {
                        NavigationFragmentInterface navigationManager = (NavigationFragmentInterface) getActivity();
                        navigationManager.selectEditRadioFragment();
                    }
                    FullPlayerSelectOption.this.getDialog().dismiss();
                }
            });
            return v;
        }
        static FullPlayerSelectOption newInstance() {
            return new FullPlayerSelectOption();
        }
    }

	/** Runnable that starts a background progress update and always schedules a new one */
	private class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			// Each tick starts one ProgressTask, refreshes the remaining-skips text and reposts
			// itself 1000 ms later. The chain only ends through removeCallbacks, from onPause,
			// updateControls when not playing, or the rich-media close notification.
			new ProgressTask().execute();
			String remainingSkips = String.valueOf(SrvProfile.getInstance().getSkipCounter().getRemainingSkips(getCurrentSeconds()));
			UIFullPlayer.this.skipsRemaining.setText(remainingSkips);
			progressHandler.postDelayed(this, 1000);
		}
	}

	/** Handles the song currentProgress update */
	private class ProgressTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Sentinel returned when reading progress fails, which leaves the bar unchanged.
		 */
		private static final int PROGRESS_NONE = -1;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before each background read, so the player's request for a new
			// banner is checked once per tick.
			if (UIFullPlayer.this.isAdded() && SrvPlayer.getInstance().mustUpdateBanner())
				showBaseAd();
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			Integer currentProgress = PROGRESS_NONE;
            try{
                // Read on a background thread; any Throwable is logged and the sentinel is kept.
                currentProgress = SrvPlayer.getInstance().getPlayingProgress();
            } catch (Throwable t) {
                Logger.logException(t);
            }
			return currentProgress;
		}

		@Override
		protected void onPostExecute(Integer currentProgress) {
			// The bar is set only while attached, after a successful read and while a playable
			// exists.
			if (UIFullPlayer.this.isAdded()
					&& currentProgress != PROGRESS_NONE
					&& SrvPlayer.getInstance().getCurrentPlayable()!=null)
				bar.setProgress(currentProgress);
		}
	}

	private void setupIcons() {
		// Both icons are scaled to a square of the player icon size, because setCompoundDrawables
		// uses the bounds already set on each drawable.
		int size = getResources().getDimensionPixelSize(R.dimen.player_icon_size);
		Drawable artistIcon = getResources().getDrawable(R.drawable.artist_icon);
		artistIcon.setBounds(0, 0, size, size);
		titleLegend.setCompoundDrawables(artistIcon, null, null, null);
		Drawable songIcon = getResources().getDrawable(R.drawable.song_icon);
		songIcon.setBounds(0, 0, size, size);
		try {
			infoLegend.setCompoundDrawables(songIcon, null, null, null);
		} catch (Throwable t) {
			Logger.logException(t);
		}
	}

	/**
	 * When banner ads are enabled and a playable exists, it builds target params and a partner id,
	 * taken between '/' and ';', from the playable's ad server string, which must be present. It
	 * then requests a banner with the floating site id. When ads are disabled it hides the
	 * activity's banner popup.
	 */
	private void showBaseAd() {
		if (SrvPlayer.getInstance().mustShowBannerAds()) {
			if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
				String siteId = SrvPlayer.getInstance().getFloatingAdSiteId();
				Map<String, Object> targetParams = Utils.parseTargetParams(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString());
				String partnerId = Utils.getSubstringBoundedBy(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString(), '/', ';');
				Logger.debug("AdMarvel - showBaseAd@UIFullPlayer -  - targetParams: " + LoggerUtils.mapToString(targetParams) + " - partner id: " + partnerId + " - site id: " + siteId);
				((IAdBannerManager) getActivity()).requestAdBanner(adMarvelView, targetParams, partnerId, siteId);
			}
		} else {
			getActivity().findViewById(R.id.bannerPopUp).setVisibility(View.GONE);
		}
	}

	/**
	 * The flag only controls play/pause; skip is always set from the player's isSkipSafe.
	 */
	private void updateButtonsState(boolean enabled) {
		playPauseButton.setEnabled(enabled);
		skip.setEnabled(SrvPlayer.getInstance().isSkipSafe());
	}

	/**
	 * Truncates to whole seconds, so 123,999 ms gives 123.
	 */
	private long getCurrentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * With no current playlist the stored seed is kept. Otherwise a change records the playlist as
	 * last edited; for example, a stored 0 and a playlist seed of 42 stores 42 and makes one call,
	 * and a later call with 42 does nothing.
	 */
	private void setCurrentSeedId() {
		int correspondingSeedId = SrvPlayer.getInstance().getCurrentPlaylist() == null ?
				seedId : SrvPlayer.getInstance().getCurrentPlaylist().getSeedId();
		if (seedId != correspondingSeedId) {
			this.seedId = correspondingSeedId;
			SrvProfile.getInstance().setLastEditedPlaylist(SrvPlayer.getInstance().getCurrentPlaylist(), false);
		}
	}

	/**
	 * While attached, it starts or stops the progress loop from the play state and sets the
	 * toggle. When casting with a known remote status, it pauses the remote player if it plays
	 * while the local one is paused, and starts it in the opposite case. Buttons are then enabled
	 * unless the player is waiting.
	 */
	private void updateControls() {
		if (isAdded()) {
			if (SrvPlayer.getInstance().isPlaying()) {
				progressHandler.post(progressUpdater);
			} else {
				progressHandler.removeCallbacks(progressUpdater);
			}
            playPauseButton.setChecked(SrvPlayer.getInstance().isPlaying());
            if(SrvPlayer.getInstance().isCasting()){
                MediaStatus  remoteMediaStatus = uiNavigationManager.getChromecast().getRemoteMediaPlayer().getMediaStatus();
                if(remoteMediaStatus != null){
                    boolean isRemotePlaying = (remoteMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);
                    if(!SrvPlayer.getInstance().isPlaying() && isRemotePlaying)
                        uiNavigationManager.getChromecast().pause();
                    else if(SrvPlayer.getInstance().isPlaying() && !isRemotePlaying)
                        uiNavigationManager.getChromecast().play();
                }
            }
			updateButtonsState(!SrvPlayer.getInstance().isWaiting());
		}
	}

	/**
	 * Rebuilds the options menu and sets the activity title to the player's current title.
	 */
	private void updateToolbar() {
		ActivityCompat.invalidateOptionsMenu(getActivity());
		getActivity().setTitle(SrvPlayer.getInstance().getTitle());
	}
}
