/*
 * Base fragment that shows a loading indicator and reports page views to analytics. The indicator
 * is either an embedded view the subclass registers or a non-cancelable dialog. The dialog is
 * built in onCreate and rebuilt in onActivityCreated for a new activity. onPause records that it
 * was showing so that onResume can show it again. Page views are tracked on resume for standalone
 * fragments with tracking on, and whenever the fragment becomes visible to the user.
 */
package com.obdevik.vista;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.obdevik.R;
import com.obdevik.aplicacion.SrvAnalytics;

import java.lang.ref.WeakReference;

public abstract class BTFragment extends Fragment implements IBTTrackedView {

    private CustomProgressDialog pd;
    /**
     * Held weakly so the retained fragment does not keep an old view alive; once the reference is
     * cleared, showLoading falls back to the dialog.
     */
    private WeakReference<View> embeddedProgressDialog;
    /**
     * Set in onPause when the dialog is showing and cleared by closeLoading; onResume reads it to
     * show the loader again.
     */
    private boolean showProgressDialog;
    private boolean mustTrack;

    public BTFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pd = new CustomProgressDialog(getActivity(), R.style.Dratezo_Dialog);
        pd.setCancelable(false);
        pd.setProgressDialogLayout(new ProgressDialogLayout(getContext()));
        showProgressDialog = false;
        mustTrack = true;
    }

    public void showLoading() {
        boolean mustShowProgressDialog = true;
        if (embeddedProgressDialog != null) {
            if (embeddedProgressDialog.get() != null) {
                embeddedProgressDialog.get().setVisibility(View.VISIBLE);
                mustShowProgressDialog = false;
            }
        }
        if (mustShowProgressDialog) {
            // show can throw when the activity window is gone or in a bad state; the loader is
            // then skipped without notice.
            try {
                pd.show();
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
            }
        }

    }

    public void closeLoading() {
        showProgressDialog = false;
        if (embeddedProgressDialog != null) {
            if (embeddedProgressDialog.get() != null) {
                embeddedProgressDialog.get().setVisibility(View.INVISIBLE);
            }
        }
        // cancel is called in both cases, so a dialog shown earlier is closed as well.
        pd.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pd.isShowing()) {
            showProgressDialog = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStandAlone() && mustTrack()) {
            SrvAnalytics.getInstance().trackPageViewBegin(this);
        }
        if (showProgressDialog) {
            showLoading();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected abstract boolean isStandAlone();


    //IBTTrackedView Implementation

    @Override
    public abstract PageViewName getNameForPageView();

    @Override
    public boolean mustTrack() {
        return mustTrack;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike onResume, this path does not check isStandAlone or mustTrack.
        if (isVisibleToUser) {
            SrvAnalytics.getInstance().trackPageViewBegin(this);
        }
    }

    public void setEmbeddedProgressDialog(View embeddedView) {

        if (embeddedView == null) {
            embeddedProgressDialog = null;
        } else {
            // An empty listener makes the overlay clickable, so taps on it are consumed and do not
            // reach the views beneath.
            embeddedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            embeddedProgressDialog = new WeakReference<View>(embeddedView);
        }
    }

    public void setMustTrack(boolean mustTrack) {
        this.mustTrack = mustTrack;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flags are kept across configuration changes; pd is rebuilt for the new activity.
        setRetainInstance(true);
        // A showing dialog is kept; otherwise a new one is bound to the current activity, because
        // the old one belongs to the activity this retained fragment was first created with.
        if (!pd.isShowing()) {
            pd = new CustomProgressDialog(getActivity(), R.style.Dratezo_Dialog);
            pd.setCancelable(false);
            pd.setProgressDialogLayout(new ProgressDialogLayout(getContext()));
        }
    }

    @Override
    public void onDetach() {
        // Dismissed before detaching so the dialog does not outlive its window.
        pd.dismiss();
        super.onDetach();
    }

    private class CustomProgressDialog extends ProgressDialog {
        private ProgressDialogLayout progressDialogLayout;

        public void setProgressDialogLayout(ProgressDialogLayout progressDialogLayout) {
            this.progressDialogLayout = progressDialogLayout;
        }

        public CustomProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the stock progress layout with the view from setProgressDialogLayout, which
            // must be set before the dialog is first shown.
            setContentView(progressDialogLayout);
        }
    }
}
