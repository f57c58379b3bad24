// Stand-in for the device's VPN, for Robolectric runs only (test code; not part of the app): a
// shadow of android.net.VpnService.Builder, whose framework code does not run under Robolectric
// (addAddress fails on InetAddress.parseNumericAddress). It records what the service configures,
// and establish() hands back one end of a pipe as the tunnel's descriptor, or null, like the
// platform, while VpnService.prepare() still asks for the user's consent. Like the platform, it
// refuses packages that are not installed and mixing allowed with disallowed apps. Registered for
// every run in src/test/resources/robolectric.properties (shadows=).
package shadows;

import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    /** What one builder was given; the one of the last successful establish() is kept. */
    public static final class Tunnel {
        public final List<String> addresses = new ArrayList<>();
        public final List<String> dnsServers = new ArrayList<>();
        public final List<String> allowedApps = new ArrayList<>();
        public final List<String> disallowedApps = new ArrayList<>();
        public String session;
        public PendingIntent configureIntent;
        public ParcelFileDescriptor descriptor;
    }

    /** The last tunnel established, or null. */
    public static volatile Tunnel lastEstablished;
    /** How many tunnels were established. */
    public static volatile int establishCount;

    public static void reset() {
        lastEstablished = null;
        establishCount = 0;
    }

    @RealObject
    private VpnService.Builder realBuilder;

    private final Tunnel tunnel = new Tunnel();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any text is recorded; unlike the platform, neither the address nor the prefix length is
        // checked.
        tunnel.addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        // Nothing is validated here, unlike the platform.
        tunnel.dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        if (!tunnel.disallowedApps.isEmpty()) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        verifyApp(packageName);
        tunnel.allowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName)
            throws PackageManager.NameNotFoundException {
        if (!tunnel.allowedApps.isEmpty()) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        verifyApp(packageName);
        tunnel.disallowedApps.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        tunnel.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setConfigureIntent(PendingIntent intent) {
        tunnel.configureIntent = intent;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        try {
            // This returns a pipe's read end, so no traffic from other apps arrives, unlike a real
            // tunnel.
            tunnel.descriptor = ParcelFileDescriptor.createPipe()[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        lastEstablished = tunnel;
        establishCount++;
        return tunnel.descriptor;
    }

    private static void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }
}
