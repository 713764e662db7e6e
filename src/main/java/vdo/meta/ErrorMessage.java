package vdo.meta;

/**
 * An app-supplied text for an error code.
 */
public class ErrorMessage {

    private final String text;

    public ErrorMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
