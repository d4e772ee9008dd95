/*
 * Application subclass: onCreate only calls super, and initSDK reads the agreePolicy preference,
 * defaulting to false.
 */
package com.alrelio.snowapp;

import android.app.Application;

import com.alrelio.snowapp.utils.PrefUtils;

public final class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
	}


    public void initSDK() {
        PrefUtils.getBoolean(getApplicationContext(), "agreePolicy", false);
        	}

}
