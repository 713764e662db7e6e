/*
 * Defines a one-method callback that is handed a Result.
 */
package vdo.callback;

public interface Callback {
    void onResult(Result result);
}
