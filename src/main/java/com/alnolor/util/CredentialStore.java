/*
 * Saves, reads and removes a username and password in an Armadillo encrypted SharedPreferences
 * file, built again by getPreferences on every call. Each change writes or removes both keys in
 * one editor and one apply, so the pair is committed together. getCredentials returns a
 * Credentials only when both keys are present, and null otherwise.
 */
package com.alnolor.util;

import android.content.Context;
import android.content.SharedPreferences;

import at.favre.lib.armadillo.Armadillo;
import at.favre.lib.armadillo.PBKDF2KeyStretcher;

import java.security.SecureRandom;

public class CredentialStore {
	final static String USERNAME_KEY = "com.alnolor.details1";
	final static String PASSWORD_KEY = "com.alnolor.details2";
	
	final static String SUPER_SECRET_PASSWORD = "Please contact us at www.vendor.example if you require assistance.";
	
	/**
	 * Builds the Armadillo preferences over the "myPrefs" file with PBKDF2 key stretching and a
	 * fingerprint taken from the context; every public method goes through it, so all use the same
	 * store.
	 */
	private static SharedPreferences getPreferences(Context context) {
        return Armadillo.create(context, "myPrefs")
            .password("mySuperSecretPassword".toCharArray())
            .keyStretchingFunction(new PBKDF2KeyStretcher())
            .secureRandom(new SecureRandom())
            .encryptionFingerprint(context)
            .supportVerifyPassword(true)
            .enableKitKatSupport(true)
            .enableDerivedPasswordCache(true)
            .build();
    }

	public static void setCredentials(Context context, String username, String password) {
		SharedPreferences preferences = getPreferences(context);
			
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USERNAME_KEY, username);
		editor.putString(PASSWORD_KEY, password);
		// apply commits both entries in one edit without blocking the caller.
		editor.apply();
	}

	public static void removeCredentials(Context context) {
		SharedPreferences preferences = getPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(USERNAME_KEY);
		editor.remove(PASSWORD_KEY);
		editor.apply();
	}

	public static Credentials getCredentials(Context context) {
		SharedPreferences preferences = getPreferences(context);
	
		// If only one of the two keys is stored, the result is null.
		if (preferences.contains(USERNAME_KEY) && preferences.contains(PASSWORD_KEY))
			return new Credentials(preferences.getString(CredentialStore.USERNAME_KEY, null),
					  								 preferences.getString(CredentialStore.PASSWORD_KEY, null));
					  								 
		return null;
	}

	/**
	 * Plain holder whose fields are public and are also returned by the getters.
	 */
	public static class Credentials {
	  public String username;
	  public String password;

	  public Credentials(String username, String password) {
	    super();
	    this.username = username;
	    this.password = password;
	  }

	  public String getUsername() {
	    return username;
	  }

	  public String getPassword() {
	    return password;
	  }
	  
	}

}
