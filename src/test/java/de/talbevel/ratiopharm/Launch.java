/*
 * Starts MainActivity under Robolectric and prints the state it leaves behind, and also supplies
 * helpers that MainActivityTest imports statically. launch builds and resumes the activity, then
 * drains the main looper. appView reads the activity's web view, task fabricates recent-app
 * entries, and exec calls the ScreenInfo plugin directly, collecting every message it sends. In
 * start, the configuration qualifiers and the app task list must be set before launch, because the
 * activity reads them while starting.
 */
package de.talbevel.ratiopharm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: does Android's part, which Robolectric stands in for, and prints what the app set.
 * Options: -Dqualifiers=sw600dp (a tablet) and -DcdvStartInBackground=true (the intent's extra).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static MainActivity launch(Intent intent) {
        // setup() drives the activity through create, start and resume; idling the main looper
        // afterwards runs work posted during startup, so callers see the finished state.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static CordovaWebView appView(MainActivity activity) {
        // The web view is read by reflection from the activity's field named appView.
        return ReflectionHelpers.getField(activity, "appView");
    }

    /** A task in the recent-apps list; Robolectric gives every activity task id 0. */
    static ActivityManager.AppTask task(int id, String label) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.id = id;
        info.taskDescription = new ActivityManager.TaskDescription(label);
        // newInstance makes an AppTask without a running system, and setTaskInfo makes its task
        // info return the id and label given here.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        return task;
    }

    /** The native side of the page's cordova.exec(ok, fail, "ScreenInfo", action, []). */
    static boolean exec(MainActivity activity, String action, List<String> answers) throws Exception {
        return appView(activity).getPluginManager().getPlugin("ScreenInfo").execute(action, new JSONArray(),
                new CallbackContext("ScreenInfo0", appView(activity)) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        answers.add(result.getMessage());
                    }
                });
    }

    @Test
    public void start() throws Exception {
        // Must come before launch so the activity is created in that configuration.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Context context = RuntimeEnvironment.getApplication();
        // Task id 0 matches the activity's own task, so the activity finds itself in the
        // recent-apps list.
        shadowOf(context.getSystemService(ActivityManager.class)).setAppTasks(List.of(task(0, "ratiopharm")));
        Intent intent = new Intent(context, MainActivity.class);
        if (System.getProperty("cdvStartInBackground") != null) {
            // Boolean.getBoolean is true only when the property reads "true" (any case), so
            // -DcdvStartInBackground=no still puts the extra, with false.
            intent.putExtra("cdvStartInBackground", Boolean.getBoolean("cdvStartInBackground"));
        }
        MainActivity activity = launch(intent);
        WebView webView = (WebView) appView(activity).getEngine().getView();
        // Activity keeps the last description set on its task in this field, which avoids reading
        // it back through ActivityManager.
        ActivityManager.TaskDescription header = ReflectionHelpers.getField(activity, "mTaskDescription");
        List<String> answers = new ArrayList<>();
        exec(activity, "gatherInfo", answers);
        // All arguments are evaluated before formatting, so the "unknown" call runs before answers
        // is printed and anything it sent would show in that list; the primary colour is masked to
        // 24 bits for %06x, e.g. 0xffc35e25 prints c35e25.
        System.out.printf("orientation: %s%nURL: %s%ntext size: %s%nstatus bar: #%08x, flags 0x%x%n"
                + "recent-apps header: %s #%06x%nmoved to back: %s%nScreenInfo gatherInfo: %s%nScreenInfo unknown action taken: %s%n",
                activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait", webView.getUrl(),
                webView.getSettings().getTextSize(), activity.getWindow().getStatusBarColor(),
                activity.getWindow().getDecorView().getSystemUiVisibility(), header.getLabel(),
                header.getPrimaryColor() & 0xffffff, shadowOf(activity).isTaskMovedToBack(), answers,
                exec(activity, "unknown", answers));
    }
}
