/*
 * Robolectric unit tests check the static helpers in VdoUtils one at a time: video id tokens,
 * index packing, the watch threshold, the security level, watermark caption parsing and licence
 * request bodies. Each test feeds literal inputs and asserts the exact outputs, so the expected
 * values double as worked examples of the helpers' rules.
 */
package vdo.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import integrity.IntegrityInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vdo.cues.SubtitleCue;

@RunWith(RobolectricTestRunner.class)
public class VdoUtilsTest {

    @Test
    public void videoIdRoundTripsThroughItsToken() throws Exception {
        String token = VdoUtils.encodeVideoId("abc123");
        // The token is Base64 (default flags) of UTF-8 JSON whose videoId field holds the id; an
        // empty token is rejected.
        assertEquals("abc123", new JSONObject(new String(Base64.decode(token, 0), "UTF-8")).getString("videoId"));
        assertEquals("abc123", VdoUtils.decodeVideoId(token));
        assertThrows(IllegalArgumentException.class, () -> VdoUtils.decodeVideoId(""));
    }

    @Test
    public void packedIndicesUnpackAndRejectOverflow() {
        // The group sits above five low bits: 3 * 32 + 7 = 103. The group may run from 0 to 255
        // and the low part from 0 to 31, so 256 and 32 throw.
        int packed = VdoUtils.packIndices(3, 7);
        assertEquals(103, packed);
        assertEquals(3, VdoUtils.getGroup(packed));
        assertEquals(7, VdoUtils.getLowBits(packed));
        assertEquals(255, VdoUtils.getGroup(VdoUtils.packIndices(255, 31)));
        assertThrows(IllegalArgumentException.class, () -> VdoUtils.packIndices(256, 0));
        assertThrows(IllegalArgumentException.class, () -> VdoUtils.packIndices(0, 32));
    }

    @Test
    public void thresholdKeepsFivePercentAtBothEndsCappedAtTwoMinutes() {
        // With a 299_999 ms duration even a middle position gives false. For 600_000 ms, 5% is
        // 30_000, so the true range is 30_000 to 570_000 inclusive. For 10_000_000 ms, 5% would be
        // 500_000, but it is capped at 120_000.
        assertFalse(VdoUtils.hasReachedThreshold(100_000, 299_999));
        assertFalse(VdoUtils.hasReachedThreshold(29_999, 600_000));
        assertTrue(VdoUtils.hasReachedThreshold(30_000, 600_000));
        assertTrue(VdoUtils.hasReachedThreshold(570_000, 600_000));
        assertFalse(VdoUtils.hasReachedThreshold(570_001, 600_000));
        assertTrue(VdoUtils.hasReachedThreshold(120_000, 10_000_000));
        assertFalse(VdoUtils.hasReachedThreshold(119_999, 10_000_000));
    }

    @Test
    public void securityLevelReadsBitsSixAndSevenOfTheFirstByte() {
        // Only the first decoded byte counts: the four trailing zero bytes in the second case
        // leave the answer unchanged.
        assertEquals("L3", VdoUtils.securityLevelOf(Base64.encodeToString(new byte[]{0x03}, Base64.NO_WRAP)));
        assertEquals("L3", VdoUtils.securityLevelOf(Base64.encodeToString(new byte[]{0x03, 0, 0, 0, 0}, Base64.NO_WRAP)));
        assertEquals("L1", VdoUtils.securityLevelOf(Base64.encodeToString(new byte[]{(byte) 0xF0}, Base64.NO_WRAP)));
    }

    @Test
    public void parseCaptionsKeepsOnlyWatermarksWithDefaults() throws Exception {
        // Of four entries, the "image" entry and the rtext entry without text are dropped.
        // "0xFF0000" becomes the opaque 0xFFFF0000, an unreadable colour falls back to opaque
        // white, the interval defaults to 20000, and x is kept as the string "10".
        SubtitleCue[] cues = VdoUtils.parseCaptions("[{\"type\":\"rtext\",\"text\":\"viewer@x\",\"color\":\"0xFF0000\",\"alpha\":0.5},"
                + "{\"type\":\"image\",\"text\":\"logo\"},{\"type\":\"rtext\"},{\"type\":\"rtext\",\"text\":\"b\",\"color\":\"nope\",\"x\":\"10\"}]");
        assertEquals(2, cues.length);
        assertEquals("viewer@x", cues[0].text);
        assertEquals(0xFFFF0000, cues[0].color);
        assertEquals(0.5, cues[0].alpha, 0);
        assertEquals(20000, cues[0].interval);
        assertEquals(0xFFFFFFFF, cues[1].color);
        assertEquals("10", cues[1].x);
        // A null input gives an empty array, not null.
        assertArrayEquals(new SubtitleCue[0], VdoUtils.parseCaptions(null));
    }

    @Test
    public void licenseRequestBodyCarriesTheTokensThatApply() throws Exception {
        byte[] request = {1, 2, 3};
        // "a.b" lands under jwt, while "otp1" in the next call lands under otp. The empty href is
        // left out, tech is "wv", and the request bytes {1, 2, 3} are sent as Base64 "AQID".
        JSONObject jwtBody = decode(VdoUtils.buildLicenseRequestBody("com.app", "a.b", "info", "vid", "", null, request, null));
        assertEquals("a.b", jwtBody.getString("jwt"));
        assertEquals("vid", jwtBody.getString("videoId"));
        assertFalse(jwtBody.has("otp"));
        assertFalse(jwtBody.has("href"));
        assertEquals("wv", jwtBody.getString("tech"));
        assertEquals("AQID", jwtBody.getString("licenseRequest"));

        JSONObject otpBody = decode(VdoUtils.buildLicenseRequestBody(null, "otp1", "info", "vid", "https://h",
                new IntegrityInfo(null, true, "{\"code\":7}", "timeout"), request, null));
        assertEquals("otp1", otpBody.getString("otp"));
        assertEquals("info", otpBody.getString("playbackInfo"));
        assertFalse(otpBody.has("packageName"));
        assertTrue(otpBody.getBoolean("skippedIntegrity"));
        assertEquals(7, otpBody.getJSONObject("attError").getInt("code"));

        JSONObject tokenBody = decode(VdoUtils.buildLicenseRequestBody(null, "otp1", null, "vid", null,
                new IntegrityInfo("tok", true, "{}", "x"), request, null));
        assertEquals("tok", tokenBody.getString("integrityToken"));
        assertFalse(tokenBody.has("skippedIntegrity"));

        // Without any otp or jwt value the builder throws.
        assertThrows(IllegalArgumentException.class,
                () -> VdoUtils.buildLicenseRequestBody(null, null, null, "vid", null, null, request, null));
    }

    /**
     * License request bodies are Base64 (NO_WRAP) of UTF-8 JSON.
     */
    private static JSONObject decode(String body) throws Exception {
        return new JSONObject(new String(Base64.decode(body, Base64.NO_WRAP), "UTF-8"));
    }
}
