package vdo.params;

import java.util.Arrays;

/**
 * What the app asks to play: the media and the tokens that authorise it.
 */
public class VdoParams {

    public String otp;
    public String jwt;
    public String playbackInfoToken;
    public String licenseToken;
    public String href;

    /** Every field, in one order, for equals, hashCode and the JSON form. */
    public Object[] values() {
        return new Object[]{otp, jwt, playbackInfoToken, licenseToken, href};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VdoParams && Arrays.equals(values(), ((VdoParams) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
