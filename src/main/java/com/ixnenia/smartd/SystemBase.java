/*
 * Application that re-applies the current resource configuration at startup and on every
 * configuration change, makes one Realm configuration the process default, then starts
 * AlarmService.
 */
package com.ixnenia.smartd;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.evvirio.AlarmService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SystemBase extends Application{
    private static final String TAG=SystemBase.class.getSimpleName();

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Pushes the new configuration into the base context's resources before the framework
        // callback runs.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Configuration config = getBaseContext().getResources().getConfiguration();
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        // initialize Realm
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(this).deleteRealmIfMigrationNeeded().build();

        Realm.setDefaultConfiguration(realmConfig);

        // Started after the Realm configuration has been built and passed to Realm.setDefaultConfiguration.
        startService(new Intent(this, AlarmService.class));
    }

   
}
