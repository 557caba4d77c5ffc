/*
 * Shows a dialog that lets the user edit one station's name and submit it. setParameters must be
 * called before the dialog is shown. onCreateView fills the edit field with the name of the
 * adapter item at indexToRename and keeps playlistName in step with each edit. The rename button
 * passes previousName and playlistName to a RenameStationInteractor, with this dialog as its
 * presenter. renameTo closes the dialog and starts a background task that sends playlistName to
 * the profile service; the task shows the fragment's loading indicator before it runs and closes
 * it afterwards. renameFailed shows a long toast with the given message id.
 */
package com.dratezo.vista.mystations;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.usecases.RenameStationInteractor;
import com.obdevik.usecases.presenter.RenameStationPresenter;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Dialog del fragmento de My Stations que permite renombrar una estación.
 */
@SuppressLint("ValidFragment")
public class MyStationsRenameDialog extends DialogFragment implements RenameStationPresenter {

    /**
     * Stays null until setParameters runs, so a null value in onCreateView means the system
     * recreated the dialog without its parameters.
     */
    SortedListItemAdapter adapter;
    int indexToRename;
    String previousName;
    String playlistName;
    /**
     * A weak reference does not keep the fragment from being garbage collected, so each use checks
     * get() for null.
     */
    WeakReference<BTFragment> fragmentReference;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The parameters are not restored when the system recreates the dialog, so it closes.
        if (adapter == null) {
            dismiss();
            return null;
        }
        final View v = inflater.inflate(R.layout.my_radio_rename_option, container, false);
        // Removes the dialog's title bar; Window.requestFeature only works before the window's
        // content is set, so it has to be called here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // createEditText must run first because it reads the adapter item and sets previousName
        // and playlistName, which the rename button uses.
        createEditText(v);
        createCancelButton(v);
        createRenameButton(v);

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The soft keyboard is opened with the dialog only when no hardware keyboard is available.
        if (!Utils.isHardwareKeyboardAvailable()) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void createRenameButton(final View v) {
        final Button rename = (Button) v.findViewById(R.id.renameboton1);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new interactor is created on each click; this dialog is registered as its
                // presenter, whose renameTo and renameFailed callbacks are defined below.
                final RenameStationInteractor renamer = new RenameStationInteractor(SrvProfile.getInstance());
                renamer.setPresenter(MyStationsRenameDialog.this);
                renamer.renameFromTo(previousName, playlistName);
            }
        });
    }

    private void createCancelButton(final View v) {
        final Button cancel = (Button) v.findViewById(R.id.renameboton2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getDialog().dismiss();
            }
        });
    }

    private void createEditText(final View v) {
        final EditText editText = (EditText) v.findViewById(R.id.renameedit);
        // The name shown in the list at indexToRename becomes both the starting text and the
        // "from" name of the rename.
        previousName = adapter.getItem(indexToRename).getListItem();
        editText.setText(previousName, TextView.BufferType.EDITABLE);

        // Until the user types, playlistName equals previousName, so submitting an unchanged field
        // sends the same name as both arguments.
        playlistName = editText.getText().toString();
        setMaxLength(editText);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(final Editable s) { }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Each edit overwrites playlistName, so the click handler and the background task
                // always read the field's latest text.
                playlistName = s.toString();
            }
        });

        Utils.focusOnEditText(editText);
    }

    private void setMaxLength(final EditText editText) {
        // setFilters replaces any filters already on the field; the LengthFilter cuts typed or
        // pasted text at 60 characters.
        final int maxLength = 60;
        final InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setLines(1);
    }

    /**
     * Nothing here is saved to the Bundle, so a dialog the system recreates has a null adapter and
     * closes in onCreateView. The method returns this so it can be chained with show().
     */
    public MyStationsRenameDialog setParameters(final SortedListItemAdapter adapterInUse, final int index, final WeakReference<BTFragment> fragmentRef) {
        adapter = adapterInUse;
        indexToRename = index;
        fragmentReference = fragmentRef;
        return this;
    }

    @Override
    public void renameTo(final String newName) {
        // The dialog closes before the task starts, so progress is shown by the fragment's loading
        // indicator.
        getDialog().dismiss();
        // Only the index is passed; the task looks up the item's id in the adapter when it runs.
        new StationRenamingAsyncTask(fragmentReference).execute(indexToRename );
    }

    @Override
    public void renameFailed(final int errorMessageId) {
        MyApplication.getLongMessageToast(errorMessageId).show();
    }

    /**
     * Inner class: it reads the dialog's adapter and playlistName fields directly.
     */
    private class StationRenamingAsyncTask extends AsyncTask<Integer, Void, Boolean>{

        WeakReference<BTFragment> fragmentReference;
        int listId;

        public StationRenamingAsyncTask(final WeakReference<BTFragment> fragmentRef){
            fragmentReference = fragmentRef;
        }

        @Override
        protected Boolean doInBackground(final Integer... params) {

            // params[0] is the index passed by renameTo.
            final int indexToDelete = params[0];
            boolean result = false;
            final BTListItem item = adapter.getItem(indexToDelete);
            // Integer.valueOf parses the item's string id; the value is kept in a field so
            // onPostExecute can put it in the log message.
            listId = Integer.valueOf(item.getId());
            try {
                result = SrvProfile.getInstance().renamePlaylist(listId, playlistName);
            } catch (final ConnectTimeoutException | SocketException | UnknownHostException e) {
                Logger.logException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result ) {
                // Reloads the whole station list from the profile, which also refreshes the list
                // view.
                adapter.updateStations();
            }
            else {
                MyApplication.getErrorMessageToast().show();
                final Exception e = new Exception("Could not rename radio " + listId);
                Logger.logException(e);
            }
            // The fragment may already have been collected, so the indicator is closed only while
            // get() still returns it.
            if(fragmentReference.get() != null){
                fragmentReference.get().closeLoading();;
            }
        }

        @Override
        protected void onPreExecute() {
            if(fragmentReference.get() != null){
                fragmentReference.get().showLoading();
            }
        }
    }


}
