/*
 * Checks how saved settings reach the playback service, how DRM properties are read and cached,
 * and what the environment status reports without native checks. A PlayerConfig saved through
 * saveSettings changes what PlaybackSettings reports. A VdoPlaybackService created after the save
 * carries that mode into its player manager. The WidevineDevice shadow replaces MediaDrm only in
 * the test that names it in Config.
 */
package playback.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaDrm;

import com.ralronia.aegis.analytics.internal.AppAnalytics;
import com.ralronia.aegis.player.PlayerConfig;
import com.ralronia.aegis.player.internal.VdoPlaybackService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import vdo.support.DrmInfoCache;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDeviceChecksTest {

    /** A device whose Widevine module answers two properties and knows no others. */
    @Implements(MediaDrm.class)
    public static class WidevineDevice {
        @Implementation
        protected String getPropertyString(String name) {
            if (name.equals("securityLevel")) return "L3";
            if (name.equals("vendor")) return "Google";
            // Other names throw. This lets drmInfoIsReadOnceFromTheDevice show that an unanswered
            // property such as systemId is left out of the info and does not fail the read.
            throw new IllegalArgumentException(name);
        }

        @Implementation
        protected byte[] getPropertyByteArray(String name) {
            // Every byte-array property returns these same three bytes. The test checks only the
            // hex digest stored as deviceUniqueId.
            return new byte[]{1, 2, 3};
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestedPlaybackModeDecidesWhatTheServiceDoesWhenItsTaskGoes() {
        // With nothing saved yet, the mode reads DEFAULT.
        assertEquals("DEFAULT", PlaybackSettings.getRequestedPlaybackMode(context));
        new PlayerConfig.Builder().setPlaybackMode(PlayerConfig.PlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS).build().saveSettings(context);
        assertEquals("CONTINUE_PLAYBACK_ON_BACK_PRESS", PlaybackSettings.getRequestedPlaybackMode(context));

        // A session started now plays in that mode, and removing the task releases it.
        ServiceController<VdoPlaybackService> controller = Robolectric.buildService(VdoPlaybackService.class).create();
        VdoPlaybackService service = controller.get();
        // The service is created after the save, so its player manager reports the saved mode.
        assertEquals("CONTINUE_PLAYBACK_ON_BACK_PRESS", service.playerManager.getBackPressBehavior());
        // onTaskRemoved is given a null Intent. In this mode the service stops itself and its
        // media session is cleared.
        service.onTaskRemoved(null);
        assertTrue(org.robolectric.Shadows.shadowOf(service).isStoppedBySelf());
        assertEquals(null, service.mediaSession);
    }

    @Test
    public void defaultModeKeepsTheServiceWhenItsTaskGoes() {
        VdoPlaybackService service = Robolectric.buildService(VdoPlaybackService.class).create().get();
        // Under the default mode, the same call leaves the service running and its media session
        // in place.
        service.onTaskRemoved(null);
        assertFalse(org.robolectric.Shadows.shadowOf(service).isStoppedBySelf());
        assertTrue(service.mediaSession != null);
    }

    @Test
    @Config(shadows = WidevineDevice.class)
    public void drmInfoIsReadOnceFromTheDevice() throws Exception {
        JSONObject info = DrmInfoCache.getInstance().getInfo();
        assertEquals("L3", info.getString("securityLevel"));
        assertEquals("Google", info.getString("vendor"));
        assertFalse(info.has("systemId"));
        // The id is kept only as its MD5, in hex.
        assertEquals("5289df737df57326fcdd22597afb1fac", info.getString("deviceUniqueId"));
        // assertSame shows that the cached object is returned, not a fresh read from the device.
        assertSame(info, DrmInfoCache.getInstance().getInfo());
        // A software-only L3 module is not secure.
        assertFalse(vdo.support.VdoUtils.isWidevineSecure());
    }

    @Test
    public void environmentIsSafeWithoutTheNativeChecks() {
        AppAnalytics checks = new AppAnalytics();
        // Without the native library loaded, the environment is not reported as unsafe.
        assertFalse(checks.isLibraryLoaded());
        assertFalse(checks.isEnvironmentUnsafe(context));
        // The status is decoded with Base64 flag 0, and the value-2 bit of its first byte must be
        // clear.
        assertEquals(0, android.util.Base64.decode(checks.getEncodedStatus(context), 0)[0] & 2);
    }
}
