/*
 * Robolectric tests of the data layer over the application's content resolver. They cover the
 * settings repository with its change notifications, the custom DNS repository and the apps
 * repository. Each test builds a repository on the shared application, writes through it and reads
 * back, checking values, counts and the URIs that observers receive.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dns.ui.DnsRepository;
import model.AppEntry;
import model.DnsEntry;

/** The settings store, the custom DNS rows and the apps table, through XProvider. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingReadsBackAndNotifiesObservers() {
        final List<Uri> changes = new ArrayList<>();
        // The observer is registered for descendants too, so the per-key change URIs under
        // PREFERENCE_URI reach it.
        app.getContentResolver().registerContentObserver(ProviderUris.PREFERENCE_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        SettingsRepository settings = new SettingsRepository(app);
        // A key that was never written reads as -1.
        assertEquals(-1, settings.getInt("open_app_count"));

        settings.putValue("open_app_count", "3");
        settings.setVpnStatus(1);
        settings.setShowAds(true);
        // Observer callbacks are posted to the main looper's handler, so they arrive only once the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, settings.getInt("open_app_count"));
        assertEquals(1, settings.getVpnStatus());
        assertTrue(settings.isShowAds());
        // The change URI spells out the operation, key and value: the first write of vpn_status is
        // an insert, and a later one is an update.
        assertTrue(changes.contains(Uri.parse(ProviderUris.PREFERENCE_URI + "/insert/vpn_status/1")));

        settings.setVpnStatus(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings.getVpnStatus());
        assertTrue(changes.contains(Uri.parse(ProviderUris.PREFERENCE_URI + "/update/vpn_status/2")));
    }

    @Test
    public void selectedDnsIdParsesIntoEntry() {
        SettingsRepository settings = new SettingsRepository(app);
        // An empty alternate after the last separator comes back as "", and the id round-trips
        // unchanged.
        settings.setSelectedDnsId("Mine;10.0.0.1;");
        DnsEntry entry = settings.getSelectedDnsItem(false);
        assertEquals("Mine", entry.name);
        assertEquals("10.0.0.1", entry.preferredIp);
        assertEquals("", entry.alternateIp);
        assertEquals("Mine;10.0.0.1;", entry.getId());
    }

    @Test
    public void customDnsIsListedAndContained() {
        DnsRepository repository = new DnsRepository(app);
        DnsEntry entry = new DnsEntry("Home", "192.0.2.1", "192.0.2.2");
        assertFalse(repository.contains(entry));

        assertTrue(repository.add(entry));
        // add refuses a second entry with the same name and both addresses.
        assertFalse(repository.add(new DnsEntry("Home", "192.0.2.1", "192.0.2.2")));

        assertTrue(repository.contains(entry));
        // contains compares the alternate address too, so the same name and preferred address with
        // "" is not found.
        assertFalse(repository.contains(new DnsEntry("Home", "192.0.2.1", "")));
        ArrayList list = repository.getDnsList();
        assertEquals(1, list.size());
        assertEquals("Home;192.0.2.1;192.0.2.2", ((DnsEntry) list.get(0)).getId());
        assertEquals(1, repository.getCount());
    }

    @Test
    public void appsTableAnswersCounts() {
        AppRepository apps = new AppRepository(app);
        ArrayList<AppEntry> rows = new ArrayList<>();
        rows.add(new AppEntry(0, 1L, 10001, "Alpha", "com.example.alpha", "", false, true));
        rows.add(new AppEntry(0, 2L, 10002, "Beta", "com.example.beta", "", false, true));
        // Beta and Gamma share uid 10002, so per-uid operations act on both rows.
        rows.add(new AppEntry(0, 3L, 10002, "Gamma", "com.example.gamma", "", false, false));
        apps.addApps(rows);

        assertEquals(3, apps.getCount());
        assertEquals(2, apps.getCountForUid(10002));
        // No app counts as recent before a selected time is stored.
        assertEquals(0, apps.countRecentApps());
        assertFalse(apps.isAllowListMode());

        // Turning the VPN off for uid 10002 blocks Beta and Gamma and leaves Alpha unblocked, and
        // isAllowListMode then reports true.
        apps.setUseVpnForUid(10002, false, false);
        apps.updateSelectedTime("com.example.beta", 1000L);
        assertEquals(1, apps.countRecentApps());
        assertEquals("[com.example.beta, com.example.gamma]", apps.getBlockedApps().toString());
        assertEquals("[com.example.alpha]", apps.getUnblockedApps().toString());
        assertTrue(apps.isAllowListMode());

        // The result of 2 matches the two rows that had the VPN off, not the three rows in the
        // table.
        assertEquals(2, apps.setUseVpnForAll(true));
        apps.clearApps();
        assertEquals(0, apps.getCount());
    }
}
