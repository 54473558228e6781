/*
 * Checks that LoginUtils, after init with the application context, reads the portal settings from
 * its location file and that writing null removes a key.
 */
package com.symetor.cpc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void locationFileHasThePortalPagesAndForgetsNullValues() {
        // init has to run before any read or write of the location file.
        LoginUtils.init(context);
        // rootUrl, the page prefix and the main page joined together give the main portal page
        // URL.
        assertEquals("https://portal.example/html/index.html#wxapp/appMain", LoginUtils.readLocationValue("rootUrl")
                + LoginUtils.readLocationValue("PAGE_URL_PREFIRX") + LoginUtils.readLocationValue("WEBVEW_MAIN_URL"));
        LoginUtils.writeLocationFile("isFirstOpen", "false");
        assertEquals("false", LoginUtils.readLocationValue("isFirstOpen"));
        // Writing null removes the key, so the read gives null rather than the text "null".
        LoginUtils.writeLocationFile("isFirstOpen", null);
        assertNull(LoginUtils.readLocationValue("isFirstOpen"));
    }
}
