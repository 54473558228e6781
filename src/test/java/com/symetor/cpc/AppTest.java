package com.symetor.cpc;

import com.symetor.stubs.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests of the app's screens: the start's servers (AppStart) run around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppStart app;

    @Before
    public void startApp() throws Exception {
        app = new AppStart();
    }

    @After
    public void stopApp() throws Exception {
        app.close();
    }
}
