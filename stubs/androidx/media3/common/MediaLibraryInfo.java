// Stand-in for media3's MediaLibraryInfo: the version of the media3 these stand-ins replace.
package androidx.media3.common;

public final class MediaLibraryInfo {

    public static final String VERSION = "1.4.1";

    private MediaLibraryInfo() {
    }
}
