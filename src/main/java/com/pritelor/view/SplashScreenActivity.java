/*
 * Shows the splash layout for a fixed delay, then closes itself and opens the next screen, chosen
 * from the cached Parse user. onCreate sets the layout and creates the app storage directory.
 * onResume posts a delayed task on the shared handler and onPause drops it, so routing happens
 * only after the activity stays in the foreground for the full delay. A user with an object id and
 * the "initialized" flag set goes to MainActivity; anyone else goes to IntroView.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dratavan.telrivia.R;
import com.pritelor.utilities.Constants;
import com.pritelor.view.intro.IntroView;
import com.parse.ParseUser;

import java.io.File;

/**
 * View shown when the application starts
 */
public class SplashScreenActivity extends Activity {
	private Handler m_Handler = new Handler();
	/**
	 * Delay in milliseconds; each onResume restarts the full wait, so pausing at 1500 ms and
	 * resuming means another 2000 ms.
	 */
	private long splashTimeDelay = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		// mkdirs also creates missing parent directories and returns false, without throwing, when
		// the path already exists; any exception here is caught so the splash still shows.
		try {
			File f = new File(Constants.PATH_STORE_APP);
			f.mkdirs();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final ParseUser parseUser = ParseUser.getCurrentUser();

				// Finishing before startActivity keeps the splash off the back stack, so back on
				// the next screen does not return here.
				finish();
				if ((parseUser != null) && (parseUser.getObjectId() != null)) {
					// getBoolean gives false when the key is absent, so a user that never stored
					// the flag goes to the intro.
					boolean initialized = parseUser.getBoolean("initialized");

					if (initialized == true) {
						startActivity(new Intent(SplashScreenActivity.this,
								MainActivity.class));
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					} else {
						startActivity(new Intent(SplashScreenActivity.this,
								IntroView.class));

						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				} else {
					startActivity(new Intent(SplashScreenActivity.this,
							IntroView.class));

					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		}, splashTimeDelay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume posts the next screen again
		m_Handler.removeCallbacksAndMessages(null);
	}
}
