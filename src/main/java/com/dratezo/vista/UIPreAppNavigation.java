/*
 * Runs the sign-in flow as five fragments in a pager whose swiping is turned off, so only code
 * changes the slide. An intent extra can open the flow on a given slide, and that slide then also
 * becomes the point where back exits. External login starts in loginOrSignUpExternal, which guards
 * against repeated calls, shows a loading circle and calls SrvProfile asynchronously. SrvProfile
 * replies through the Observer update method: success loads settings on a background task and then
 * opens the navigation manager, while failure logs out of Facebook and shows an error. Launches
 * from the recent-apps list with a session already loaded go to the splash screen instead.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.login.LoginFragment;
import com.dratezo.vista.login.RegisterFragment;
import com.dratezo.vista.login.SkipsOverFragment;
import com.dratezo.vista.login.WelcomeUserFragment;
import com.dratezo.vista.view.BlockableViewPager;
import com.obdevik.TaggingManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.vista.BTFragment;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UIPreAppNavigation extends FragmentActivity implements Observer {

    /**
     * Bundle key for the user email or id string; setCurrentFragment reads it to prefill the login
     * slide.
     */
    public static final String BUNDLE_ARGUMENT_USER_ID = "DefaultUserId";
    public static final String INTENT_EXTRA_MUST_ADVANCE_TO = "advanceToPosition";
    public static final String INTENT_EXTRA_HIDE_MAYBE_LATER = "mustHideMaybeLater";
    public static final String ARGUMENT_SOURCE_ID = "sourceId";

    public static final String STARTED_SESSION = "STARTED_SESSION";

    /**
     * The positions must match the order in which onCreate adds slides; each is the previous plus
     * one, giving 0 to 4.
     */
    public static final int WELCOME_POSITION = 0;
    public static final int LOGIN_POSITION = WELCOME_POSITION + 1;
    public static final int REGISTER_POSITION = LOGIN_POSITION + 1;
    public static final int RETRIEVE_POSITION = REGISTER_POSITION + 1;
    public static final int SKIPS_OVER_POSITION = RETRIEVE_POSITION + 1;

    public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList(
            "email",
            "user_birthday",
            "public_profile",
            "user_friends");

    private BlockableViewPager flipper;
    public Vibrator vibe;
    private CustomFragmentAdapter adapter;

    /**
     * Set by loginOrSignUpExternal and cleared by either result message in update; while it is
     * true, further calls are ignored.
     */
    private boolean isCallingExternalLoginOrSignUp;

    /**
     * The launching intent's extras, given to every slide as arguments and to setCurrentFragment
     * when the intent asks for a jump.
     */
    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if this activity was launched from the recent apps history
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {

            // Both settings and a current user are required; otherwise the tour is built as usual.
            if (SrvProfile.getInstance().getLoadSettings() != null && SrvProfile.getInstance().getCurrentUser() != null) {
                // Already logged in, so go through the splash screen instead
                ((MyApplication)getApplication()).setComesFromHistory(true);

                Intent intent = new Intent(this, UISplash.class);
                startActivity(intent);
                finish();
                // Returning skips all setup, leaving flipper and adapter null, which is why finish
                // checks them.
                return;
            }

        }

        vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        setContentView(R.layout.ui_tour);

        List<Fragment> slides = new ArrayList<>();

        data = getIntent().getExtras();
        // Resets the user id entry before the bundle is handed to the slides.
        data.putString(BUNDLE_ARGUMENT_USER_ID, getResources().getString(R.string.empty_string));

        WelcomeUserFragment welcomeUserFragment = new WelcomeUserFragment();
        welcomeUserFragment.setArguments(data);
        slides.add(WELCOME_POSITION, welcomeUserFragment);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(data);
        slides.add(LOGIN_POSITION, loginFragment);
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(data);
        slides.add(REGISTER_POSITION, registerFragment);
        ForgottenPasswordFragment forgottenPasswordFragment = new ForgottenPasswordFragment();
        forgottenPasswordFragment.setArguments(data);
        slides.add(RETRIEVE_POSITION, forgottenPasswordFragment);
        SkipsOverFragment skipsOverFragment = new SkipsOverFragment();
        skipsOverFragment.setArguments(data);
        slides.add(SKIPS_OVER_POSITION, skipsOverFragment);

        adapter = new CustomFragmentAdapter(getSupportFragmentManager(), slides);

        flipper = (BlockableViewPager) findViewById(R.id.tour_flipper);

        // Keeps one neighbouring page on each side alive; with swiping off, pages change only
        // through setCurrentItem.
        flipper.setOffscreenPageLimit(1);
        flipper.setSwipeEnabled(false);
        flipper.setAdapter(adapter);

        // -1 means no jump target, so back exits only from Welcome.
        jumped = -1;
        processIntentToAdvance(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Re-reads the jump target; an intent without the extra resets it to -1.
        processIntentToAdvance(newIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Slide requested through INTENT_EXTRA_MUST_ADVANCE_TO, or -1. Example: launched with
     * advanceToPosition 2, Register opens; back on Register finishes, while back on Login returns
     * to slide 2.
     */
    private int jumped;

    /**
     * Back exits on the exit point. Login and Register return to the jump target, or to Welcome when
     * none was set. Retrieve returns to Login, and any other slide moves one back without
     * animation.
     */
    @Override
    public void onBackPressed() {

        int current = flipper.getCurrentItem();

        boolean exitNow = false;

        if (jumped != -1) {
            if (jumped == current) {
                exitNow = true;
            }
        } else {
            if (current == WELCOME_POSITION) {
                exitNow = true;
            }
        }

        if (exitNow) {

            finish();

        } else {

            if (current == LOGIN_POSITION || current == REGISTER_POSITION) {
                // Without a jump target, back returns to Welcome.
                int position = jumped == -1 ? WELCOME_POSITION : jumped;

                flipper.setCurrentItem(position, true);
            } else if (current == RETRIEVE_POSITION) {
                flipper.setCurrentItem(LOGIN_POSITION, true);
            } else {
                // Example: from the skips-over slide (4), back moves to the retrieve slide (3).
                flipper.setCurrentItem(current - 1);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer stays registered until destroy, so a login result that arrives while
        // paused is still handled here.
        SrvProfile.getInstance().addObserver(this);

        // Reports the foreground state to TaggingManager here and the background state in onPause.
        TaggingManager.tagForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TaggingManager.tagForeground(false);
    }

    @Override
    protected void onDestroy() {
        SrvProfile.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable obj, Object arg) {
        // Messages are matched by the text of arg, so arg must not be null.
        if (arg.toString().equals("LoginSignupExternalOk")) {

            isCallingExternalLoginOrSignUp = false;

            // Track the Facebook connection
            SrvAnalytics.getInstance().trackFacebookConnect();

            // Track the retention of the external user
            SrvAnalytics.getInstance().trackRetentionUserExternal();

            // Let's load and go to navigation
            new LoadSettingsAsyncTask().execute();

            // The skip counter is reset when the request starts and again on success.
            SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();
            SkipCounterPersister persister = new SkipCounterPersister(getBaseContext());
            persister.resetSkips(skipCounter);

        } else if (arg.toString().equals("LoginSignupExternalFailed")) {

            isCallingExternalLoginOrSignUp = false;

            // Hide the circle
            reactToExternalLoginFail(false);

        } else if (arg.toString().equals("Mueran activitys mueran")) {

            // A third message closes this activity.
            finish();

        }
    }

    /**
     * Always clears the Facebook LoginManager session and the loading circle first. A permission
     * problem shows a dialog whose OK button only dismisses it; any other failure shows the
     * application's generic error toast.
     */
    public void reactToExternalLoginFail(boolean permissionIssue) {

        LoginManager.getInstance().logOut();

        // Hide the circle
        closeLoading();

        if (permissionIssue) {
            // Show the error
            AlertDialog.Builder builder = new AlertDialog.Builder(UIPreAppNavigation.this);
            builder.setMessage(R.string.permissionIssue)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Nothing
                                }

                            });

            builder.show();
        } else {
            MyApplication.getErrorMessageToast().show();
        }
    }

    /**
     * doInBackground runs off the UI thread: it loads settings and, when they contain a user,
     * stores that user and resets the station-list loading state. onPostExecute then runs on the
     * UI thread.
     */
    private class LoadSettingsAsyncTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            SrvProfile.getInstance().getOnLoadSettings(SrvBase.getAppVersion(),false);
            BTUser user = SrvProfile.getInstance().getLoadSettings().getUser();
            if(user != null){
                SrvProfile.getInstance().setCurrentUser(user);
                ((MyApplication) MyApplication.getAppContext()).resetStationsListsLoad();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Navigation happens only when no service-down notice is pending.
            if(!SrvProfile.getInstance().mustShowServiceDown()) {
                goToNavigationManager();
                SrvProfile.getInstance().setMustShowServiceDown(false);
            }
        }

    }

    public void goToNavigationManager() {
        Intent intent = new Intent(this, UINavigationManager.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing UINavigationManager in the task is reused and
        // the activities above it are removed; STARTED_SESSION tells it that a session was just
        // started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(STARTED_SESSION, true);

        startActivity(intent);

        finish();
    }

    /**
     * The retrieve slide gets newData as its arguments, and the login slide gets only the email
     * under BUNDLE_ARGUMENT_USER_ID. Any other position just moves the pager.
     */
    public void setCurrentFragment(int currentItem, Bundle newData) {

        if (currentItem == RETRIEVE_POSITION) {
            ForgottenPasswordFragment forgottenPasswordFragment = (ForgottenPasswordFragment) adapter.getItem(currentItem);
            forgottenPasswordFragment.setArguments(newData);
        }

        if (currentItem == LOGIN_POSITION) {
            LoginFragment loginFragment = (LoginFragment) adapter.getItem(currentItem);
            loginFragment.setUserEmail(newData.getString(BUNDLE_ARGUMENT_USER_ID));
        }

        flipper.setCurrentItem(currentItem);

    }

    private void processIntentToAdvance(Intent intent) {
        // A missing extra yields -1, and negative values leave the pager on its current slide.
        jumped = intent.getIntExtra(INTENT_EXTRA_MUST_ADVANCE_TO, -1);

        if (jumped >= 0) {
            setCurrentFragment(jumped, data);
        }

    }

    @Override
    public void finish() {

        if (flipper != null) {
            flipper.removeAllViews();
        }
        if (adapter != null) {
            // Clearing the list and notifying lets the pager drop its pages before the activity
            // finishes.
            adapter.destroyContent();
        }

        super.finish();
    }

    /*
    Keeps its own list of fragments so they can be reached by position.
     */
    public static class CustomFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> slides;

        /**
         * The list is kept by reference, and getSlides returns that same list so the activity can
         * loop over the live fragments.
         */
        private CustomFragmentAdapter(FragmentManager fm, List<Fragment> slides) {
            super(fm);
            this.slides = slides;
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        private void destroyContent() {
            slides.clear();

            notifyDataSetChanged();
        }

        private List<Fragment> getSlides() {
            return slides;
        }
    }

    private void showLoading() {
        List<Fragment> slides = adapter.getSlides();

        // After destroyContent the list is empty and nothing is shown.
        if (slides == null || slides.isEmpty()) return;

        // Only the first visible BTFragment shows the loading circle
        for (Fragment fragment : slides) {
            if (fragment instanceof BTFragment && fragment.isVisible()) {
                ((BTFragment) fragment).showLoading();
                break;
            }
        }
    }

    private void closeLoading() {
        List<Fragment> slides = adapter.getSlides();

        if (slides == null || slides.isEmpty()) return;

        // Unlike showLoading, this closes the circle on every visible BTFragment, not only the
        // first.
        for (Fragment fragment : slides) {
            if (fragment instanceof BTFragment && fragment.isVisible()) {
                ((BTFragment) fragment).closeLoading();
            }
        }
    }

    public void loginOrSignUpExternal(String accessToken) {
        // Stops a second concurrent request until update reports the result.
        if (!isCallingExternalLoginOrSignUp) {

            isCallingExternalLoginOrSignUp = true;

            showLoading();

            // The result arrives later through update with LoginSignupExternalOk or
            // LoginSignupExternalFailed.
            SrvProfile.getInstance().loginSignExternalAsync(accessToken);

            SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();
            SkipCounterPersister persister = new SkipCounterPersister(this);
            persister.resetSkips(skipCounter);

        }
    }
}
