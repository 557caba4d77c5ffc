package com.dratezo.vista.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** The steps of the sign-in screens that the account tests share. */
public abstract class AccountTestCase extends AppTestCase {

	protected static final String PASSWORD = "secret1";

	/** Registers a listener through the sign-up endpoint the app calls; returns its e-mail. */
	protected String signUp(String firstname) throws Exception {
		String email = firstname.toLowerCase() + System.nanoTime() + "@example.com";
		post("users/signup/", "firstname=" + firstname + "&email=" + email + "&password=" + PASSWORD + "&yearofbirth=1990&gender=female");
		return email;
	}

	/** The texts of the drawer's items as shown. */
	protected List<String> drawerTexts(UINavigationManager main) {
		return Host.texts(main.findViewById(R.id.left_drawer));
	}

	protected UIPreAppNavigation preApp() {
		return host.until(10000, () -> host.top() instanceof UIPreAppNavigation ? (UIPreAppNavigation) host.top() : null);
	}

	/** Waits until the pager shows this slide and returns its view. */
	protected View slide(UIPreAppNavigation pre, int position) {
		ViewPager pager = pre.findViewById(R.id.tour_flipper);
		host.until(5000, () -> pager.getCurrentItem() == position);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Logs in from the drawer's Login item through the e-mail login slide. */
	protected UINavigationManager logIn(UINavigationManager main, String email, String password) {
		drawer(main, 8);
		UIPreAppNavigation pre = preApp();
		slide(pre, UIPreAppNavigation.WELCOME_POSITION).findViewById(R.id.login_button).performClick();
		View login = slide(pre, UIPreAppNavigation.LOGIN_POSITION);
		((EditText) login.findViewById(R.id.email_edittext)).setText(email);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.go_to_music).performClick();
		return registeredMain();
	}

	/** Waits for the main screen of a registered user. */
	protected UINavigationManager registeredMain() {
		return host.until(20000, () -> host.top() instanceof UINavigationManager && !SrvProfile.getInstance().isGuestUser()
				? (UINavigationManager) host.top() : null);
	}

	/** Waits for an alert (not the progress one), closes it and returns its message. */
	protected String alert() {
		AlertDialog dialog = host.until(10000, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		});
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}
}
