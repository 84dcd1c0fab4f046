package com.zalbevio.timesprintpak.timesepaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	public static final String PREF_NAME = "TimesEpaper";
	// All Shared Preferences Keys
	public static final String IS_LOGGED_IN = "IsLoggedIn";
	public static final String KEY_FNAMES = "user_fnames";
	public static final String KEY_LNAME = "user_lname";
	public static final String KEY_PHONE = "user_phone";
	public static final String KEY_EMAIL = "user_email";
	public static final String KEY_BALANCE = "user_balance";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_URL_BASE = "https://www.sample-news.example/";
	public static final String KEY_URL_REGISTER = KEY_URL_BASE;
	public static final String KEY_URL = KEY_URL_BASE + "api/";
	public static final String IS_APP_SET = "IsAppSet";

	// Constructor
	public SessionManager(Context context){
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	public void setApp(){
		editor.putBoolean(IS_APP_SET, true);
		editor.commit();
	}


	/**
	 * Create login session
	 * */
	public void loginUser(String phone, String firstName, String lastName, String balance, String email,String device_id){
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGGED_IN, true);

		// Storing user details in pref
		editor.putString(KEY_PHONE, phone);
		editor.putString(KEY_FNAMES, firstName);
		editor.putString(KEY_LNAME, lastName);
		editor.putString(KEY_EMAIL, email);
		editor.putString(KEY_BALANCE, balance);
		editor.putString(KEY_DEVICE_ID, device_id);

		// commit changes
		editor.commit();
	}

	public void updateBalance(String balance){
		// Storing balance in pref
		editor.putString(KEY_BALANCE, balance);

		// commit changes
		editor.commit();
	}

	/**
	 * Clear session details
	 * */
	public void logoutUser(){
		// Setting login value as false
		editor.putBoolean(IS_LOGGED_IN, false);

		// Setting user details as null
		editor.putString(KEY_PHONE, null);
		editor.putString(KEY_FNAMES, null);
		editor.putString(KEY_LNAME, null);
		editor.putString(KEY_BALANCE, null);

		// commit changes
		editor.commit();
	}

	/**
	 * Checks the login status and opens the splash screen
	 * when not logged in, otherwise the dashboard
	 * */
	public void checkAppState(){
		// Check login status
		if(!this.isLoggedIn()){
			// user is not logged in redirect him to Splash Activity
			Intent i = new Intent(_context, SplashActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Splash Activity
			_context.startActivity(i);
		} else {
			// user is logged in redirect him to Dashboard Activity
			Intent i = new Intent(_context, DashboardActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Dashboard Activity
			_context.startActivity(i);
		}
	}

	/**
	 * Opens the login page
	 * */
	public void showLogin(){
			Intent i = new Intent(_context, LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Starting Login Activity
			_context.startActivity(i);
		}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_PHONE, pref.getString(KEY_PHONE, null));
		user.put(KEY_FNAMES, pref.getString(KEY_FNAMES, null));
		user.put(KEY_LNAME, pref.getString(KEY_LNAME, null));
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		user.put(KEY_BALANCE, pref.getString(KEY_BALANCE, null));
		user.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));

		return user;
	}

	/**
	 * Quick check for login
	 * **/
	public boolean isLoggedIn(){
		return pref.getBoolean(IS_LOGGED_IN, false);
	}
	/**
	 * Quick check for setup
	 * **/
	public boolean isAppSet(){
		return pref.getBoolean(IS_APP_SET, false);
	}

}
