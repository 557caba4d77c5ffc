/*
 * Turns media broadcasts into callbacks on one statically registered AudioStatusListener. A
 * becoming-noisy broadcast calls onHeadphonesOff. Media-button intents, from the system action or
 * the app's own action string, call onAudioToggled for a play/pause or headset-hook key-down and
 * onAudioSkipped for media-next.
 */
package com.obdevik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.obdevik.CoreApplication;
import com.obdevik.R;

import java.lang.ref.WeakReference;

public class AudioIntentReceiver extends BroadcastReceiver {

	/**
	 * The weak reference stops this static field from keeping the listener alive. Each use checks
	 * get() for null, so events that arrive after the listener is collected or before one is set
	 * are ignored.
	 */
	private static WeakReference<AudioStatusListener> audioStatusListener =
			new WeakReference<AudioStatusListener>(null);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			if (audioStatusListener.get() != null)
				audioStatusListener.get().onHeadphonesOff();
		}
		else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) || 
				intent.getAction().equals(CoreApplication.getAppContext().getString(R.string.media_button_action))) {
        	KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        	int keyCode;
        	// Only key-down is handled, so a press-and-release pair triggers one callback rather
        	// than two.
        	if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
	        	keyCode = keyEvent.getKeyCode();
	        	switch (keyCode) {
	        	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	case KeyEvent.KEYCODE_HEADSETHOOK:
		        	if (audioStatusListener.get() != null)
		        		audioStatusListener.get().onAudioToggled();
		        	break;
	        	case KeyEvent.KEYCODE_MEDIA_NEXT:
	        		if (audioStatusListener.get() != null)
	        			audioStatusListener.get().onAudioSkipped();
		        	break;
	        	}
        	}
		}
	}

	public static void setAudioStatusListener(AudioStatusListener audioStatusListener) {
		AudioIntentReceiver.audioStatusListener = new WeakReference<AudioStatusListener>(audioStatusListener);
	}

}
