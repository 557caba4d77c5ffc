// Stand-in for the AdMarvel ad SDK, which no registry serves: the activity the SDK shows interstitials in.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
