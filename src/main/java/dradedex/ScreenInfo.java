/*
 * Cordova plugin that answers the "gatherInfo" action with a JSON object describing the device's
 * system bars and whether it is a phone. The object holds the status and navigation bar heights in
 * dp, whether a navigation bar takes up screen height, and a phone flag. It is sent through the
 * callback's success. Bar heights come from the platform's dimension resources, and the phone flag
 * comes from the app's own isTablet resource.
 */
package dradedex;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInfo extends CordovaPlugin {

    /**
     * Gathers information about dimensions and if the screen is a phone or tablet
     * @param action gatherInfo
     * @param args unused
     * @param callbackContext object that will be returned back with information
     * @return whether the action is a known action
     * @throws JSONException 
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (!action.equals("gatherInfo")) {
            // Returning false tells Cordova that the action is not handled.
            return false;
        }
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("statusBarHeight", getStatusBarHeight());
        jsonObj.put("navigationBarHeight", getNavigationBarHeight());
        jsonObj.put("hasNavigationBar", hasNavigationBar());
        jsonObj.put("isPhone", isPhone());
        callbackContext.success(jsonObj);
        return true;        
    }

    private int getStatusBarHeight() {
        Resources resources = cordova.getActivity().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Divides the pixel size by the float density and rounds up to get dp. For example, 66
            // px at density 2.625 gives 25.14, which becomes 26.
            return (int) Math.ceil(resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
        } else {
            // Default status bar height in dp: 24 since Marshmallow, 25 before
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
        }        
    }

    private int getNavigationBarHeight() {
        Resources resources = cordova.getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return (int) Math.ceil(resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
        } else {
            // Reports 0 dp when the platform defines no navigation bar dimension.
            return 0;
        }        
    }

    private boolean hasNavigationBar() {
        Point appUsableSize = new Point();
        Point realScreenSize = new Point();
        cordova.getActivity().getWindowManager().getDefaultDisplay().getRealSize(realScreenSize); 
        cordova.getActivity().getWindowManager().getDefaultDisplay().getSize(appUsableSize);
        // Compares heights only. It is true when the full display is taller than the area the app
        // can use, such as when a bottom navigation bar takes up rows.
        return realScreenSize.y > appUsableSize.y;
    }

    private boolean isPhone() {
        // Looks up the resource by name in the app's package. If the resource is missing, the id
        // is 0 and getBoolean throws Resources.NotFoundException.
        int resourceId = cordova.getActivity().getResources().getIdentifier("isTablet", "bool", cordova.getActivity().getPackageName());
        return !cordova.getActivity().getResources().getBoolean(resourceId);
    }
}
