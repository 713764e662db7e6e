package vdo.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import vdo.meta.ErrorCodes;
import vdo.meta.ErrorMessage;

/**
 * The app's own texts for error codes: a string resource named "vdo_error_CODE" in the app
 * replaces the SDK's default message for that code.
 */
public class ErrorCatalog {

    private final Map<Integer, ErrorMessage> messages = new HashMap<>();

    private ErrorCatalog(Context context) {
        for (int code : ErrorCodes.codes()) {
            int id = context.getResources().getIdentifier("vdo_error_" + code, "string", context.getPackageName());
            if (id != 0) {
                messages.put(code, new ErrorMessage(context.getString(id)));
            }
        }
    }

    public static ErrorCatalog getInstance(Context context) {
        return new ErrorCatalog(context);
    }

    public Map<Integer, ErrorMessage> getMessages() {
        return messages;
    }
}
