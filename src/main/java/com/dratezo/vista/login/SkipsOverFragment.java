/*
 * Shows a live countdown until the user may skip another track, refreshed once per second by a
 * Runnable that reposts itself on a Handler. The rest of the screen comes from
 * ChooseLogMethodFragment. For a logged-in user arriving from a full skip counter, the session
 * buttons are hidden and the secondary button returns to now playing. The refresh is cancelled
 * when the view or the fragment is destroyed.
 */
package com.dratezo.vista.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.skip.SkipCounter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SkipsOverFragment extends ChooseLogMethodFragment {

    /**
     * Refresh period of the countdown, in milliseconds.
     */
    public static final int DELAY_MILLIS = 1000;
    private TextView countdown;
    private Runnable refreshClock;

    Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.sign_up_skips_over_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        assert view != null;
        if (getEventSource() == RetentionEventSource.SKIPFULL_LOGGED) {
            view.findViewById(R.id.sessionButtons).setVisibility(View.GONE);
            maybeLaterBtn.setText(R.string.return_to_now_playing);
        }

        countdown = (TextView) view.findViewById(R.id.skip_countdown_text);
        refreshClock = new Runnable() {
            @Override
            public void run() {
                updateCountdown();
                // Reposting from inside run keeps the refresh going until removeCallbacks stops
                // it.
                handler.postDelayed(this, DELAY_MILLIS);
            }
        };

        handler.postDelayed(refreshClock, DELAY_MILLIS);

        // Fills the text right away so the first value does not wait for the first one-second
        // tick.
        updateCountdown();
        return view;
    }

    private void updateCountdown() {
        long currentTime = System.currentTimeMillis() / 1000;
        final SkipCounter skipCounter = SrvProfile.getInstance().getSkipCounter();

        // calculero el tiempo en el que voy a poder saltar la proxima cancion.
        long nextSkill = skipCounter.getMinimalTimeToSkip(currentTime);

        // The returned value is treated as a number of seconds. Example: 3725 gives 1 hour,
        // 62-60=2 minutes and 3725-62*60=5 seconds, shown as "1:02:05".
        long hours = TimeUnit.SECONDS.toHours(nextSkill);
        long minutes = TimeUnit.SECONDS.toMinutes(nextSkill) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = nextSkill - TimeUnit.MINUTES.toSeconds(
                TimeUnit.SECONDS.toMinutes(nextSkill));


        String text;
        // Under an hour, only minutes and seconds are shown, so 125 seconds becomes "02:05".
        if (hours == 0) {
            text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else {
            text = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }


        countdown.setText(text);
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting refresh before the view goes away, so it no longer updates the
        // countdown TextView.
        handler.removeCallbacks(refreshClock);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshClock);
        super.onDestroy();
    }
}
