// Stand-in for media3's MediaMetadata and its Builder (androidx.media3.common.MediaMetadata), minified as C0.E_2.
package C0;

import android.net.Uri;
import android.os.Bundle;

/**
 * E_2 defines no equals, so two instances with the same fields compare unequal here, unlike
 * media3's MediaMetadata, which compares field values.
 */
public class E_2 {

    /** EMPTY. */
    public static final E_2 a = new b_2().I();

    public final CharSequence title;
    public final CharSequence displayTitle;
    public final CharSequence subtitle;
    public final Uri artworkUri;
    /** extras. */
    public final Bundle I;

    private E_2(b_2 b) {
        title = b.title;
        displayTitle = b.displayTitle;
        subtitle = b.subtitle;
        artworkUri = b.artworkUri;
        I = b.extras;
    }

    public static final class b_2 {
        private CharSequence title;
        private CharSequence displayTitle;
        private CharSequence subtitle;
        private Uri artworkUri;
        private Bundle extras;

        /** setArtworkUri. */
        public b_2 R(Uri uri) {
            artworkUri = uri;
            return this;
        }

        /** setTitle, setDisplayTitle, setSubtitle. */
        public b_2 o0(CharSequence value) {
            title = value;
            return this;
        }

        public b_2 X(CharSequence value) {
            displayTitle = value;
            return this;
        }

        public b_2 V(CharSequence value) {
            subtitle = value;
            return this;
        }

        /** setExtras. */
        public b_2 Z(Bundle value) {
            extras = value;
            return this;
        }

        /** build. */
        public E_2 I() {
            return new E_2(this);
        }
    }
}
