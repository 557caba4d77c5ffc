/*
 * Adapts the user's stations, held as BTListItem rows, for a list, sorting them by NameComparator
 * whenever a playlist is added. Each row shows a cover, a name and an options button. Tapping a
 * row opens the now-playing screen if that station is the current one; otherwise it starts
 * playback. The options button opens MyRadioSelectOption, which leads to a delete confirmation, a
 * rename dialog, or a login flow for guests. Those dialogs receive this adapter and a row index,
 * so the index is a position in stationsList at the time of the tap. updateStations reloads the
 * list from the profile, and every notifyDataSetChanged also refreshes the owning fragment's user
 * data while that fragment is attached.
 */
package com.dratezo.vista.mystations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.vista.UIPreAppNavigation;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.utils.Logger;
import com.obdevik.utils.NameComparator;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class SortedListItemAdapter extends BaseAdapter {

    /**
     * A strong reference to the owning fragment, used for its activity, its loading indicator,
     * cover loading and setupUserData.
     */
    private final MyStationsFragment fragment;

    /**
     * Null until it is set by the collection constructor or by updateStations. getCount treats
     * null as empty, but addPlaylist and get dereference it directly.
     */
    private ArrayList<BTListItem> stationsList = null;

    public SortedListItemAdapter(final MyStationsFragment fragment) {
        this.fragment = fragment;
    }

    public SortedListItemAdapter(final ArrayList<BTListItem> theCollection, final MyStationsFragment fragment) {
        stationsList = theCollection;
        this.fragment = fragment;
    }

    public void addPlaylist(final BTPlaylist newPlaylist) {
        final BTListItem listItem = SrvProfile.getInstance().parsePlaylist(newPlaylist);
        // contains compares items with BTListItem.equals, so duplicate detection depends on how
        // that method is defined.
        if (!stationsList.contains(listItem)) {
            stationsList.add(listItem);
            sortPlaylists();
        }
    }

    @Override
    public int getCount() {
        int result = 0;
        if (stationsList != null) result = stationsList.size();
        return result;
    }

    public BTListItem get(int index) {
        BTListItem result = null;
        // hasNext is tested before the decrement, so the loop advances index+1 times. For index 2:
        // 2, 1 and 0 pass and take items 0, 1 and 2; then -1 fails, so item 2 is returned. An
        // index past the end returns the last item, a negative index returns null, and an empty
        // list returns null.
        for (final Iterator<BTListItem> i = stationsList.iterator(); i.hasNext() && index-- >= 0; ) {
            result = (i.next());
        }
        return result;
    }

    @Override
    public BTListItem getItem(final int position) {
        return get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position itself, so an item's id changes when the list is re-sorted or
        // reloaded.
        return position;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup p) {
        ViewHolder holder;
        // Listeners are attached only when a new row view is inflated. Recycled views keep them,
        // so the listeners read the row's position from the holder or tag at click time.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.user_station_item, p, false);
            holder.radioCover = (ImageView) view.findViewById(R.id.item_image);
            holder.radioName = (TextView) view.findViewById(R.id.radionombre1);
            holder.boton = (ImageButton) view.findViewById(R.id.radioboton1);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The tag is the ViewHolder set below, and its position is updated on every
                    // bind.
                    final ViewHolder vh = (ViewHolder) v.getTag();
                    final int pos = vh.position;
                    final BTListItem station = getItem(pos);

                    // The activity is cast to NavigationFragmentInterface, so the host activity
                    // must implement it.
                    if (isStationPlaying(station)) {
                        ((NavigationFragmentInterface) fragment.getActivity()).selectNowPlayingFragment();
                    } else {
                        // Starts the station's playlist, records a "myradios" start event with the
                        // station id, and shows the fragment's loading indicator.
                        SrvPlayer.getInstance().start(SrvProfile.getInstance().getPlaylist(station));
                        SrvAnalytics.getInstance().trackInitStation("myradios", station.getId());
                        fragment.showLoading();
                    }
                }
            });

            holder.boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button's tag is the row position as a string, refreshed on each bind; it
                    // is stored on the fragment before being passed to the dialog.
                    fragment.indexToAffect = Integer.parseInt((String) v.getTag());
                    final DialogFragment newFragment = new MyRadioSelectOption()
                            .setParameters(fragment.adapter, fragment.indexToAffect, fragment);
                    newFragment.show(fragment.getActivity().getSupportFragmentManager(), "dialog");
                }
            });

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both tags are reset on every bind because a recycled view may still carry an earlier
        // row's position.
        holder.boton.setTag(Integer.toString(pos));
        final BTListItem station = getItem(pos);
        holder.position = pos;
        // Without a big cover URL, the small one is loaded through the fragment. Otherwise Picasso
        // loads the big one with the cover drawable as placeholder and error image, and its
        // onError falls back to the small URL.
        if (TextUtils.isEmpty(station.getCoverUrlBig())) {
            fragment.loadCoverImage(station.getCoverUrlSmall(), holder.radioCover);
        } else {
            // The small URL and the image view are copied into finals so the Picasso callback can
            // use them.
            final String cover = station.getCoverUrlSmall();

            final ImageView image = holder.radioCover;


            try {

                Picasso.with(fragment.getActivity())
                        .load(station.getCoverUrlBig()).
                        placeholder(R.drawable.cover)
                        .error(R.drawable.cover)
                        .into(holder.radioCover, new Callback.EmptyCallback() {
                            @Override
                            public void onError() {
                                fragment.loadCoverImage(cover, image);

                            }
                        });
            } catch (final Throwable e) {
                // Any Throwable from Picasso is logged and skipped, so the row still gets its name
                // and button state.
                Logger.logException(e);
            }

        }


        // The playing station's options button is hidden (INVISIBLE keeps its space in the
        // layout), and its whole name is set in bold.
        if (isStationPlaying(station)) {
            holder.boton.setVisibility(View.INVISIBLE);
            final Spannable radioName = new SpannableString(station.getListItem());
            radioName.setSpan(new StyleSpan(Typeface.BOLD), 0, radioName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.radioName.setText(radioName);
        } else {
            holder.boton.setTag(Integer.toString(pos));
            // Made visible again because a recycled view may come from a row that was playing.
            holder.boton.setVisibility(View.VISIBLE);
            holder.radioName.setText(station.getListItem());
        }

        return view;
    }

    private boolean isStationPlaying(final BTListItem station) {
        boolean isSelected = false;
        try {
            // A station id that does not parse as an int is logged, and that station counts as not
            // playing.
            isSelected = SrvPlayer.getInstance().isCurrentPlaylist(Integer.parseInt(station.getId()));
        } catch (final NumberFormatException e) {
            Crashlytics.logException(e);
        }
        return isSelected;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every refresh, including the one from updateStations, also asks the fragment to refresh
        // its user data, but only while the fragment is added to an activity.
        if (fragment.isAdded()) {
            fragment.setupUserData(false);
        }
    }

    private void sortPlaylists() {
        // Sorts in place, so positions that dialogs already hold can point to a different item
        // afterwards.
        Collections.sort(stationsList, new NameComparator());
    }

    /**
     * Stored as the row view's tag so a recycled row reuses its looked-up child views.
     */
    static class ViewHolder {
        int position;
        ImageView radioCover;
        TextView radioName;
        ImageButton boton;

    }

    /**
     * Options dialog for one station: close, delete or rename. setParameters must be called before
     * it is shown; when the system recreates the dialog without them, it closes.
     */
    public static class MyRadioSelectOption extends DialogFragment {

        int indexToAffect;
        SortedListItemAdapter adapter;
        /**
         * Built by setParameters from the fragment it receives, and passed on unchanged to the
         * delete and rename dialogs.
         */
        WeakReference<BTFragment> fragmentReference;

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            // A dialog recreated by the system has no parameters, so it closes itself instead of
            // building its view.
            if (adapter == null) {
                dismiss();
                return null;
            }
            final View v = inflater.inflate(R.layout.my_radio_select_opciones, container, false);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            final Button ok = (Button) v.findViewById(R.id.selectboton3);
            final Button rename = (Button) v.findViewById(R.id.selectboton2);
            final Button delete = (Button) v.findViewById(R.id.selectboton1);

            ok.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    getDialog().dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    // The options dialog closes first, then a delete confirmation opens with the
                    // same adapter, index and fragment reference.
                    getDialog().dismiss();

                    final DialogFragment newFragment = new MyStationsDeleteConfirmationDialog()
                            .setParameters(adapter, indexToAffect, fragmentReference);
                    newFragment.show(getActivity().getSupportFragmentManager(), "dialogDelete");



                }
            });

            rename.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    getDialog().dismiss();

                    // Guests do not get the rename dialog; they are sent to the pre-app navigation
                    // at its welcome position, with MYRADIOS_RENAME as the source.
                    if (SrvProfile.getInstance().isGuestUser()) {
                        final Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
                        intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.MYRADIOS_RENAME);
                        intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                        startActivity(intent);
                    } else {
                        final DialogFragment newFragment = new MyStationsRenameDialog()
                                .setParameters(adapter, indexToAffect, fragmentReference);
                        newFragment.show(getActivity().getSupportFragmentManager(), "dialogRename");
                    }
                }
            });

            return v;
        }

        public MyRadioSelectOption setParameters(final SortedListItemAdapter adapterInUse, final int index, final BTFragment fragment) {
            adapter = adapterInUse;
            indexToAffect = index;
            // The fragment is wrapped here, so callers pass a plain BTFragment.
            fragmentReference = new WeakReference<BTFragment>(fragment);
            return this;
        }

    }

    public void updateStations() {
        // Replaces the list object with a fresh parse, then refreshes the view and the fragment
        // through notifyDataSetChanged.
        stationsList = SrvProfile.getInstance().parsePlaylists();
        notifyDataSetChanged();
    }

}
