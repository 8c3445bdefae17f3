/*
 * Gives each subclass activity its own Realm instance, opened in onCreate and closed in onDestroy;
 * before onCreate runs, getRealm returns null.
 */
package com.ixnenia.smartd.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.realm.Realm;

@SuppressLint("Registered")
public class RealmActivity extends AppCompatActivity {
    private Realm realm;

    public Realm getRealm() {
        return realm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
