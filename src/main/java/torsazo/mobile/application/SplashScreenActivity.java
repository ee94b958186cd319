/*
 * Startup screen that restores persisted state, records device capabilities, then routes to one of
 * three activities and finishes itself. Application data is loaded first, and user data is loaded
 * only for a logged-in user; a failure at either step clears the matching data. The device flags
 * are stored on ApplicationDataManager before the next activity starts, so later screens can read
 * them. A logged-in user with non-empty user data goes to the dashboard. An initialized user who
 * is not logged in goes to login after the data is cleared. Anyone else goes to initialization.
 */
package torsazo.mobile.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.foundation.DataPersistanceManager;
import torsazo.mobile.utils.UIHelperFunctions;

public class SplashScreenActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		//Try to load application data
		if (DataPersistanceManager.Singleton.loadApplicationData(this))
		{
			//Try to load user data
			if(!ApplicationDataManager.Singleton.isUserLoggedIn()
					|| !DataPersistanceManager.Singleton.loadUserData(this))
			{
				DataManager.Singleton.clearData();
				ApplicationDataManager.Singleton.clearUserData();
			}
		}
		else
		{
			//Application state is invalid, reset everything
			ApplicationDataManager.Singleton.clearApplicationData();
		}
		
		//Get device info
		boolean isCallPermitted = UIHelperFunctions.canMakeCalls(this);
		// Checks two screen-size classes: large counts as a small tablet and extra large as a
		// large tablet.
		boolean isSmallTablet = UIHelperFunctions.isTablet(this, Configuration.SCREENLAYOUT_SIZE_LARGE);
		boolean isLargeTablet = UIHelperFunctions.isTablet(this, Configuration.SCREENLAYOUT_SIZE_XLARGE);
		
		ApplicationDataManager.Singleton.setCanMakeCalls(isCallPermitted);
		ApplicationDataManager.Singleton.setIsSmallTablet(isSmallTablet);
		ApplicationDataManager.Singleton.setIsLargeTablet(isLargeTablet);
		
		//Open a new activity
		Intent intent;
		if(ApplicationDataManager.Singleton.isUserLoggedIn() && 
				!ApplicationDataManager.Singleton.getUserData().isEmpty())
		{
			//user logged in
			finish();
			intent = new Intent();
			intent.setClass(SplashScreenActivity.this, DashboardActivity.class);
			startActivity(intent);
		}
		else if(ApplicationDataManager.Singleton.isUserInitialized())
		{
			//registered user, but didn't log in
			// clear all data
			finish();
			DataManager.Singleton.clearData();
			ApplicationDataManager.Singleton.clearUserData();
			
			intent = new Intent();
			intent.setClass(SplashScreenActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			finish();
			
			intent = new Intent();
			intent.setClass(SplashScreenActivity.this, InitializationActivity.class);
			startActivity(intent);
		}
	}
}
