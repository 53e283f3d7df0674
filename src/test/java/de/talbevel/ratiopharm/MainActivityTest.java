/*
 * Checks what MainActivity sets up at launch: the loaded page, text size, status bar flags and
 * colour, requested orientation per screen size, ScreenInfo replies, background start and the
 * recent-apps header. JUnit makes a new instance for each test, so the intent and answers fields
 * start fresh every time.
 */
package de.talbevel.ratiopharm;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static de.talbevel.ratiopharm.Launch.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent(context, MainActivity.class);
    private final List<String> answers = new ArrayList<>();

    @Test
    public void launchLoadsConfigPageWithoutFontScalingUnderTintedStatusBar() {
        MainActivity activity = launch(intent);
        WebView webView = (WebView) appView(activity).getEngine().getView();
        assertEquals("file:///android_asset/www/index.html", webView.getUrl());
        assertEquals(WebSettings.TextSize.NORMAL, webView.getSettings().getTextSize());
        // Both layout flags must be set together and no others, since the whole flag word is
        // compared.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
        // Alpha 0x33 with zero RGB, a translucent tint rather than an opaque bar.
        assertEquals(0x33000000, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void phoneStartsInPortraitAndScreenInfoReportsIt() throws Exception {
        MainActivity activity = launch(intent);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(exec(activity, "gatherInfo", answers));
        // The first message is a JSON object encoded as a string.
        JSONObject info = new JSONObject(answers.get(0));
        assertEquals(24, info.getInt("statusBarHeight"));
        assertEquals(48, info.getInt("navigationBarHeight"));
        // The height is reported even when no navigation bar is present.
        assertFalse(info.getBoolean("hasNavigationBar"));
        assertTrue(info.getBoolean("isPhone"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletStartsInLandscapeAndScreenInfoReportsIt() throws Exception {
        MainActivity activity = launch(intent);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        exec(activity, "gatherInfo", answers);
        assertFalse(new JSONObject(answers.get(0)).getBoolean("isPhone"));
    }

    @Test
    public void screenInfoRefusesUnknownActionWithoutAnswer() throws Exception {
        // A refused action must return false and send nothing back.
        assertFalse(exec(launch(intent), "unknown", answers));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void startsInBackgroundOnlyWhenAsked() {
        assertFalse(shadowOf(launch(intent)).isTaskMovedToBack());
        // putExtra changes the shared intent, so the launch without the extra has to come first.
        assertTrue(shadowOf(launch(intent.putExtra("cdvStartInBackground", true))).isTaskMovedToBack());
    }

    @Test
    public void recentAppsHeaderColoursOwnTaskOnly() {
        // The other task comes last: were it changed too, its label would be the one left.
        shadowOf(context.getSystemService(ActivityManager.class)).setAppTasks(List.of(task(0, "ratiopharm"), task(7, "other")));
        ActivityManager.TaskDescription header = ReflectionHelpers.getField(launch(intent), "mTaskDescription");
        assertEquals("ratiopharm", header.getLabel());
        // The colour carries full alpha; launch reads it back with the alpha still set.
        assertEquals(0xffc35e25, header.getPrimaryColor());
    }
}
