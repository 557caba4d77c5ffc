/*
 * Checks a new station name before passing it to the presenter. The name is trimmed, then rejected
 * if it is empty or if one of the profile's stations already uses it; otherwise the trimmed name
 * goes to presenter.renameTo. setPresenter must be called before renameFromTo.
 */
package com.obdevik.usecases;

import android.support.annotation.NonNull;

import com.obdevik.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.usecases.presenter.RenameStationPresenter;

import java.util.Arrays;
import java.util.List;

public class RenameStationInteractor {

    private SrvProfile profile;
    private RenameStationPresenter presenter;

    public RenameStationInteractor(SrvProfile profile) {
        this.profile = profile;
    }

    public void setPresenter(RenameStationPresenter presenter) {
        this.presenter = presenter;
    }

    public void renameFromTo(@NonNull String oldValue, @NonNull String newValue) {
        String trimmedName = newValue.trim();
        if (trimmedName.equals("")) {
            presenter.renameFailed(R.string.name_cant_be_empty_error);
        } else if (!oldValue.equals(trimmedName) && isNameAlreadyUsed(trimmedName)) {
            presenter.renameFailed(R.string.name_already_used_error);
        } else {
            presenter.renameTo(trimmedName);
        }
    }

    /**
     * Matches each station name exactly, with case counted.
     */
    private boolean isNameAlreadyUsed(@NonNull String newValue) {
        boolean isAlreadyUsed = false;
        List<BTPlaylist> playlists = Arrays.asList(profile.getListMyStations());
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).getPlaylistname().equals(newValue)) {
                isAlreadyUsed = true;
                break;
            }
        }
        return isAlreadyUsed;
    }
}
