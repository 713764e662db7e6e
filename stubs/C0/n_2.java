// Stand-in for media3's DrmInitData, minified as C0.n_2: the scheme data a manifest carries.
package C0;

public final class n_2 {

    /** schemeDataCount. */
    public final int k;
    private final b[] schemeData;

    public n_2(b... schemeData) {
        this.k = schemeData.length;
        this.schemeData = schemeData;
    }

    /** get. */
    public b f(int index) {
        return schemeData[index];
    }

    /** SchemeData: a scheme's init data (the PSSH box), null when the manifest gives none. */
    public static final class b {
        public final byte[] data;

        public b(byte[] data) {
            this.data = data;
        }

        /** hasData. */
        public boolean c() {
            return data != null;
        }
    }
}
