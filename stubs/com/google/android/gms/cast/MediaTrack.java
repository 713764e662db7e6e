// Stand-in for the Cast SDK's MediaTrack and its Builder (a).
package com.google.android.gms.cast;

public final class MediaTrack {

    public final long id;
    public final int type;
    public final String name;
    public final int subtype;
    public final String contentId;
    public final String language;

    MediaTrack(a b) {
        id = b.id;
        type = b.type;
        name = b.name;
        subtype = b.subtype;
        contentId = b.contentId;
        language = b.language;
    }

    public static final class a {
        private final long id;
        private final int type;
        private String name;
        private int subtype;
        private String contentId;
        private String language;

        /**
         * Any type is kept here, while the Cast SDK's builder throws on an invalid track type.
         */
        public a(long id, int type) {
            this.id = id;
            this.type = type;
        }

        /** setName, setSubtype, setContentId, setLanguage, build. */
        public a d(String value) {
            name = value;
            return this;
        }

        public a e(int value) {
            subtype = value;
            return this;
        }

        public a b(String value) {
            contentId = value;
            return this;
        }

        public a c(String value) {
            language = value;
            return this;
        }

        public MediaTrack a() {
            return new MediaTrack(this);
        }
    }
}
