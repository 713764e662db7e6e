/*
 * Checks the device for signs of an unsafe environment and reports the result as a one-byte Base64
 * status. A native library, loaded once when the class initializes, supplies three package lists
 * and a hook check. Each list is matched against installed packages through the package manager,
 * and a separate check scans netstat output for listed ports. isEnvironmentUnsafe gates its native
 * checks on the library having loaded, and getEncodedStatus packs that verdict and the port check
 * into a bitmask.
 */
package com.ralronia.aegis.analytics.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppAnalytics {

    private static final String TAG = "AppAnalytics";

    /**
     * Set only by the static initializer; it stays false when the library is missing, and
     * isEnvironmentUnsafe then skips every native call.
     */
    public static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("vdomain");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // A missing library is logged rather than rethrown, so class initialization still
            // succeeds.
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    public final boolean isInstalledFromListB(Context context) {
        final ArrayList<String> packages = b();

        // Copying into a fresh list turns a null or empty native result into an empty list, which
        // makes the check return false.
        List<String> denyList = new ArrayList<>(Collections.emptyList());
        if (packages != null) {
            if (!packages.isEmpty())
                denyList.addAll(packages);
        }
        return isAnyPackageInstalled(context, denyList);
    }

    /**
     * Probes each name with getPackageInfo, where NameNotFoundException means not installed. The
     * loop queries all names even after a hit; an empty list returns false.
     */
    public final boolean isAnyPackageInstalled(Context context, List<String> packages) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        for (String packageName : packages) {
            try {
                pm.getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return installed;
    }

    @Keep
    private static native ArrayList<String> a();

    @Keep
    private static native ArrayList<String> b();

    @Keep
    private static native ArrayList<String> c();

    // Looks for any of the listed ports in the output of netstat.
    public static boolean hasSuspiciousPort() {
        final String[] suspiciousPorts = {"27042", "27043"};
        final String command = "netstat -an";

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            // Returns on the first output line containing any listed port. A failed exec or read
            // error falls through to false.
            while ((line = reader.readLine()) != null) {
                for (String suspiciousPort : suspiciousPorts) {
                    if (line.contains(suspiciousPort)) {
                        return true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
        } finally {
            // Destroying the process also closes its streams, on a match or a read error too.
            if (process != null) process.destroy();
        }
        return false;
    }

    public final boolean isEnvironmentUnsafe(Context context) {

        // Without the library the natives cannot run and the result is false; with it all four
        // checks run.
        if (!isLibraryLoaded()) return false;
        // All four checks are evaluated before being combined, so every native check runs even
        // when an earlier one already reported true.
        final boolean isSuspiciousEnvironment = isSuspiciousEnvironment(context);
        final boolean isManagedEnvironment = isInstalledFromListB(context);
        final boolean isDynamicallyAttachedFrida = isInstalledFromListA(context);
        final boolean isHooked = q();

        return isLibraryLoaded() && (isSuspiciousEnvironment || isManagedEnvironment
                || isDynamicallyAttachedFrida || isHooked);
    }

    public final boolean isSuspiciousEnvironment(Context context) {
        // True if a list-C package is installed, or if the library loaded but the native t() fails
        // to link.
        return isInstalledFromListC(context) || (isLibraryLoaded() && !isNativeAvailable());
    }

    public final boolean isInstalledFromListC(Context context) {
        final ArrayList<String> listCPackages = c();

        List<String> listC = new ArrayList<>(Collections.emptyList());
        if (listCPackages != null) {
            if (!listCPackages.isEmpty())
                listC.addAll(listCPackages);
        }
        return isAnyPackageInstalled(context, listC);
    }

    /**
     * Calls t() only to see whether its native binding resolves; the returned string is discarded.
     */
    public final boolean isNativeAvailable() {
        try {
            t();
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
        return true;
    }

    @Keep
    private static native boolean q();

    public final boolean isInstalledFromListA(Context context) {
        final ArrayList<String> listA = a();

        List<String> denyList = new ArrayList<>(Collections.emptyList());
        if (listA != null) {
            if (!listA.isEmpty())
                denyList.addAll(listA);
        }
        return isAnyPackageInstalled(context, denyList);
    }

    @Keep
    private static native String t();

    // Bit 1: unsafe environment, bit 0: suspicious port.
    public String getEncodedStatus(Context context) {
        // Example: an unsafe environment plus a matching port give 0b11 = 3, the byte 0x03,
        // encoded as "Aw=="; unsafe alone gives 2, encoded as "Ag==".
        int bitmask = 0;
        if (isEnvironmentUnsafe(context)) {
            bitmask |= 1 << 1;
        }
        if (hasSuspiciousPort()) {
            bitmask |= 1 << 0;
        }
        // Only bits 0 and 1 can be set, so the value is always 0 to 3 and fits the single byte.
        bitmask &= 0xff;
        final byte[] statusArray = new byte[1];
        statusArray[0] = (byte) bitmask;

        // NO_WRAP keeps the four-character result free of a trailing newline.
        return Base64.encodeToString(statusArray, Base64.NO_WRAP);
    }

    public final boolean isLibraryLoaded() {
        return libraryLoaded;
    }
}
