package params;

/**
 * Extra player configuration the app hands in: base64 of a JSON object whose keys are laid over the
 * params' extraParams.
 */
public class ExtraConfig {

    private final Object data;

    public ExtraConfig(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
