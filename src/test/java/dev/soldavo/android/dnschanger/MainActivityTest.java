/*
 * Checks MainActivity's app list against ten apps installed into Robolectric's package manager,
 * plus a Root entry that the list itself includes. Loader work runs inline and its results are
 * posted to the main looper, which idle() advances by one second. Helpers open the options popup
 * and pick its items through the shadow's listener, and they read names straight from the adapter.
 * To find a row by adapter position, they first lay the list out on a tall screen. Asserts compare
 * list order, row colours and checkboxes, stored AppEntry state and the tunnel's disallowed apps.
 */
package dev.soldavo.android.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVpnService;

import com.android.billingclient.api.BillingClient;

import app.data.AppRepository;
import app.data.SettingsRepository;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import model.AppEntry;
import shadows.ShadowVpnServiceBuilder;

/** The app list screen with apps installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The names are in alphabetical order, and setUp gives Alpha uid 10109 down to Juliet 10100,
     * so sorting by uid reverses them.
     */
    private static final List<String> NAMES = Arrays.asList("Alpha", "Bravo", "Charlie", "Delta",
            "Echo", "Foxtrot", "Golf", "Hotel", "India", "Juliet");
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsRepository settings = new SettingsRepository(app);
    /**
     * Reads the same app store the screen writes, so tests can check useVpn and selectedLastTime.
     */
    private final AppRepository apps = new AppRepository(app);
    private List<String> byName;

    @Before
    public void setUp() {
        BillingClient.resetForTests();
        ShadowVpnServiceBuilder.reset();
        // The loaders' background work runs at once; their results are posted on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // More apps than one screenful; uids run the other way round from names.
        for (int i = 0; i < NAMES.size(); i++)
            install(NAMES.get(i), 10109 - i);
        byName = new ArrayList<>(NAMES);
        // By name, Root comes after the installed apps; by uid it comes first, as the sort test
        // builds its expected list.
        byName.add("Root");
    }

    @Test
    public void listShowsEveryAppByNameThenByUid() {
        MainActivity activity = open();
        assertEquals(byName, names(activity));
        assertEquals(app.getString(R.string.all_apps), activity.listHeaderTextView.getText().toString());
        assertEquals("Alpha", nameView(activity, "Alpha").getText().toString());

        PopupMenu menu = popup(activity);
        // The active sort item is disabled, and pick asserts that an item is enabled before
        // clicking it.
        assertFalse(menu.getMenu().findItem(R.id.menu_sort_by_name).isEnabled());
        pick(menu, R.id.menu_sort_by_uid);

        List<String> byUid = new ArrayList<>(NAMES);
        Collections.reverse(byUid);
        byUid.add(0, "Root");
        assertEquals(byUid, names(activity));
        // The chosen sort column is stored in sort_by_column.
        assertEquals("uid", settings.getString("sort_by_column"));
        assertFalse(popup(activity).getMenu().findItem(R.id.menu_sort_by_uid).isEnabled());
    }

    @Test
    public void switchingAppOffStoresItRecoloursRowAndRebuildsTunnel() {
        // A running VPN with consent already granted, so switching an app off must send a new
        // start request.
        settings.setSelectedDnsId("Cloudflare DNS;1.1.1.1;1.0.0.1");
        settings.setVpnStatus(1);
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = open();

        checkBox(activity, "Charlie").performClick();
        idle();

        AppEntry charlie = apps.getAppByPackageName("com.example.charlie");
        assertFalse(charlie.useVpn);
        // The switch records when the app was last selected, and that time is what puts an app on
        // the recent list.
        assertTrue(charlie.selectedLastTime > 0);
        assertEquals(app.getColor(R.color.list_view_item_1st_line_unblocked_text_color),
                nameView(activity, "Charlie").getCurrentTextColor());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("action_start_vpn", start.getAction());
        XVpnService service = Robolectric.buildService(XVpnService.class, start).create().startCommand(0, 1).get();
        // The setup runs on the service's thread, after its wait for the old tunnel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(service.eventThread.getLooper()).idle();
        // Only Charlie is switched off, so the tunnel's disallowed list holds just its package.
        assertEquals(Arrays.asList("com.example.charlie"), ShadowVpnServiceBuilder.lastEstablished.disallowedApps);
    }

    @Test
    public void recentShowsOnlySwitchedAppsAndEmptyStateOffersAll() {
        MainActivity activity = open();
        // No app has been switched yet, so the recent view is empty and shows the no-recent
        // message.
        pick(popup(activity), R.id.menu_show_recent_apps);
        assertEquals(View.VISIBLE, activity.noItemsLayout.getVisibility());
        assertEquals(app.getString(R.string.no_recent_apps), activity.noItemTextView.getText().toString());

        // The empty state's button switches back to all apps.
        activity.findViewById(R.id.show_all_apps_bt).performClick();
        idle();
        assertEquals(View.GONE, activity.noItemsLayout.getVisibility());
        assertEquals(byName, names(activity));

        // Switching Delta gives it a selected time, which makes it the only recent app.
        checkBox(activity, "Delta").performClick();
        pick(popup(activity), R.id.menu_show_recent_apps);
        assertEquals(Arrays.asList("Delta"), names(activity));
        assertEquals(app.getString(R.string.recent_apps), activity.listHeaderTextView.getText().toString());
    }

    @Test
    public void searchFindsAppByPartOfNameAndClosingRestoresList() {
        MainActivity activity = open();
        // Marks Echo as recently selected through the repository without touching the screen.
        apps.updateSelectedTime("com.example.echo", System.currentTimeMillis());

        // An empty query shows the recent apps.
        activity.findViewById(R.id.menu_search_layout).performClick();
        idle();
        assertEquals(Arrays.asList("Echo"), names(activity));
        assertEquals(View.VISIBLE, activity.recentAppsTextLayout.getVisibility());

        // The query matches inside names: rav matches only Bravo, and the highlight span starts at
        // index 1, where rav begins in Bravo.
        activity.searchView.setQuery("rav", false);
        idle();
        assertEquals(Arrays.asList("Bravo"), names(activity));
        Spanned shown = (Spanned) nameView(activity, "Bravo").getText();
        ForegroundColorSpan span = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, shown.getSpanStart(span));
        assertEquals(app.getColor(R.color.search_view_text_color), span.getForegroundColor());

        // Back first closes the search, restoring the full list and the app bar; only the back
        // button then finishes the screen.
        activity.onBackPressed();
        idle();
        assertEquals(byName, names(activity));
        assertEquals(View.VISIBLE, activity.appBarLayout.getVisibility());
        assertEquals(View.GONE, activity.searchViewLayout.getVisibility());

        activity.findViewById(R.id.back_btn_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllAndDeselectAllChangeEveryRow() {
        MainActivity activity = open();
        // Deselect all runs first and select all second, and each must leave every stored AppEntry
        // and every drawn checkbox in the same state.
        for (boolean on : new boolean[]{false, true}) {
            pick(popup(activity), on ? R.id.menu_select_all : R.id.menu_deselect_all);
            for (AppEntry entry : apps.getAllApps())
                assertEquals(entry.name, on, entry.useVpn);
            for (String name : byName)
                assertEquals(name, on, checkBox(activity, name).isChecked());
        }
    }

    @Test
    public void packageAddedWhileOpenAppearsAfterReload() {
        MainActivity activity = open();
        install("Kilo", 10110);
        // The added-package broadcast makes the open screen reload, which puts Kilo first, ahead
        // of Alpha.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kilo")));
        idle();
        // A new app bypasses the VPN unless auto-apply is on, so it is listed with the unselected.
        byName.add(0, "Kilo");
        assertEquals(byName, names(activity));
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has, its delayed steps and the layout passes between them. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PopupMenu popup(MainActivity activity) {
        // Clicking the options layout opens the popup, and the latest shadow popup is the one just
        // opened.
        activity.menuOptionLayout.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(PopupMenu menu, int id) {
        assertTrue(menu.getMenu().findItem(id).isEnabled());
        // Calls the popup's item listener directly with the item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's current list, so order and filtering are checked without drawing
        // rows.
        for (AppEntry entry : activity.appListAdapter.apps)
            names.add(entry.name);
        return names;
    }

    /** The row of the app as drawn, laid out on a tall screen so that every row is there. */
    private static View row(MainActivity activity, String name) {
        // Measuring and laying out again before each lookup means the rows reflect the adapter's
        // latest data at a size of 720 by 4000 pixels.
        activity.appsListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.appsListView.layout(0, 0, 720, 4000);
        View row = activity.appsListView.findViewHolderForAdapterPosition(names(activity).indexOf(name)).itemView;
        assertNotNull(row);
        return row;
    }

    private static TextView nameView(MainActivity activity, String name) {
        return row(activity, name).findViewById(R.id.app_name_tv);
    }

    private static CheckBox checkBox(MainActivity activity, String name) {
        return row(activity, name).findViewById(R.id.app_switch);
    }

    private void install(String name, int uid) {
        // The package name is the display name in lower case, so Charlie becomes
        // com.example.charlie, and the internet permission makes the app count as one that uses
        // the network.
        PackageInfo info = TestApps.packageInfo("com.example." + name.toLowerCase(), uid, Manifest.permission.INTERNET);
        // nonLocalizedLabel gives the list its display name without a string resource.
        info.applicationInfo.nonLocalizedLabel = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
