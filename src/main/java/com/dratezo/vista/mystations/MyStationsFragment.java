/*
 * Shows the current user's stations list under a header with avatar, name and a count of created
 * stations, plus an ad banner. It observes the SrvProfile and SrvPlayer singletons between
 * onCreateView and onDestroy, and their notification strings open or close the loading overlay and
 * refresh the list. Stations come either from persisted stations given to the adapter, or from a
 * StationsLoaderAsyncTask that calls finishedLoadingStations back. Tapping the avatar lets a
 * registered user pick a camera or gallery photo. importPicture sends the picker intent through
 * onActivityResult with DIALOG_TASK to start it, and the image that comes back is cropped square,
 * turned upright from its EXIF data, compressed to JPEG and uploaded, after which the user's
 * avatar URLs and the header are updated.
 */
package com.dratezo.vista.mystations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.util.PermissionHelper;
import com.dratezo.util.ToolTipsUtils;
import com.dratezo.vista.UIPreAppNavigation;
import com.dratezo.vista.ads.IAdBannerManager;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.dratezo.vista.transform.CircleTransformation;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;
import com.obdevik.dominio.vo.BTUpdateAvatarVO;
import com.obdevik.utils.Logger;
import com.obdevik.utils.LoggerUtils;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class MyStationsFragment extends BTFragment implements Observer, StationsLoaderAsyncTask.StationsPresenter {
    /**
     * Avatar type selectors for loadAvatar; NONE matches no case there, so it loads the default
     * drawable and ends the fallback chain.
     */
    static final int AVATAR_SIZE_NONE = 0;
    static final int AVATAR_SIZE_SMALL = 1;
    static final int AVATAR_SIZE_BIG = 2;
    /**
     * Request codes for the two photo sources, also used as the selector in importPicture;
     * CAMERA_IMAGE is the request code given to ImportPhotoDialog as target.
     */
    public static final int CAMERA_IMAGE = 0;
    public static final int GALLERY_IMAGE = 1;
    /**
     * Result code that makes onActivityResult start the intent it carries for a result instead of
     * treating it as a picked photo; importPicture sends its picker intents this way.
     */
    public static final int DIALOG_TASK = 99;
    private AdMarvelView adMarvelView;
    private ImageView headerImage;
    private TextView screenName;
    private TextView createdRadios;
    private ListView radioList;
    private Button registerGuest;
    int indexToAffect = 0;
    /**
     * True when the profile held a non-empty persisted station list at view creation; the adapter
     * is then seeded from it, loadStations shows no overlay and finishedLoadingStations skips
     * updateStations.
     */
    boolean usePersisted;
    /**
     * Number of full pages in the persisted list, by integer division: 45 stations with a page
     * size of 20 give 2.
     */
    int persistedPages = 0;
    SortedListItemAdapter adapter;
    StationsLoaderAsyncTask loader;
    /**
     * Listener id of the user last shown, or -1 when there was none; a change in setupUserData
     * invalidates the options menu.
     */
    int lastUser;
    /**
     * Set while a picked photo is being read and uploaded, so onResume does not call updateView in
     * between; cleared on upload success, upload error or a failed gallery open.
     */
    boolean cameFromLoadAvatar;
    /**
     * Absolute path of the app's external pictures directory, or empty when it could not be
     * resolved.
     */
    private String fileDirPath;
    private Context context;
    private boolean comesFromDeepLink = false;
    private UploadAvatarAsyncTask.Listener avatarAsyncListener;
    private PermissionHelper permissionHelper;
    /**
     * Source code last passed to importPicture, reused to retry the import once a permission is
     * granted.
     */
    int currentIntentCode;

    @Override
    protected boolean isStandAlone() {
        return true;
    }

    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.MY_STATIONS;
    }

    @Override
    public void onDestroy() {
        // Removes the observers added in onCreateView; without this the singletons would keep this
        // fragment and keep calling update on it.
        super.onDestroy();
        SrvProfile.getInstance().deleteObserver(this);
        SrvPlayer.getInstance().deleteObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Removes the banner registered in setupAdLayout; the host activity must implement
        // IAdBannerManager or the cast throws.
        super.onDestroyView();
        ((IAdBannerManager) getActivity()).removeAdBanner(adMarvelView);
    }


    /**
     * Loads a URL chosen by avatar type into the header as a circle of the given size. On a load
     * error it calls itself again with the next smaller type: BIG tries the 200 URL, then SMALL
     * tries the 50 URL, then NONE shows the default drawable. If BIG already fell back to the 50
     * URL, the next try is NONE directly.
     */
    private void loadAvatar(final BTUser user, final int size, int avatarType) {
        String avatar = null;
        boolean isBig = true;
        // BIG falls back to the 50 URL when no 200 URL is set, and then counts as small so a
        // failure goes straight to NONE.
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
            default:
                break;
        }
        // No URL for this type, including NONE: the default drawable is shown with no error
        // callback, so the recursion stops here.
        if (TextUtils.isEmpty(avatar)) {
            try {
                Picasso.with(getActivity()).load(R.drawable.avatar).placeholder(R.drawable.avatar)
                        .transform(new CircleTransformation(getActivity(), size)).into(headerImage);
            } catch (Throwable e) {
                SrvPlayer.getInstance().logError(e);
            }
        } else {
            // Type for the retry in onError: SMALL after a big URL, NONE after a small one.
            final int nextAvatarSize = isBig ? AVATAR_SIZE_SMALL : AVATAR_SIZE_NONE;
            try {
                Picasso.with(getActivity()).load(avatar).placeholder(R.drawable.avatar).error(R.drawable.avatar)
                        .transform(new CircleTransformation(getActivity(), size))
                        .into(headerImage, new Callback.EmptyCallback() {
                            @Override
                            public void onError() {
                                loadAvatar(user, size, nextAvatarSize);
                            }
                        });
            } catch (Throwable e) {
                SrvPlayer.getInstance().logError(e);
            }
        }
    }

    /**
     * Load a drawable and set it into a image view.
     *
     * @param coverUrl - cover url (original)
     * @param coverView - image view
     */
    void loadCoverImage(String coverUrl, ImageView coverView) {
        // An empty URL uses the application's default cover bitmap directly; otherwise Picasso
        // shows the cover drawable while loading and on error. Any throwable is logged and not
        // rethrown.
        try {
            if (TextUtils.isEmpty(coverUrl)) {
                coverView.setImageBitmap(((MyApplication) CoreApplication.getAppContext()).getDefaultCover());
            } else {
                Picasso.with(getActivity()).load(coverUrl).error(R.drawable.cover).placeholder(R.drawable.cover)
                        .into(coverView);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }


    private void loadStations() {
        // Does nothing while a station load is already running.
        if (!SrvProfile.getInstance().isLoadingStations()) {
            // Starts a new load when the profile asks for a view update, has no stations or the
            // user was a guest; otherwise the adapter is refreshed and the overlay closed without
            // loading.
            if (SrvProfile.getInstance().mustUpdateView() || SrvProfile.getInstance().getListMyStations() == null
                    || SrvProfile.getInstance().getListMyStations().length == 0
                    || SrvProfile.getInstance().wasGuestUser()) {
                // Persisted stations are already on screen, so the loading overlay is not shown
                // for them.
                if (!usePersisted) {
                    showLoading();
                }
                loader = new StationsLoaderAsyncTask(this, 1);
                loader.execute();
                // Clears the flag so a later call with no new change does not reload.
                SrvProfile.getInstance().setMustUpdateView(false);
            } else {
                adapter.updateStations();
                closeLoading();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building the tooltip later inside the delayed runnable of closeLoading.
        context = getContext();
    }

    @Override
    public void closeLoading() {
        // Before the view exists the overlay is closed at once; afterwards closing waits 500 ms so
        // the tooltip can be anchored to the first list row.
        if (radioList == null) {
            super.closeLoading();
        } else {
            // The Handler binds to the calling thread's looper, so the closing code runs back on
            // that thread and not on the Timer thread.
            final Handler handler = new Handler();
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One-shot timer; cancelling ends its background thread.
                    t.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the screen meanwhile.
                            if (!isAdded()) {
                                return;
                            }
                            MyStationsFragment.super.closeLoading();
                            // The tooltip is shown at most once per process through the static
                            // flag, and only when the list has a first item, whose text replaces
                            // '@' in the message.
                            if (MyApplication.showTooltipMyStation && !adapter.isEmpty()) {
                                String toolTipText = getResources().getString(R.string.my_station_tooltip);
                                toolTipText = toolTipText.replace("@", adapter.getItem(0).getListItem());
                                ToolTipsUtils toolTipsUtils = new ToolTipsUtils(context, getActivity().findViewById(R.id.radionombre1), Tooltip.Gravity.BOTTOM, toolTipText, R.style.ToolTipMyStationStyle);
                                Tooltip.TooltipView tooltipView = toolTipsUtils.buildTooltip();
                                tooltipView.show();
                                MyApplication.showTooltipMyStation = false;
                            }
                        }
                    });
                }
            }, 500);
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Paired with the observer removal in onDestroy.
        SrvProfile.getInstance().addObserver(this);
        SrvPlayer.getInstance().addObserver(this);
        View view = inflater.inflate(R.layout.my_radio_fragment, container, false);
        View dialog = view.findViewById(R.id.progress_dialog);
        // The embedded progress view is what showLoading and closeLoading show and hide.
        setEmbeddedProgressDialog(dialog);
        radioList = (ListView) view.findViewById(R.id.listview);
        registerGuest = (Button) view.findViewById(R.id.signup_button);
        registerGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.MYRADIOS_SIGNUP);
                startActivity(intent);
            }
        });
        setupAdLayout(view);
        if (SrvProfile.getInstance().getCurrentUser() != null) {
            lastUser = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
        } else {
            lastUser = -1;
        }
        headerImage = (ImageView) view.findViewById(R.id.header_image);
        screenName = (TextView) view.findViewById(R.id.user_name);
        createdRadios = (TextView) view.findViewById(R.id.number_of_stations);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to sign-up instead of the photo import.
                if (SrvProfile.getInstance().isGuestUser()) {
                    Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                    intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                    intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.MYRADIOS_ADDPHOTO);
                    startActivity(intent);
                } else {
                    try {
                        // getExternalFilesDir returns null when external storage is unavailable;
                        // the NullPointerException then leaves an empty path, which hides the
                        // camera option in the dialog.
                        fileDirPath = getActivity()
                                .getApplicationContext()
                                .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                                .getAbsolutePath();
                    } catch (NullPointerException e) {
                        fileDirPath = "";
                    }
                    boolean externalStorageAvailable = !fileDirPath.equals("");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("MUST_SHOW_CAMERA_OPTION", externalStorageAvailable);
                    ImportPhotoDialog importPhotoDialog = new ImportPhotoDialog();
                    importPhotoDialog.setArguments(bundle);
                    importPhotoDialog.setTargetFragment(MyStationsFragment.this, CAMERA_IMAGE);
                    importPhotoDialog.show(getFragmentManager(), "choice");
                }
            }
        });

        // Must be set before setupAdapter, which reads it.
        usePersisted = (SrvProfile.getInstance().getPersistedUserStations() != null)
                && (SrvProfile.getInstance().getPersistedUserStations().size() > 0);
        setupAdapter();
        return view;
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
    public void onResume() {
        if (SrvProfile.getInstance().isGuestUser()) {
            registerGuest.setVisibility(View.VISIBLE);
        } else {
            registerGuest.setVisibility(View.GONE);
        }
        // A former guest drops the persisted stations and gets a new empty adapter, and
        // loadStations also reloads for this case.
        if (SrvProfile.getInstance().wasGuestUser()) {
            usePersisted = false;
            setupAdapter();
        }
        // Skipped while a picked photo is pending, so the header is not reloaded until the upload
        // callback calls updateView.
        if (!cameFromLoadAvatar) {
            updateView();
        }
        permissionHelper = new PermissionHelper(getActivity());
        super.onResume();
    }

    @SuppressLint("InlinedApi")
    protected void setupUserData(boolean total) {
        BTUser user = SrvProfile.getInstance().getCurrentUser();
        if (user != null) {
            if (lastUser != user.getListenerDJID()) {
                lastUser = user.getListenerDJID();
                getActivity().supportInvalidateOptionsMenu();
            }
            if (total) {
                // Avatar diameter is the header size minus its padding, in pixels.
                final int size = getResources().getDimensionPixelSize(R.dimen.my_radio_header_size)
                        - getResources().getDimensionPixelSize(R.dimen.my_radio_header_padding);
                loadAvatar(user, size, AVATAR_SIZE_BIG);
                headerImage.setContentDescription(user.getFirstname());
                if (SrvProfile.getInstance().isGuestUser()) {
                    screenName.setText(R.string.guest_user_screen_name);
                } else {
                    screenName.setText(user.getFirstname());
                }
            }
            updateCreatedStations();
        }
    }

    /**
     * Initialize the ad banner.
     *
     * @param parent - parent View.
     */
    private void setupAdLayout(View parent) {
        Logger.debug("AdMarvel - setupAdLayout@MyStationsFragment");
        adMarvelView = (AdMarvelView) parent.findViewById(R.id.ad);
        ((IAdBannerManager) getActivity()).addAdBanner(adMarvelView, parent.findViewById(R.id.bannerPopUp),
                parent.findViewById(R.id.popupButton));
    }

    /**
     * Show the banner based on the settings.
     */
    protected void showBannerMarvel() {
        // Expects the adserver setting as semicolon-separated fields: the text before the first
        // ';' is the site id, the second field is skipped, and the rest yields the target
        // parameters and the partner id between '/' and ';'. For "111;222;rest" the site id is
        // "111" and "rest" is parsed. Without any ';' the first substring throws.
        String text = SrvProfile.getInstance().getLoadSettings().getAdserverString();
        int indexOfSemicolon = text.indexOf(";");
        String siteId = text.substring(0, indexOfSemicolon);
        text = text.substring(indexOfSemicolon + 1);
        text = text.substring(text.indexOf(";") + 1);
        Map<String, Object> targetParams = Utils.parseTargetParams(text);
        String partnerId = Utils.getSubstringBoundedBy(text, '/', ';');
        Logger.debug("AdMarvel - showBannerMarvel@MyStationsFragment -  - targetParams: " + LoggerUtils.mapToString(targetParams)
                + " - partner id: " + partnerId + " - site id: " + siteId);
        ((IAdBannerManager) getActivity()).requestAdBanner(adMarvelView, targetParams, partnerId, siteId);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data.toString().equals("playerBegining")) {
            updateList();
        } else if (data.toString().equals("PlayingAListFromExternalOrigin")) {
            comesFromDeepLink = true;
            showLoading();
        } else if (data.toString().equals("playlistNotStarted") || data.toString().equals("playlistCreatedFailed")
                || data.toString().equals("playlistCreatedOk")
                || data.toString().equals("playlistStarted")) {
            closeLoading();
            if (data.toString().equals("playlistCreatedOk")) {
                updateList();
            } else if (comesFromDeepLink) {
                comesFromDeepLink = false;
            }
        }
    }

    /**
     * Updated the created station number shown in the header.
     */
    private void updateCreatedStations() {
        // The count is passed both as plural quantity and as format argument.
        int stations = getNumberOfStations();
        String text = this.getResources()
                .getQuantityString(R.plurals.my_radio_created_radios, stations, stations);
        createdRadios.setText(text);
    }

    /**
     * Get the number of total created stations.
     *
     * @return number of stations.
     */
    private int getNumberOfStations() {
        SrvProfile profile = SrvProfile.getInstance();
        int stations;
        // Registered users show the playlist count held on the user object; guests, former guests
        // or a missing user count the adapter rows instead.
        if (!profile.isGuestUser() && !profile.wasGuestUser()
                && profile.getCurrentUser() != null) {
            stations = profile.getCurrentUser().getNumberOfPlaylists();
        } else {
            stations = adapter.getCount();
        }
        return stations;
    }

    private void updateList() {
        // After a deep link the current playlist is added to the adapter once, and the flag is
        // cleared so later refreshes do not add it again.
        if (comesFromDeepLink && SrvPlayer.getInstance().getCurrentPlaylist() != null) {
            adapter.addPlaylist(SrvPlayer.getInstance().getCurrentPlaylist());
            comesFromDeepLink = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        // With persisted stations the adapter starts from them; otherwise it starts empty and is
        // filled once the loader finishes.
        if (usePersisted) {
            persistedPages = (SrvProfile.getInstance().getPersistedUserStations().size() / SrvProfile.MYSTATION_PAGE_SIZE);
            adapter = new SortedListItemAdapter(SrvProfile.getInstance().getPersistedUserStations(), this);
        } else {
            persistedPages = 0;
            adapter = new SortedListItemAdapter(this);
        }
        // Needs radioList, so it runs only after onCreateView has found the list view.
        radioList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateCreatedStations();
    }

    /**
     * Setup fragment view: loads stations, the ad banner and the user data.
     */
    private void updateView() {
        // Guarded because it may be called from the upload callback after the fragment is
        // detached.
        if (isAdded()) {
            loadStations();
            showBannerMarvel();
            setupUserData(true);
        }
    }

    @Override
    public void finishedLoadingStations() {
        // Callback of StationsLoaderAsyncTask; with persisted stations shown, the adapter is not
        // refreshed here.
        closeLoading();
        if (!usePersisted) {
            adapter.updateStations();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DIALOG_TASK means the intent is a picker to launch; its real result comes back here
        // later with RESULT_OK and the same request code.
        if (resultCode == DIALOG_TASK) {
            startActivityForResult(data, requestCode);
        } else if (resultCode == Activity.RESULT_OK) {
            // Set first so onResume, which runs when the picker returns, does not refresh the view
            // during the upload.
            cameFromLoadAvatar = true;
            // Placeholder; each known source replaces it, and an unknown request code leaves it
            // empty.
            Uri selectedImageUri = Uri.parse("");
            InputStream is = null;
            if (requestCode == GALLERY_IMAGE) {
                // A gallery pick is a content URI read through the content resolver; if it cannot
                // be opened the import ends and the flag is cleared.
                selectedImageUri = data.getData();
                try {
                    is = getActivity().getContentResolver().openInputStream(selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    cameFromLoadAvatar = false;
                    return;
                }
                Log.d("TEST", "GALLERY");
            } else if (requestCode == CAMERA_IMAGE) {
                // The camera wrote to the same file that importPicture gave it. Uri.parse of a
                // bare path returns that path from toString, so fileSrc can be used as a file
                // path.
                selectedImageUri = Uri.parse(getActivity()
                        .getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + File.separator + "profilePic.jpg");
                Log.d("TEST", "camera");
            }
            String fileSrc = selectedImageUri.toString();
            ExifInterface exif = null;
            InputStream exifStream = null;
            try {
                // A gallery pick is an address, not a file path, so its EXIF data is read from a
                // second content stream.
                if (is != null) {
                    exifStream = getActivity().getContentResolver().openInputStream(selectedImageUri);
                    exif = new ExifInterface(exifStream);
                } else {
                    exif = new ExifInterface(fileSrc);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (exifStream != null) {
                    try {
                        exifStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without EXIF data the orientation is undefined, and rotateBitmapToPortrait then
            // returns the bitmap unchanged.
            int orientation = exif != null
                    ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    : ExifInterface.ORIENTATION_UNDEFINED;
            Bitmap myBitmap;
            if (is != null) {
                myBitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                myBitmap = BitmapFactory.decodeFile(fileSrc);
            }
            // Crops to a centred square first, then rotates; rotation returns null on
            // OutOfMemoryError, and the unrotated square is used instead.
            Bitmap resized = cropBitmap(myBitmap);
            Bitmap bmp = rotateBitmapToPortrait(resized, orientation);
            if (bmp == null) {
                bmp = resized;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressed to JPEG at quality 50 in memory and sent as a multipart body named
            // "avatar".
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            InputStream in = new ByteArrayInputStream(bos.toByteArray());
            ContentBody foto = new InputStreamBody(in, "image/jpeg", "avatar");

            // A new listener is built for each upload before the task starts.
            initListener();
            UploadAvatarAsyncTask task = new UploadAvatarAsyncTask(avatarAsyncListener, foto);
            task.execute();
        }
    }


    /**
     * Maps each EXIF orientation to a rotation and/or mirror matrix; normal or unknown values
     * return the input untouched. Rotating 90 degrees turns a 300x200 bitmap into 200x300. The
     * input is recycled only after a successful copy, so on the null result the caller can still
     * use it.
     */
    private Bitmap rotateBitmapToPortrait(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initListener() {
        avatarAsyncListener = new UploadAvatarAsyncTask.Listener() {
            @Override
            public void onSuccess(BTUpdateAvatarVO data) {
                // Stores both new avatar URLs on the current user and saves it back to the profile
                // before updateView reloads the header from it.
                BTUser bTuser = SrvProfile.getInstance().getCurrentUser();
                bTuser.setAvatar200(data.body.avatarurl200);
                bTuser.setAvatar50(data.body.newavatarurl);
                SrvProfile.getInstance().setCurrentUser(bTuser);
                updateView();
                cameFromLoadAvatar = false;
            }

            @Override
            public void onError() {
                // The flag is cleared on failure as well, so later resumes refresh the view again.
                cameFromLoadAvatar = false;
                Toast.makeText(getActivity(), getResources()
                        .getString(R.string.toast_oops_message), Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both permission request codes retry the import with the code of the source last
            // chosen. A denial or an empty result does nothing.
            case PermissionHelper.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // Only the first grant result is checked.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    importPicture(currentIntentCode);
                }
                break;
            }
            case PermissionHelper.REQUEST_PERMISSION_CAMERA: {
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    importPicture(currentIntentCode);
                }
                break;
            }
        }
    }

    public void importPicture(int requestCode) {
        // Saved so onRequestPermissionsResult can repeat this import after a grant.
        currentIntentCode = requestCode;
        switch (requestCode) {

            case CAMERA_IMAGE: {
                // The camera writes to profilePic.jpg in the external pictures directory, the same
                // path onActivityResult decodes. The intent is sent only if some activity can
                // handle it.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(getActivity()
                        .getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        .getAbsolutePath() + File.separator + "profilePic.jpg");
                Uri uri = Uri.fromFile(file);
                cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Neither source starts an activity here directly; onActivityResult sees
                    // DIALOG_TASK and calls startActivityForResult with this request code.
                    onActivityResult(CAMERA_IMAGE, DIALOG_TASK, cameraIntent);
                }
                break;
            }
            case GALLERY_IMAGE: {
                // Asks for any openable image content; codes other than the two sources do
                // nothing.
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                onActivityResult(GALLERY_IMAGE, DIALOG_TASK, i);
                break;
            }

        }
    }

    /**
     * Cuts the largest centred square, sized by the shorter side. A 400x600 bitmap gives x 0, y
     * 300-200=100 and size 400; a 600x400 one gives x 100, y 0 and size 400.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int x, y, size;
        if (height > width) {
            x = 0;
            y = height / 2 - width / 2;
            size = width;
        } else {
            x = width / 2 - height / 2;
            y = 0;
            size = height;
        }
        return Bitmap.createBitmap(bitmap, x, y, size, size);
    }
}
