/*
 * Wraps the private preferences file vdo_error_reporter. clearSession removes its sessionId key
 * with apply, which writes in the background. Each getInstance call builds a new wrapper from the
 * application context.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The error-reporting session, kept across launches until a licence session ends.
 */
public class ErrorReporter {

    private final SharedPreferences prefs;

    private ErrorReporter(Context context) {
        prefs = context.getSharedPreferences("vdo_error_reporter", Context.MODE_PRIVATE);
    }

    public static ErrorReporter getInstance(Context context) {
        return new ErrorReporter(context.getApplicationContext());
    }

    public void clearSession() {
        prefs.edit().remove("sessionId").apply();
    }
}
