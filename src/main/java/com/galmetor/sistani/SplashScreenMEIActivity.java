/*
 * Shows the splash layout full screen in portrait, then after _splashTime milliseconds starts
 * DashboardActivity and finishes itself, so Back from the dashboard does not return here.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreenMEIActivity extends Activity{
	/**
	 * Delay in milliseconds before the dashboard opens.
	 */
	private int _splashTime = 1500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Enable full-screen mode
		
		/* Open the dashboard once the splash time has passed */
		Handler handler = new Handler();
		// The Handler is created on the main thread, so run executes there after 1500 ms.
		handler.postDelayed(new Runnable() {
			public void run() {		
				
				Intent intent = new Intent(SplashScreenMEIActivity.this,
						DashboardActivity.class);
	
				startActivity(intent);
	
				// Close Splash_activity
				SplashScreenMEIActivity.this.finish();
			}
		}, _splashTime);
	
	}
	
}
