package com.lenovo.lsf.account.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service that gives the system the authenticator of com.lenovo.lsf.account accounts.
 */
public class AuthenticationService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
