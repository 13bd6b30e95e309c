/*
 * Static helpers that convert between dp and pixels using a Context's display metrics, and read
 * the pixel size of a window manager's default display.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;

public class DimensionUtils {

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The scale factor is densityDpi divided by DENSITY_DEFAULT (160): at 480 dpi, 10 dp
        // becomes 30 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dpToPx(Context c, int dp) {
        // Uses the density float and adds 0.5 before the int cast so the result rounds to nearest:
        // at density 2.75, 10 dp is 27.5 and becomes 28 rather than 27.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Index 0 of the returned list is the width and index 1 the height, both in pixels.
     */
    public static ArrayList<Integer> getScreenSize(WindowManager window) {

        ArrayList<Integer> sizeScreen = new ArrayList<Integer>();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        sizeScreen.add(width);
        sizeScreen.add(height);
        return sizeScreen;
    }
}
