/*
 * Lists the current playlist's included seeds, followed by songs similar to the one playing. The
 * user can include or exclude a similar song and remove an included seed. onCreate registers with
 * SrvStation and SrvProfile and marks the current playlist as last edited; loading then happens
 * through update. A playlist-seeds notification fills includeList and, when a song is playing,
 * requests similar songs, whose result fills the adapter. The adapter reads includeList and the
 * similar-song array as one list. Clicks send each change to the services, update the local lists
 * and refresh the view.
 */
package com.dratezo.vista;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTSeed;
import com.obdevik.dominio.BTSong;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.ArrayUtils;

public class EditRadioFragment extends BTFragment implements Observer {

    public AdapterListPaginated adapter;
    ListView list;
    /**
     * Id of the song playing when the fragment was created, or -1 if nothing was playing; -1 skips
     * the similar-songs request.
     */
    int currentSongId;

    /**
     * The seeds shown first in the list; replaced from the profile on the playlist-seeds
     * notification and edited locally by clicks.
     */
    private List<BTSeed> includeList;

    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.EDIT_NOW_PLAYING_STATION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SrvStation.getInstance().addObserver(this);
        SrvProfile.getInstance().addObserver(this);

        SrvProfile.getInstance().setLastEditedPlaylist(SrvPlayer.getInstance().getCurrentPlaylist(), true);
        if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
            currentSongId = SrvPlayer.getInstance().getCurrentPlayable().getId();
        } else {
            currentSongId = -1;
        }
        includeList = new ArrayList<>();
        adapter = new AdapterListPaginated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ui_edit_radio, container, false);

        View progressDialog = rootView.findViewById(R.id.progress_dialog);
        setEmbeddedProgressDialog(progressDialog);


        list = (ListView) rootView.findViewById(R.id.listview);
        list.setAdapter(adapter);
        // The loader stays up until update gets a result or the fragment pauses.
        showLoading();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observers registered in onCreate.
        SrvStation.getInstance().deleteObserver(this);
        SrvProfile.getInstance().deleteObserver(this);
    }

    @Override
    public void onPause() {
        closeLoading();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {

        // On success the adapter gets the new array. On failure it keeps the old array and a retry
        // prompt is shown.
        if (data.toString().equals("trackInfoSimilarSongsOK")) {

            adapter.setSource(SrvStation.getInstance().getSimilarSongTrackInfo());
            adapter.notifyDataSetChanged();
            closeLoading();

        } else if (data.toString().equals("trackInfoSimilarSongsFAILED")) {

            SrvPlayer.getInstance().showTapToRetryInternetConnection();
            adapter.notifyDataSetChanged();
            closeLoading();

        } else if (data.toString().equals("PlaylistSeedsOK") || data.toString().equals("PlaylistSeedsFailed")) {
            includeList = SrvProfile.getInstance().getLastIncludedSeedsList();

            if (currentSongId != -1) {
                SrvStation.getInstance().getSimilarSongsFromApiAsync(currentSongId);
            } else {
                adapter.notifyDataSetChanged();
                closeLoading();
            }
        }

    }

    public class AdapterListPaginated extends BaseAdapter {
        /**
         * Starts empty so getCount works before any result arrives.
         */
        BTSong[] similarSongs;

        public AdapterListPaginated() {
            similarSongs = new BTSong[]{};
        }


        private class ViewHolder {
            TextView txtSong;
            TextView txtArtist;
            Button btnMenos;
            Button btnMas;
            RelativeLayout fondo;
        }

        @Override
        public int getCount() {
            // Example: 3 seeds and 5 similar songs give 8 rows, and row 4 shows similarSongs[1].
            return similarSongs.length + includeList.size();
        }

        @Override
        public BTSong getItem(int position) {
            // Returns null for seed rows and for out-of-range positions, so only similar songs
            // come back as items.
            if (position >= includeList.size() && position - includeList.size() < similarSongs.length)
                return similarSongs[position - includeList.size()];
            return null;
        }

        public long getItemId(int pos) {
            return 0;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            EditRadioFragment.AdapterListPaginated.ViewHolder holder;

            // Included seeds come first, similar songs follow them
            final int posSimilarSong = pos - includeList.size();

            if (convertView == null) { // if it's not recycled, initialize some attributes
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater(getArguments());
                convertView = inflater.inflate(R.layout.edit_user_station_item, parent, false);
                holder.txtSong = (TextView) convertView.findViewById(R.id.textoSimilarTrackSong);
                holder.txtArtist = (TextView) convertView.findViewById(R.id.textoSimilarTrackArtist);
                holder.btnMas = (Button) convertView.findViewById(R.id.btnMas);
                holder.btnMenos = (Button) convertView.findViewById(R.id.btnMenos);
                holder.fondo = (RelativeLayout) convertView.findViewById(R.id.fondo);
                convertView.setTag(holder);
            } else {
                holder = (EditRadioFragment.AdapterListPaginated.ViewHolder) convertView.getTag();
            }

            String songText = "";
            String artistText = "";

            // A recycled row may have been either kind, so each branch resets colours, background
            // and button visibility.
            if (pos >= includeList.size()) {
                songText = similarSongs[posSimilarSong].getSongname();

                // Song names longer than 22 characters are cut to 22 and followed by "...".
                if (songText.length() > 22) {
                    songText = songText.substring(0, 22) + "...";
                }

                artistText = "- " + similarSongs[posSimilarSong].getArtistname();

                holder.btnMas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BTSeed s = new BTSeed();
                        // posSimilarSong is captured when the row is bound; the
                        // notifyDataSetChanged after each removal rebinds the rows so their
                        // indices match the shortened array.
                        s.seedid = similarSongs[posSimilarSong].seedid;
                        // Stored as "song by artist", which seed rows later turn into "song -
                        // artist".
                        s.seedname = similarSongs[posSimilarSong].getSongname() + " by " + similarSongs[posSimilarSong].artistname;

                        if (s.seedname.length() > 30)
                            s.seedname = s.seedname.substring(0, 30) + "...";

                        SrvProfile.getInstance().addSeedToPlaylistAsync(s, SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId());
                        SrvAnalytics.getInstance().trackIncludeSeed(s.seedid);
                        // Adding to includeList and removing from similarSongs moves the row to
                        // the end of the seed section, so the row count stays the same.
                        includeList.add(s);

                        similarSongs = ArrayUtils.remove(similarSongs, posSimilarSong);
                        adapter.notifyDataSetChanged();
                    }
                });

                holder.btnMenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BTSeed s = new BTSeed();
                        s.seedid = similarSongs[posSimilarSong].seedid;
                        s.seedname = similarSongs[posSimilarSong].getSongname() + " by " + similarSongs[posSimilarSong].artistname;

                        // An excluded song is dropped from the list and kept nowhere locally.
                        SrvPlayer.getInstance().excludeSeedFromPlaylist(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId(),s);
                        SrvAnalytics.getInstance().trackExcludeSeed(s.seedid);

                        similarSongs = ArrayUtils.remove(similarSongs, posSimilarSong);
                        adapter.notifyDataSetChanged();
                    }
                });
                holder.fondo.setBackgroundColor(getResources().getColor(R.color.edit_radio_options_background));
                holder.txtSong.setTextColor(getResources().getColor(R.color.edit_radio_song_options_text));
                holder.btnMenos.setBackgroundResource(R.drawable.btn_menos);
                holder.btnMenos.setVisibility(View.VISIBLE);
                holder.btnMas.setVisibility(View.VISIBLE);
            } else {
                holder.fondo.setBackgroundColor(getResources().getColor(R.color.edit_radio_include_background));
                holder.txtSong.setTextColor(getResources().getColor(R.color.button_dark_background_text));
                holder.btnMenos.setBackgroundResource(R.drawable.menos_white);
                holder.btnMas.setVisibility(View.INVISIBLE);

                // The first seed row hides its minus button, so the first included seed cannot be
                // removed from this screen.
                if (pos == 0) {
                    holder.btnMenos.setVisibility(View.INVISIBLE);
                }else{
                    holder.btnMenos.setVisibility(View.VISIBLE);
                }

                // Replaces every occurrence of " by ", turning "X by Y" into "X - Y". Included rows
                // leave the artist text empty.
                songText = includeList.get(pos).seedname.replace(" by ", " - ");
                if (songText.length() > 30) {
                    songText = songText.substring(0, 30) + "...";
                }

                holder.btnMenos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The service removal uses the seed at pos before the local list drops it;
                        // pos is captured when the row is bound.
                        SrvPlayer.getInstance().removeSeedFromInclusionList(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId(), includeList.get(pos));
                        includeList.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                });
            }


            holder.txtSong.setText(songText);
            holder.txtArtist.setText(artistText);

            return convertView;
        }

        public void setSource(BTSong[] similarSong) {
            similarSongs = similarSong;
        }

    }

    @Override
    protected boolean isStandAlone() {
        return true;
    }

    @Override
    public void closeLoading() {
        list.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditRadioFragment.super.closeLoading();
            }
        }, 100);
    }
}
