package com.lenovo.lsf;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.AccountServer;

/** A test that runs the app against a new account server stand-in of its own. */
public abstract class WithStandIn {
    protected AccountServer server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }
}
