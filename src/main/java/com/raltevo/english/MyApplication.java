/*
 * At process start, writes the default languages, "es" as source and "en" as target, only when the
 * stored value is missing or empty, so a user's choice survives restarts.
 */
package com.raltevo.english;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(sp.getString(AppConstants.sourceLangKey,"").length()==0){
            sp.edit().putString(AppConstants.sourceLangKey,"es").commit();
        }
        if(sp.getString(AppConstants.translateLangKey,"").length()==0){
            sp.edit().putString(AppConstants.translateLangKey,"en").commit();
        }
    }
}
