package com.symetor.cpc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginIsKeptInTheLocationFileUntilLogOut() {
        LoginUtils.init(context);
        assertFalse(LoginUtils.getLoginFlag(context));
        LoginUtils.submitLogin(context, "张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9");

        LoginUtils.init(context);
        Map<String, String> user = LoginUtils.getUser(context);
        assertEquals("tok-1", user.get("TOKEN"));
        assertEquals("tok-1", user.get("APPTOKEN"));
        assertEquals("u1", user.get("USERID"));
        assertEquals("BC9", user.get("BUSINUSSCODE"));
        assertTrue(LoginUtils.getLoginFlag(context));
        assertEquals("1", LoginUtils.readLocationValue("in_out_type"));

        LoginUtils.logOut(context);
        assertNull(LoginUtils.getUser(context).get("TOKEN"));
        assertFalse(LoginUtils.getLoginFlag(context));
        assertEquals("0", LoginUtils.readLocationValue("in_out_type"));
    }

    @Test
    public void locationFileHasThePortalPagesAndForgetsNullValues() {
        LoginUtils.init(context);
        assertEquals("https://portal.example/html/index.html#wxapp/appMain", LoginUtils.readLocationValue("rootUrl")
                + LoginUtils.readLocationValue("PAGE_URL_PREFIRX") + LoginUtils.readLocationValue("WEBVEW_MAIN_URL"));
        LoginUtils.writeLocationFile("isFirstOpen", "false");
        assertEquals("false", LoginUtils.readLocationValue("isFirstOpen"));
        LoginUtils.writeLocationFile("isFirstOpen", null);
        assertNull(LoginUtils.readLocationValue("isFirstOpen"));
    }
}
