package media;

/**
 * Extra data sent as "meta" with a licence request.
 */
public class MetaInfo {

    private final Object meta;

    public MetaInfo(Object meta) {
        this.meta = meta;
    }

    public Object getMeta() {
        return meta;
    }
}
