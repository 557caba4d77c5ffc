package com.obdevik.vista;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obdevik.aplicacion.BTUserInfo;

/**
 * Activity base de BT. Si se necesitan funcionalidades especificas para cada
 * Activity nueva, extender esta clase, no la original.
 * 
 **/

public class BTActionBarActivity extends AppCompatActivity {
	
	/**
	 * Keeps the screen on unless batterymanagement is stored as "true". Boolean.valueOf treats a
	 * missing or any other value as false. The check runs on every resume, so a changed setting
	 * applies on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!Boolean.valueOf(BTUserInfo.getInstance().getData("batterymanagement")))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
