package vdo.callback;

/**
 * What a {@link Callback} receives.
 */
public class Result {
}
