package com.renlelio.eseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.renlelio.eseal.activity.ESHandwriteSignActivity;
import com.renlelio.eseal.activity.LinePathView;
import com.renlelio.eseal.bean.ElectronicSignResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The e-seal SDK's screens and PDF jobs, as a caller starts them, against the e-seal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ESealScreensTest {

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> T view(Activity screen, Class<T> type, int index) {
        return views(screen.getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    /** The user draws a stroke on the pad of the handwriting screen and presses its confirm button. */
    private static void draw(ESHandwriteSignActivity pad) {
        LinePathView path = view(pad, LinePathView.class, 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            path.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40 + action * 30, 60 + action * 10, 0));
        }
        view(pad, ImageButton.class, 1).performClick();
    }

    @Test
    public void handwritingPadRefusesAnUntouchedPadAndHandsOverTheDrawing() {
        List<Object> results = new ArrayList<>();
        ESHandwriteSignActivity.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(1001, msg.what);
                results.add(msg.obj);
            }
        });
        ESHandwriteSignActivity pad = Robolectric.buildActivity(ESHandwriteSignActivity.class).setup().get();
        view(pad, ImageButton.class, 1).performClick();
        assertEquals("请进行手写签名", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(pad.isFinishing());
        draw(pad);
        ElectronicSignResult drawn = (ElectronicSignResult) results.get(0);
        assertEquals(0, drawn.getResultCode());
        assertNotNull(drawn.getPathView().getBitMap());
        assertTrue(pad.isFinishing());
    }
}
