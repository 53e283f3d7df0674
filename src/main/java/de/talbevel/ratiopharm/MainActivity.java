/*
 * Cordova activity that requests an orientation from the app's isTablet flag, opens the configured
 * launch URL, and then styles the page and the system UI. The orientation is set before
 * super.onCreate runs. The WebView text size is set only after loadUrl, because CordovaActivity
 * creates appView on its first loadUrl call. The status bar is made translucent, and the app's
 * entry in the recent-apps screen gets a fixed header colour.
 */
package de.talbevel.ratiopharm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;

import java.util.List;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the orientation is requested before Cordova builds its
        // view.
        defineInitialScreenOrientation();

        super.onCreate(savedInstanceState);

        // Cordova can request that the app starts in the background
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("cdvStartInBackground", false)) {
            // Sends the whole task to the back; onCreate continues and the page still loads.
            moveTaskToBack(true);
        }

        loadUrl(this.launchUrl);

        disableFontScaling();
        configureStatusBarColor();
        configureRecentAppsHeaderColor();
    }

    /**
     * Tablets start in landscape, phones in portrait.
     */
    private void defineInitialScreenOrientation() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Reads a boolean resource, so the choice follows whatever value the resource system picks
        // for this device.
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void configureStatusBarColor() {
        // These flags let the web content extend under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // ARGB value with alpha 0x33 (about 20%), so the bar shows as a light black tint over the
        // content.
        getWindow().setStatusBarColor(Color.parseColor("#33000000"));
    }

    private void configureRecentAppsHeaderColor() {
        // Walks the app's tasks to find the one this activity runs in.
        List<ActivityManager.AppTask> appTasks = ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
        for (ActivityManager.AppTask appTask : appTasks) {
            if(appTask.getTaskInfo().id == this.getTaskId()) {
                ActivityManager.TaskDescription taskDescription = appTask.getTaskInfo().taskDescription;
                // Keeps the task's existing label and icon and replaces only its header colour.
                this.setTaskDescription(new ActivityManager.TaskDescription(taskDescription.getLabel(), 
                                                                            taskDescription.getIcon(), 
                                                                            Color.parseColor("#c35e25")));
            }
        }
    }

    private void disableFontScaling() {
        // The cast works only when the Cordova engine's view is a platform WebView.
        WebSettings webSettings = ((WebView) appView.getEngine().getView()).getSettings();
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }
}
