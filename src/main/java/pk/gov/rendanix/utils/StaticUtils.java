/*
 * Holds lazily built, process-wide objects: two Gson instances that differ only in how null fields
 * are written, a Handler bound to the main looper, and one Volley request queue. Each is created
 * on its first request and the same instance is returned after that.
 */
package pk.gov.rendanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class StaticUtils {

    private static Gson sGson;
    private static Gson sGsonWithNulls;
    private static Handler sHandler;
    private static RequestQueue sWebQueue;

    public static Gson getGson() {
        return getGson(false);
    }

    /**
     * With serializeNulls, null fields are written as JSON nulls instead of being left out.
     */
    public static Gson getGson(boolean serializeNulls) {
        // The two variants are cached in separate fields, so asking for nulls never changes what
        // getGson() without arguments returns.
        if (serializeNulls) {
            if (sGsonWithNulls == null) sGsonWithNulls = new GsonBuilder().serializeNulls().create();
            return sGsonWithNulls;
        }
        if (sGson == null) sGson = new GsonBuilder().create();
        return sGson;
    }

    public static Gson getSimpleGson() {
        // Same instance as getGson(), with null fields left out.
        return getGson();
    }

    /**
     * A handler on the main thread, for touching views from callbacks.
     */
    public static Handler getHandler() {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static RequestQueue getVolleyWebQueue(Context context) {
        // The queue is built on the application context so it is not tied to the caller; once it
        // exists, a later call's context is ignored.
        if (sWebQueue == null) sWebQueue = Volley.newRequestQueue(context.getApplicationContext());
        return sWebQueue;
    }

    public static void queueWebRequest(Context context, Request<?> request) {
        getVolleyWebQueue(context).add(request);
    }
}
