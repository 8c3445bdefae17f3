package com.ixnenia.smartd.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.a.d;

import io.realm.f;

/**
 * Each instance opens its own realm in onCreate and closes it in onDestroy, so getRealm is valid
 * only between those two calls.
 */
@SuppressLint("Registered")
public class RealmActivity extends d {
    private f realm;

    public f getRealm() {
        return realm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = f.n();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
