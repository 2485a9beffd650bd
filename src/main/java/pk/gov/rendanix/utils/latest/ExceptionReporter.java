package pk.gov.rendanix.utils.latest;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    /**
     * Logs a handled exception and passes its stack trace to the crash report.
     */
    public static void handle(Throwable throwable) {
        Log.e(TAG, "handled exception", throwable);
        FirebaseCrashlytics.getInstance().log(Log.getStackTraceString(throwable));
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
}
