/*
 * Shows the current user's own radio stations in a list under a profile header with avatar, name
 * and station count, plus a banner ad popup. On view creation it registers as an observer of the
 * profile and player singletons and builds the header as a list header view. It then either sets
 * up the adapter at once or, for a user who was a guest, first runs a background refresh of guest
 * playlists. onResume loads stations, configures the ad view and fills the header, while string
 * notifications from the services arrive through update and drive list refreshes and the loading
 * view. Each row's option button opens a chain of dialogs that rename or delete a station in the
 * background and then re-read the shared adapter.
 */
package com.dratezo.vista;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.push.PushTagManager;
import com.dratezo.vista.extra.CircleTransformation;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTStation;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Observer of SrvProfile and SrvPlayer, registered in onCreateView and removed in onDestroyView,
 * and listener for the banner ad view, attached in updateView.
 */
public class MyRadioFragment extends BTFragment implements Observer, AdMarvelView.AdMarvelViewListener {
    private ImageView headerImage;
    private TextView screenName;
    private TextView createdRadios;
    private LinearLayout header;
    private ListView radioList;
    private RelativeLayout registerGuest;
    private View bannerPopUp;
    private View popUpButton;
    private AdMarvelView adMarvelView;

    /**
     * Created in setupAdapter and null until then; updateList returns early while it is null.
     */
    PaginatedListAdapter adapter;
    /**
     * Listener DJ id of the user last shown, or -1 when there was no current user; setupUserData
     * compares against it to decide whether the options menu must be rebuilt.
     */
    int lastUser;
    /**
     * List position of the row whose option button was tapped last, parsed from that button's tag.
     */
    int indexToAffect = 0;
    /**
     * Page count returned by the last successful page fetch; written on the loader's background
     * thread and read in its onPostExecute.
     */
    int totalPages;
    /**
     * Number of whole 20-station pages already available from the persisted list, computed in
     * setupAdapter by integer division.
     */
    int persistedPages = 0;
    /**
     * True when the profile held a non-empty persisted station list when the view was created.
     */
    boolean usePersisted = false;
    /**
     * Keeps loadStations from starting a second load while one runs; every loader task clears it
     * in onPostExecute, including a task that has just chained the next page.
     */
    boolean isLoadingStations = false;
    /**
     * Set when the player reports a playlist started from an external origin; updateList then
     * appends the current playlist to the adapter once and clears it.
     */
    private boolean comesFromDeepLink = false;

    /**
     * Avatar types for loadAvatar: BIG tries the 200 URL, SMALL the 50 URL, and NONE goes straight
     * to the bundled drawable.
     */
    static final int AVATAR_SIZE_NONE = 0;
    static final int AVATAR_SIZE_SMALL = 1;
    static final int AVATAR_SIZE_BIG = 2;

    static final int DELETE_STATION_ITEM = 899903;
    static final int EDIT_STATION_ITEM = 89990;
    static final int CANCEL_ITEM = 909903;

    /**
     * False while the guest refresh task runs; onResume calls updateView only once it is true, and
     * that task sets it and calls updateView itself when it finishes.
     */
    boolean allIsReady = false;

    @Override
    public String getNameForPageView() {
        return "mystations";
    }

    private void hideBannerPopUp() {
        bannerPopUp.setVisibility(View.GONE);
    }

    @Override
    protected boolean isStandAlone() {
        return true;
    }

    /**
     * Loads a circular avatar into headerImage and steps down on each load error: BIG uses the 200
     * URL, or the 50 URL when that is empty; SMALL uses the 50 URL; NONE uses the bundled
     * drawable. A failing 200 URL retries as SMALL, a failing 50 URL retries as NONE, and NONE has
     * no error callback, so the recursion ends there.
     */
    private void loadAvatar(final BTUser user, final int size, final int avatarType) {
        String avatar = null;
        boolean isBig = true;

        switch (avatarType) {
            case AVATAR_SIZE_SMALL:
                avatar = user.getAvatar50();
                isBig = false;
                break;
            case AVATAR_SIZE_BIG:
                avatar = user.getAvatar200();
                if (TextUtils.isEmpty(avatar)) {
                    avatar = user.getAvatar50();
                    isBig = false;
                }
                break;
        }

        // Reached for NONE and for an empty URL of the chosen type; shows the bundled avatar with
        // the same circle transform.
        if (TextUtils.isEmpty(avatar)) {
            try {
                Picasso.with(getActivity())
                    .load(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .transform(new CircleTransformation(getActivity(), size))
                    .into(headerImage);
            } catch (OutOfMemoryError e) {
                // An out-of-memory error while decoding is handed to the player service's error
                // log instead of ending the app.
                SrvPlayer.getInstance().logError(e);
            }
        } else {
            // A failed 200 image falls back to the 50 URL; a failed 50 image falls back to the
            // bundled drawable.
            final int nextAvatarSize = isBig
                ? AVATAR_SIZE_SMALL
                : AVATAR_SIZE_NONE;

            try {
                Picasso.with(getActivity())
                    .load(avatar)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .transform(new CircleTransformation(getActivity(), size))
                    .into(headerImage, new Callback.EmptyCallback() {
                        @Override
                        public void onError() {
                            loadAvatar(user, size, nextAvatarSize);
                        }
                    });
            } catch (OutOfMemoryError e) {
                SrvPlayer.getInstance().logError(e);
            }
        }
    }

    /**
     * Loads a station cover; an empty URL loads the bundled cover, and the same drawable is shown
     * while loading and on error, so no further fallback is tried.
     */
    private void loadCoverImage(String coverUrl, ImageView coverView) {
        if (TextUtils.isEmpty(coverUrl)) {
            Picasso.with(getActivity())
                .load(R.drawable.cover)
                .error(R.drawable.cover)
                .placeholder(R.drawable.cover)
                .into(coverView);
        } else {
            Picasso.with(getActivity())
                .load(coverUrl)
                .error(R.drawable.cover)
                .placeholder(R.drawable.cover)
                .into(coverView);
        }
    }

    /**
     * With the station list already in the profile and a user who was not a guest, the adapter is
     * refreshed from memory with no network call; otherwise the paged loader starts at page 1 and
     * its tasks clear the flag.
     */
    private void loadStations() {
        if (!isLoadingStations) {
            isLoadingStations = true;

            if (SrvProfile.getInstance().getListMyStations() != null && !SrvProfile.getInstance().wasGuestUser()) {
                //--> No hago el llamado al API y actualizo directamente por que el listado existe.
                adapter.updateStations();
                closeLoading();
                isLoadingStations = false;
            } else {
                new StationsLoaderAsyncTask(1).execute();
            }
        }
    }

    @Override
    public void onClickAd(AdMarvelView adview, String clickurl) {
        // A click on the ad also closes the popup that holds it.
        hideBannerPopUp();
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Guests get no settings menu; setupUserData invalidates the menu when the user id changes
        // so this runs again for the new user.
        if (!SrvProfile.getInstance().isGuestUser()) {
            inflater.inflate(R.menu.setting, menu);
        }
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Registration here and removal in onDestroyView keep update calls to the lifetime of the
        // view.
        SrvProfile.getInstance().addObserver(this);
        SrvPlayer.getInstance().addObserver(this);

        //--> Inflate del contenedor
        View rootview = inflater.inflate(R.layout.my_radio_fragment, container, false);

        //--> Creo la referencia al dialogo.
        final View progressDialog = rootview.findViewById(R.id.progress_dialog);
        // Gives the base fragment the layout's own progress view, which showLoading and
        // closeLoading then use.
        setEmbeddedProgressDialog(progressDialog);

        //--> Creo todos los referenciadores a las vistas del Frame
        radioList = (ListView) rootview.findViewById(R.id.listview);
        header = (LinearLayout) rootview.findViewById(R.id.header);
        registerGuest = (RelativeLayout) rootview.findViewById(R.id.guest_user_message);

        //--> Seteo el Usuario guestUser
        int headerHeight = 0;
        if (SrvProfile.getInstance().isGuestUser()) {
            registerGuest.setVisibility(View.VISIBLE);
            registerGuest.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records where the guest came from before opening pre-app navigation at its
                    // first position.
                    SrvAnalytics.getInstance().setGuestUserAccessPoint("myradios");
                    Intent preAppNavigationIntent = new Intent(getActivity(), UIPreAppNavigation.class);
                    preAppNavigationIntent.putExtra("advanceToPosition", 0);
                    startActivity(preAppNavigationIntent);
                }
            });

            headerHeight = getResources().getDimensionPixelSize(R.dimen.my_radio_header_guest_alert_size);

            TextView guestUserTemporalRadios = (TextView) rootview.findViewById(R.id.guest_user_message_1);
            guestUserTemporalRadios.setText(R.string.my_radio_user_alert_temporal_radios);

            TextView dontLoseThem = (TextView) rootview.findViewById(R.id.guest_user_message_2);

            String boldText = getString(R.string.my_radio_user_alert_register_for_free);
            // The bold phrase is substituted into the message and then found with indexOf to bold
            // and underline exactly that range, so the message format must contain its placeholder
            // for the span to land on the phrase.
            String text = String.format(getString(R.string.my_radio_user_alert_message), boldText);
            Spannable result = new SpannableString(text);

            result.setSpan(
                new StyleSpan(Typeface.BOLD),
                text.indexOf(boldText),
                text.indexOf(boldText) + boldText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            result.setSpan(
                new UnderlineSpan(),
                text.indexOf(boldText),
                text.indexOf(boldText) + boldText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dontLoseThem.setText(result);
        } else {
            registerGuest.setVisibility(View.GONE);
        }

        //--> Obtengo los datos del usuario del Profile
        if (SrvProfile.getInstance().getCurrentUser() != null) {
            // Seeds the id that setupUserData later compares to detect a user change.
            lastUser = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
        } else {
            lastUser = -1;
        }

        // Altura del header
        headerHeight += getResources().getDimensionPixelSize(R.dimen.my_radio_header_size);

        //--> El header es programado. El ListView se encarga de obtener los ítems ocultos y agregar
        //--> un scroll cuando sea necesario.

        //--> 1. Remover el header de su padre original
        ((ViewGroup)header.getParent()).removeView(header);
        //--> 2. Crear el tamaño de la fila por Codigo
        android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            headerHeight);
        //--> 3. Asignar el tamaño al Header
        header.setLayoutParams(lp);

        //--> 4. Añadir el header generado y Seteado.
        radioList.addHeaderView(header);

        //--> --> Dentro del header
        headerImage = (ImageView) rootview.findViewById(R.id.header_image);
        screenName = (TextView) rootview.findViewById(R.id.screen_name);
        createdRadios = (TextView) rootview.findViewById(R.id.created_radios);

        // The ad view is configured later in updateView, which checks it for null.
        adMarvelView = (AdMarvelView)rootview.findViewById(R.id.ad);

        bannerPopUp = rootview.findViewById(R.id.bannerPopUp);
        popUpButton = rootview.findViewById(R.id.popupButton);
        // Close button of the ad popup; showBannerPopUp binds the same action again when an ad
        // arrives.
        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBannerPopUp();
            }
        });

        //--> Finalmente cargo las emisoras.
        isLoadingStations = false;

        // Read by setupAdapter and passed to the guest refresh task to choose how loading is
        // closed.
        usePersisted = SrvProfile.getInstance().getPersistedUserStations() != null
            && SrvProfile.getInstance().getPersistedUserStations().size() > 0;

        // A former guest first refreshes guest playlists in the background, which then sets up the
        // adapter and view; anyone else gets the adapter now and onResume runs updateView.
        if (SrvProfile.getInstance().wasGuestUser()) {
            allIsReady = false;
            new GuestListUpdaterAsyncTask(usePersisted).execute();
        } else {
            allIsReady = true;
            setupAdapter();
        }

        return rootview;
    }

    @Override
    public void onExpand() {

    }

    @Override
    public void onFailedToReceiveAd(
        AdMarvelView adview,
        int errorCode,
        AdMarvelUtils.ErrorReason errorReason) {

        // Reports a failed banner response to analytics.
        SrvAnalytics.getInstance().adResponeBanner(false);
    }

    /**
     * Interstitial callbacks only log and report to analytics; this screen shows no interstitial
     * itself.
     */
    public void onFailedToReceiveInterstitialAd(
        AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
        String publisherId,
        int errorCode,
        AdMarvelUtils.ErrorReason errorReason) {

        Log.e(
            "admarvel",
            "onFailedToReceiveInterstitialAd; errorCode: " + errorCode + " errorReason: " + errorReason.toString()
        );

        SrvAnalytics.getInstance().adResponseInterstitial(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pending avatar request is cancelled only when the activity is finishing, not on
        // every pause.
        if (getActivity().isFinishing()) {
            Picasso.with(getActivity()).cancelRequest(headerImage);
        }
    }

    @Override
    public void onDestroyView() {
        // Observers are removed before the base teardown so no notification reaches a fragment
        // whose views are gone.
        SrvProfile.getInstance().deleteObserver(this);
        SrvPlayer.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onReceiveAd(AdMarvelView adview) {
        // Reports the banner response, then shows the popup and gives the ad focus.
        SrvAnalytics.getInstance().adResponeBanner(true);

        showBannerPopUp();
        adview.focus();
    }

    public void onReceiveInterstitialAd(
        AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
        String publisherId,
        AdMarvelAd adMarvelAd) {

        SrvAnalytics.getInstance().adResponseInterstitial(true);
        Log.e("admarvel", "onReceiveInterstitialAd");
    }

    @Override
    public void onRequestAd(AdMarvelView adview) {

    }

    public void onRequestInterstitialAd() {
        Log.e("admarvel", "onRequestInterstitialAd");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onResume() {
        Log.d("ACTIVIDADES", "onResumeMyRadio");

        // Skipped while the guest refresh runs, since that task calls updateView itself once done.
        if (allIsReady) {
            updateView();
        }

        super.onResume();
    }

    /**
     * Full refresh, header included, as used by updateView.
     */
    private void setupUserData() {
        setupUserData(true);
    }

    @SuppressLint("InlinedApi")
    protected void setupUserData(boolean total) {
        BTUser user = SrvProfile.getInstance().getCurrentUser();
        if (user != null) {
            //--> Cambios en el Usuario / Refrescar Menu
            if (lastUser != user.getListenerDJID()) {
                lastUser = user.getListenerDJID();
                getActivity().supportInvalidateOptionsMenu();
            }

            // solo en la carga total actualizo el header
            if (total) {
                //cargar info del header con el user...
                // cargar la imagen con un circulo transform para el avatar.
                int size = this.getResources().getDimensionPixelSize(R.dimen.my_radio_header_size)
                    - this.getResources().getDimensionPixelSize(R.dimen.my_radio_header_padding);

                loadAvatar(user, size, AVATAR_SIZE_BIG);

                headerImage.setContentDescription(user.getScreenname());
                // Guests see a fixed guest name; others see their screen name, and the header
                // height is reset to the base size without the guest alert height added in
                // onCreateView.
                if (SrvProfile.getInstance().isGuestUser()) {
                    screenName.setText(R.string.guest_user_screen_name);
                } else {
                    screenName.setText(user.getScreenname());

                    // Ajusto la altura del header
                    android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.my_radio_header_size));

                    header.setLayoutParams(lp);
                }
            }
            //--> Obtengo la cantidad de emisoras creadas y asigno el texto
            updateCreatedStations();
        }
    }

    /**
     * Requests a banner after recording the request in analytics; the ad server string is split on
     * semicolons, the first field becoming the site id and the second being dropped. For
     * "A;B;C/D;E", siteId is "A", and "C/D;E" goes to the target params and partner id parsers.
     */
    protected void showBannerMarvel() {
        SrvAnalytics.getInstance().adRequestBanner(SrvPlayer.getInstance().obtenerFloatingAd());

        //--> Seteo el Adnetwork
        String texto = SrvProfile.getInstance().getLoadSettings().getAdserverString();
        int div0 = texto.indexOf(";");
        String siteId = texto.substring(0,div0);
        texto = texto.substring(div0+1);
        int div1 = texto.indexOf(";");
        texto = texto.substring(div1+1);

        //--> Target para el banner
        Map<String, Object> targetParams = Utils.obtenerTargetParams(texto);

        String partnerId = Utils.ParsearAdserverString(texto,'/',';');

        // Any exception from logging or requesting the ad is swallowed, leaving the screen without
        // a banner.
        try {
            Logger.setAdData(targetParams, partnerId, siteId);
            adMarvelView.requestNewAd(targetParams, partnerId, siteId, getActivity());
        } catch (Exception e) {

        }
    }

    /**
     * Brings the popup and then its close button to the front so the button stays above the ad,
     * and binds the close action.
     */
    private void showBannerPopUp() {
        bannerPopUp.setVisibility(View.VISIBLE);
        bannerPopUp.bringToFront();

        popUpButton.bringToFront();

        popUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBannerPopUp();
            }
        });
    }

    /**
     * Dispatches on the string form of the notification from either service: playback start
     * refreshes rows, an external playlist sets the deep-link flag and shows loading, a finished
     * fetch re-reads the list, a created playlist reloads from page 1, and the three playlist
     * outcomes close loading.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data.toString().equals("playerBegining")) {
            updateList();
        } else if (data.toString().equals("PlayingAListFromExternalOrigin")) {
            comesFromDeepLink = true;
            //Seteando el flag
            showLoading();
        } else if (data.toString().equals("hasMoreMyStationOk")) {
            //--> Se termino de hacer API
            adapter.updateStations();
            closeLoading();
        } else if (data.toString().equals("playlistCreatedWSongOk")) {
            //--> playlistCreatedWSongOk
            // la playlist fue creada. Necesito actualizar la lista aca.
            new StationsLoaderAsyncTask(1).execute();
        } else if (data.toString().equals("playlistNotStarted")
            || data.toString().equals("playlistCreatedFailed")
            || data.toString().equals("playlistStarted")) {

            closeLoading();

            //--> Termino la espera de playlist -> Actualiza se cierra el dialog
            if (data.toString().equals("playlistStarted")) {
                //--> Finalizo la petición e inicio una nueva estacion -> Notifico el cambio.
                updateList();
            } else if (comesFromDeepLink) {
                //Limpio el flag del deep link
                comesFromDeepLink = false;
            }
        }
    }

    /**
     * Guests and former guests count adapter rows; others use the playlist count stored on the
     * user. With 3 rows a guest sees the plural form for 3.
     */
    private void updateCreatedStations() {
        String text;
        int stations;
        if (SrvProfile.getInstance().isGuestUser() || SrvProfile.getInstance().wasGuestUser()) {
            stations = adapter.getCount();
        } else {
            stations = SrvProfile.getInstance().getCurrentUser().getNumberOfPlaylists();
        }

        text = getResources().getQuantityString(R.plurals.my_radio_created_radios, stations, stations);

        createdRadios.setText(text);
    }

    /**
     * A deep-link playlist is appended once and the rows re-sorted by name; notifyDataSetChanged
     * then redraws rows and, through the adapter override, the station count.
     */
    private void updateList() {
        if (adapter == null) {
            return;
        }
        if (comesFromDeepLink) {
            adapter.addPlaylist(SrvPlayer.getInstance().getCurrentPlaylist());
            comesFromDeepLink = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With a persisted list the adapter shows it at once and persistedPages counts its full pages,
     * so 19 stations give 0; otherwise the adapter starts empty and loading stays shown until the
     * loader closes it.
     */
    private void setupAdapter() {
        if (usePersisted) {
            persistedPages = SrvProfile.getInstance().getPersistedUserStations().size() / 20;
            adapter = new PaginatedListAdapter(SrvProfile.getInstance().getPersistedUserStations());
        } else {
            persistedPages = 0;
            adapter = new PaginatedListAdapter();
            showLoading();
        }

        radioList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateCreatedStations();
    }

    /**
     * Loads stations first, then configures and resumes the ad view, requests the small floating
     * banner when the player says so, and fills the header last.
     */
    private void updateView() {
        this.loadStations();

        if (adMarvelView != null) {
            adMarvelView.setEnableClickRedirect(true);
            adMarvelView.setDisableAnimation(true);
            adMarvelView.setListener(this);

            DisplayMetrics metricas = getResources().getDisplayMetrics();

            // Low to high densities let the ad scale itself, extra-high and above turn scaling
            // off, and any other density leaves the view's default.
            switch (metricas.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM:
                case DisplayMetrics.DENSITY_HIGH:
                    adMarvelView.setEnableAutoScaling(true);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    adMarvelView.setEnableAutoScaling(false);
                    break;
            }
        }

        // Errors from resuming or requesting ads are printed and do not stop the header refresh
        // below.
        try {
            AdMarvelView.resume(getActivity(), null, adMarvelView);
            if (SrvPlayer.getInstance().deboMostrarFloatingAdChiquitos()) {
                this.showBannerMarvel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //--> Leo los datos del Usuario
        setupUserData();
    }

    /**
     * Refreshes guest playlists in the background; on success it reloads settings and makes the
     * user they return the current user, then builds the adapter and view on the main thread.
     */
    private class GuestListUpdaterAsyncTask extends AsyncTask<Void, Void, Void> {

        boolean usePersisted;

        public GuestListUpdaterAsyncTask(boolean usePersisted) {
            this.usePersisted = usePersisted;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... param) {
            boolean result = SrvProfile.getInstance().updateGuestPlaylists();

            if (result) {
                //--> Termino de actualizar las listas profilesettings
                SrvProfile.getInstance().getOnLoadSettings(SrvBase.getAppVersion());
                //--> obtengo el usuario nuevo y lo fijo
                com.obdevik.dominio.BTUser user = SrvProfile.getInstance().getLoadSettings().getUser();
                if (user != null) {
                    SrvProfile.getInstance().setCurrentUser(user);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Without a persisted list setupAdapter shows loading again and the station loader
            // closes it, so only the persisted case closes it here.
            if (usePersisted) {
                closeLoading();
            }

            allIsReady = true;

            setupAdapter();
            updateView();
        }
    }

    /**
     * Asks for confirmation before deleting a station; setParameters must run before show to
     * supply the adapter, station and fragment reference.
     */
    public static class MyRadioDeleteConfirmationDialog extends DialogFragment {

        PaginatedListAdapter adapter;

        WeakReference<BTFragment> fragmentReference;

        int indexToDelete;

        BTStation stationToDelete;

        String playlistName;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.my_radio_confirmdelete_option, container, false);

            // sacando el title del fragment
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Delete button
            Button delete = (Button) v.findViewById(R.id.deleteboton1);

            // Cancel button
            Button cancel = (Button) v.findViewById(R.id.deleteboton2);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyRadioDeleteConfirmationDialog.this.dismiss();
                }
            });

            // acciona delete
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The task is an inner class that reads stationToDelete and adapter from this
                    // dialog, so dismissing right after execute does not lose them.
                    MyRadioDeleteConfirmationDialog.StationDeletionAsyncTask dt = new MyRadioDeleteConfirmationDialog.StationDeletionAsyncTask(fragmentReference);

                    dt.execute(indexToDelete);

                    MyRadioDeleteConfirmationDialog.this.dismiss();
                }
            });

            return v;
        }

        /**
         * Captures the station at the index when the dialog is set up and returns this for
         * chaining.
         */
        public MyRadioFragment.MyRadioDeleteConfirmationDialog setParameters(PaginatedListAdapter adapterInUse, int index, WeakReference<BTFragment> fragmentRef) {
            this.adapter = adapterInUse;
            indexToDelete = index;
            stationToDelete = adapterInUse.getItem(index);
            fragmentReference = fragmentRef;

            return this;
        }

        class StationDeletionAsyncTask extends AsyncTask<Integer, Void, Boolean> {

            WeakReference<BTFragment> fragmentReference;
            int listId;

            public StationDeletionAsyncTask(WeakReference<BTFragment> fragmentRef) {
                fragmentReference = fragmentRef;
            }

            @Override
            protected Boolean doInBackground(Integer... params) {

                int indexToDelete = params[0];
                boolean result = false;

                // The item is the station captured when the dialogs were set up, so a later reload
                // of the list does not change it.
                BTStation item = stationToDelete;

                // Kept so a failed delete can be logged with the list id.
                listId = item.playListId;

                try {

                    // A timeout, socket error or unknown host is printed and leaves the result
                    // false.
                    result = SrvProfile.getInstance().deletePlaylist(item.playListId);

                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // Success re-reads the list from the profile and updates the push tag with the
                // remaining playlist count; failure shows a toast through the app context, since
                // the dialog is gone by then, and logs the list id.
                if(result){
                    adapter.updateStations();
                    Logger.debug("Remaining playlists: " + SrvProfile.getInstance().getCurrentUser().getNumberOfPlaylists());
                    PushTagManager.setPlaylistQuantityTag(SrvProfile.getInstance().getCurrentUser().getNumberOfPlaylists());
                } else {
                    Toast.makeText(MyApplication.getAppContext(), R.string.toast_oops_message, Toast.LENGTH_LONG).show();
                    Exception e = new Exception("Could not delete radio " + listId);
                    Logger.logException(e);
                }
                // The list fragment may be gone by now, so loading is closed only if the weak
                // reference still holds it.
                if (fragmentReference.get() != null) fragmentReference.get().closeLoading();
            }

            @Override
            protected void onPreExecute() {
                if (fragmentReference.get() != null) fragmentReference.get().showLoading();
            }
        }
    }

    /**
     * Renames a station by position; setParameters must run before show to supply adapter, index
     * and fragment reference.
     */
    public static class MyRadioRenameDialog extends DialogFragment {

        PaginatedListAdapter adapter;

        WeakReference<BTFragment> fragmentReference;

        int indexToRename;

        String playlistName;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // A dialog shown without parameters has no adapter, so it dismisses itself and creates
            // no view.
            if (adapter == null) {
                dismiss();
                return null;
            }

            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.my_radio_rename_option, container, false);

            // sacando el title del fragment
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // OK button
            Button rename = (Button) v.findViewById(R.id.renameboton1);

            // Cancel button
            Button cancel = (Button) v.findViewById(R.id.renameboton2);

            // Edit text for the name
            EditText editText = (EditText) v.findViewById(R.id.renameedit);
            // Prefills the current name; afterTextChanged then keeps playlistName in step with
            // each edit, so the rename sends the latest text.
            editText.setText(adapter.getItem(indexToRename).radioName, TextView.BufferType.EDITABLE);
            this.playlistName = editText.getText().toString();

            // detecta el cambio en el edit text
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    playlistName = s.toString();
                }
            });

            // acciona cancelar
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyRadioFragment.MyRadioRenameDialog.this.dismiss();
                }
            });

            // acciona llamado a rename
            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The task reads adapter and playlistName from this dialog after it is
                    // dismissed.
                    StationRenamingAsyncTask dt = new StationRenamingAsyncTask(fragmentReference);

                    dt.execute(indexToRename);
                    MyRadioRenameDialog.this.dismiss();
                }
            });

            return v;
        }

        public MyRadioFragment.MyRadioRenameDialog setParameters(PaginatedListAdapter adapterInUse, int index, WeakReference<BTFragment> fragmentRef) {
            this.adapter = adapterInUse;
            indexToRename = index;
            fragmentReference = fragmentRef;

            return this;
        }

        class StationRenamingAsyncTask extends AsyncTask<Integer, Void, Boolean> {

            WeakReference<BTFragment> fragmentReference;
            int listId;

            public StationRenamingAsyncTask(WeakReference<BTFragment> fragmentRef) {
                fragmentReference = fragmentRef;
            }

            @Override
            protected Boolean doInBackground(Integer... params) {

                int indexToDelete = params[0];
                boolean result = false;

                // Unlike delete, the station is looked up by index when the task runs, on the
                // background thread.
                BTStation item = adapter.getItem(indexToDelete);
                listId = item.playListId;

                try {

                    // Network exceptions are printed and leave the result false.
                    result = SrvProfile.getInstance().renamePlaylist(listId, playlistName);

                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success re-reads the list from the profile; failure shows a toast and logs the
                // list id.
                if (result) {
                    adapter.updateStations();
                } else {
                    Toast.makeText(MyApplication.getAppContext(), R.string.toast_oops_message, Toast.LENGTH_LONG).show();
                    Exception e = new Exception("Could not rename radio " + listId);
                    Logger.logException(e);
                }
                if (fragmentReference.get() != null)
                    fragmentReference.get().closeLoading();
            }

            @Override
            protected void onPreExecute() {
                if (fragmentReference.get() != null) fragmentReference.get().showLoading();
            }
        }
    }

    /**
     * Options menu for one row, leading to the rename or delete dialog; setParameters must run
     * before show.
     */
    public static class MyRadioSelectOption extends DialogFragment {
        PaginatedListAdapter adapter;

        WeakReference<BTFragment> fragmentReference;

        int indexToAffect;

        BTStation stationToAffect;

        /**
         * Public no-argument constructor lets the framework recreate the dialog; a recreated one
         * has no adapter and dismisses itself.
         */
        public MyRadioSelectOption() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            if (adapter == null) {
                dismiss();
                return null;
            }

            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.my_radio_select_opciones, container, false);

            // sacando el title del fragment
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // OK button
            Button ok = (Button) v.findViewById(R.id.selectboton3);

            // Edit button
            Button rename = (Button) v.findViewById(R.id.selectboton2);

            // Delete button
            Button delete = (Button) v.findViewById(R.id.selectboton1);

            // Accion cerrar
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyRadioFragment.MyRadioSelectOption.this.dismiss();
                }
            });

            // Acción borrar: pide confirmación
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The station captured in setParameters replaces the one read there, so both
                    // come from the same moment.
                    MyRadioFragment.MyRadioDeleteConfirmationDialog dialogDelete = new MyRadioFragment.MyRadioDeleteConfirmationDialog().setParameters(adapter, indexToAffect, fragmentReference);
                    dialogDelete.stationToDelete = stationToAffect;
                    // Follow-up dialogs are shown through the list fragment's manager, which needs
                    // that fragment still alive.
                    dialogDelete.show(fragmentReference.get().getFragmentManager(), "dialog");

                    MyRadioFragment.MyRadioSelectOption.this.dismiss();
                }
            });

            // Acción renombrar
            rename.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyRadioFragment.MyRadioRenameDialog renameDialog = new MyRadioFragment.MyRadioRenameDialog().setParameters(adapter, indexToAffect, fragmentReference);
                    renameDialog.show(fragmentReference.get().getFragmentManager(), "dialog");
                    MyRadioFragment.MyRadioSelectOption.this.dismiss();
                }
            });

            return v;
        }

        public MyRadioSelectOption setParameters(PaginatedListAdapter adapterInUse, int index, BTFragment fragment) {
            this.adapter = adapterInUse;
            this.indexToAffect = index;
            this.stationToAffect = adapterInUse.getItem(index);
            this.fragmentReference = new WeakReference<BTFragment>(fragment);

            return this;
        }
    }

    /**
     * Sorts by name ignoring accents and case in the default locale; "Álbum" against "alto"
     * compares "album" with "alto", so it comes first.
     */
    public class NameComparator implements Comparator<BTStation> {
        @Override
        public int compare(final BTStation a, final BTStation b) {
            String convertedStringA = StringUtils.stripAccents(a.radioName).toLowerCase(Locale.getDefault());
            String convertedStringB = StringUtils.stripAccents(b.radioName).toLowerCase(Locale.getDefault());

            return convertedStringA.compareTo(convertedStringB);
        }
    }

    /**
     * Backs the station list; the list may be null, which getCount treats as empty.
     */
    public class PaginatedListAdapter extends BaseAdapter {

        private ArrayList<BTStation> stationsList = null;

        public PaginatedListAdapter() {
            stationsList = null;
        }

        public PaginatedListAdapter(ArrayList<BTStation> stations) {
            stationsList = stations;
        }

        /**
         * Adds a converted playlist and re-sorts by name; needs a non-null list.
         */
        public void addPlaylist(BTPlaylist newPlaylist) {
            stationsList.add(SrvProfile.getInstance().parsePlaylist(newPlaylist));

            sortPlaylists();
        }

        @Override
        public int getCount() {
            int result = 0;

            if (stationsList != null) {
                result = stationsList.size();
            }

            return result;
        }

        @Override
        public BTStation getItem(int position) {

            return stationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<BTStation> getStations() {
            return stationsList;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are bound once per created row; they read the position from the row's
            // holder, so recycled rows act on whatever they show now.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(com.dratezo.MyApplication.getAppContext()).inflate(R.layout.custom_row_station_frame, parent, false);

                holder.radioCover = (ImageView) convertView.findViewById(R.id.imageStation1);

                holder.radioName = (TextView) convertView.findViewById(R.id.radionombre1);

                holder.boton = (ImageButton) convertView.findViewById(R.id.radioboton1);

                //--> Accion de la fila -> Reproduce la radio seleccionada.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder data = (ViewHolder) v.getTag();
                        int pos = data.position;

                        // holder.position is rewritten on every bind, so this is the station
                        // currently shown in the tapped row.
                        BTStation station = getItem(pos);

                        //--> Chequeo si la estacion es la misma a la ya seleccionada
                        if (SrvPlayer.getInstance().getCurrentPlaylist() != null
                            && SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistid() == station.playListId) {
                            //--> Si ya esta seleccionada unicamente selecciono el fragment del reproductor
                            ((UINavigationManager) getActivity()).selectNowPlayingFragment();
                        } else {
                            //--> Si es una nueva estación asigno el player a cargar el nuevo Player.
                            SrvPlayer.getInstance().startPlaylist(SrvProfile.getInstance().getPlaylist(station));
                            SrvAnalytics.getInstance().trackInitStation("myradios", Integer.toString(station.playListId));

                            showLoading();
                        }
                    }
                });


                holder.boton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button tag is rewritten with the position on each bind.
                        indexToAffect = Integer.parseInt((String) v.getTag());

                        DialogFragment newFragment = new MyRadioFragment.MyRadioSelectOption().setParameters(adapter, indexToAffect, MyRadioFragment.this);
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // seteando parametros del boton
            holder.boton.setTag(Integer.toString(pos));

            //--> Obtengo el item y realizo el diseño según si es SELECCIONADO O NO
            BTStation station = getItem(pos);
            // A row is selected when its playlist id matches the player's current playlist.
            final boolean isSelected = SrvPlayer.getInstance().getCurrentPlaylist() != null && SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistid() == station.playListId;

            holder.position = pos;

            // Sin portada grande se usa la pequeña
            if(TextUtils.isEmpty(station.coverUrlBig)) {
                loadCoverImage(station.coverUrlSmall, holder.radioCover);
            } else {
                final String cover = station.coverUrlSmall;
                final ImageView image = holder.radioCover;
                
                Picasso.with(getActivity())
                    .load(station.coverUrlBig)
                    .placeholder(R.drawable.cover)
                    .error(R.drawable.cover)
                    .into(holder.radioCover, new Callback.EmptyCallback() {
                        @Override
                        public void onError() {
                            loadCoverImage(cover, image);
                        }
                    });
            }

            // The playing station is shown in bold with its option button hidden, so its menu
            // cannot be opened from the list.
            if (isSelected) {
                holder.boton.setVisibility(View.INVISIBLE);
                Spannable radioName = new SpannableString(station.radioName);
                radioName.setSpan(new StyleSpan(Typeface.BOLD), 0, radioName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.radioName.setText(radioName);
            } else {
                holder.boton.setTag(Integer.toString(pos));
                holder.boton.setVisibility(View.VISIBLE);
                holder.radioName.setText(station.radioName);
            }

            return convertView;
        }

        /**
         * Also refreshes the menu check and station count, but only while the fragment is
         * attached, since dialog tasks may finish after it is gone.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (isAdded()) {
                setupUserData(false);
            }
        }

        private void sortPlaylists() {
            Collections.sort(stationsList, new NameComparator());
        }

        /**
         * Replaces the rows with the list the profile parses now and redraws.
         */
        public void updateStations() {
            this.stationsList = SrvProfile.getInstance().parsePlaylists();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Fetches one page per task and chains the next page from onPostExecute until none remain.
     */
    private class StationsLoaderAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private int currentPage;

        public StationsLoaderAsyncTask(int page) {
            super();
            currentPage = page;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result = false;

            try {
                // Aqui se hacen todas las llamadas al API
                int totalPages = SrvProfile.getInstance().getMyStationsFromApi(currentPage);
                MyRadioFragment.this.totalPages = totalPages;
                SrvProfile.getInstance().savePersistedCurrentUserStations();
                result = true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the next page is requested only while the station list is non-empty and
            // pages remain. On failure the next page is still requested while pages remain.
            // totalPages is written only on success, so a failure compares against
            // the last known count.
            boolean mustLoadMore = false;

            // With totalPages 3, a successful page 1 with a non-empty list queues page 2, and page
            // 3 queues nothing.
            if (result) {
                if (ArrayUtils.isNotEmpty(SrvProfile.getInstance().getListMyStations())
                    && currentPage < totalPages) {
                    mustLoadMore = true;
                }
            } else if (currentPage < totalPages) {
                mustLoadMore = true;
            }

            if (mustLoadMore) {
                new StationsLoaderAsyncTask(currentPage + 1).execute();
            }

            // Pages up to persistedPages are already on screen from the persisted list, so only
            // later pages, and the last page loaded, refresh the adapter and close the loading
            // view. With 45 persisted stations persistedPages is 2, so pages 1 and 2 skip the
            // refresh and page 3 does it. With no persisted list persistedPages is 0, so page 1
            // already refreshes.
            if (currentPage > persistedPages || (result && !mustLoadMore)) {
                adapter.updateStations();
                closeLoading();
            }

            // After the first page a former guest becomes a regular user, so later loadStations
            // calls use the in-memory list.
            if (SrvProfile.getInstance().wasGuestUser()) {
                SrvProfile.getInstance().setWasGuestUser(false);
            }

            isLoadingStations = false;
        }
    }

    /**
     * Clase para el viewholder de cada fila.
     */
    static class ViewHolder {
        ImageView radioCover;
        TextView radioName;
        ImageButton boton;
        boolean isBig;
        int position;
    }
}
