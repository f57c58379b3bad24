package dev.soldavo.android.dnschanger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.data.AppRepository;
import model.AppEntry;

/** Installed apps for the tests: in Robolectric's package manager, and in the app's apps table. */
public final class TestApps {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private TestApps() {
    }

    /** A package with the given uid and requested permissions, as the package manager takes it. */
    public static PackageInfo packageInfo(String packageName, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The permissions are what decide whether an app is listed: apps stored by the tests ask
        // for INTERNET, and one installed without it is expected to stay out of the apps table.
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The uid goes on applicationInfo, the part of the package the package manager reports per
        // app.
        info.applicationInfo.uid = uid;
        return info;
    }

    public static void install(Context context, String packageName, int uid, String... permissions) {
        shadowOf(context.getPackageManager()).installPackage(packageInfo(packageName, uid, permissions));
    }

    /** Installs an app that uses the internet and stores its row, routed through the VPN or not. */
    public static void addApp(Context context, int uid, String packageName, boolean useVpn) {
        install(context, packageName, uid, android.Manifest.permission.INTERNET);
        // The row starts out with useVpn unset, so the caller's value is written after
        // construction.
        AppEntry entry = new AppEntry(0, uid, uid, packageName, packageName, "", false, true);
        entry.useVpn = useVpn;
        // Fails the test at once if the row is not stored, so later assertions never run against a
        // missing app.
        assertTrue(new AppRepository(context).addApp(entry));
    }
}
