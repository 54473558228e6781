package com.symetor.cpc.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnFrontUtilTest {

    @Test
    public void callsBackOnlyWhenTheAppReturnsFromTheBack() {
        int[] fronts = {0};
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        OnFrontUtil.listenOnFront(RuntimeEnvironment.getApplication(), () -> fronts[0]++);

        // Another screen of the app comes up over the first, then goes again: the app never left the front.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        // Recreated on rotation: still in front.
        first.recreate();
        assertEquals(0, fronts[0]);

        // Home, then back to the app.
        first.pause().stop();
        first.restart().resume();
        assertEquals(1, fronts[0]);
    }
}
