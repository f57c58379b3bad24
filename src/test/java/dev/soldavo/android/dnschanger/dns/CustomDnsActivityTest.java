/*
 * Exercises the custom DNS list screen under Robolectric, mostly by starting it from DnsActivity's
 * own start-for-result intent and handing its result back, so both screens and XVpnService take
 * part. openFromDnsActivity builds DnsActivity, taps its custom DNS row and builds the screen from
 * the captured intent. returnTo delivers the finished screen's result to DnsActivity, and
 * runVpnService feeds every queued service start into one XVpnService controller kept in the vpn
 * field. Dialogs are driven through the latest AlertDialog, and list rows are read only after a
 * forced layout pass. Timing rests on idle(), which advances the paused main looper by 100 ms, and
 * on the executor override made in setUp.
 */
package dev.soldavo.android.dnschanger.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVpnService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import app.data.SettingsRepository;
import billing.BillingManager;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.TestApps;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import dns.ui.DnsRepository;
import model.DnsEntry;
import shadows.ShadowVpnServiceBuilder;

/** The custom DNS screen, opened from DnsActivity as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CustomDnsActivityTest {
    /**
     * The shared Robolectric application; the SettingsRepository built over it lets tests set and
     * read the stored selection and VPN status that both screens and the service use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsRepository settings = new SettingsRepository(app);
    /**
     * Set only by openFromDnsActivity, so returnTo and the spinner check must come after that
     * call.
     */
    private DnsActivity dnsActivity;
    /**
     * Created from the first queued intent and then reused, so later start or stop requests reach
     * the same instance and establishCount keeps counting across them.
     */
    private ServiceController<XVpnService> vpn;

    @Before
    public void setUp() {
        // Clears purchases, recorded tunnels and prepare state left by another test.
        BillingClient.resetForTests();
        ShadowVpnServiceBuilder.reset();
        ShadowVpnService.setPrepareResult(null); // the user has let the app run a VPN
        // The list loader's background work runs at once; its result is posted on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Custom DNS is a paid feature: this test's own purchase, which the store also reports.
        settings.putValue("is_purchased_custom_dns", "true");
        // The purchase is registered with the billing client as well as in the stored flag, using
        // the product id at index 1 of BillingManager.FEATURE_IDS.
        BillingClient.addTestPurchase(new Purchase(BillingManager.FEATURE_IDS.get(1).toString(),
                BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED, "custom-dns"));
    }

    @Test
    public void addedEntryIsListedAndOfferedBySpinner() {
        ActivityController<CustomDnsActivity> screen = openFromDnsActivity();
        CustomDnsActivity activity = screen.get();
        // An empty repository shows the no-items layout; this is the baseline the add below
        // changes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_items_layout).getVisibility());

        activity.findViewById(R.id.add_dns_bt).performClick();
        save(dialog(), "Home", "192.0.2.1", "");

        assertEquals(1, activity.dnsListAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.dnsListView.getVisibility());
        assertEquals("Home", rowText(activity, 0, R.id.dns_item_name_tv));
        assertEquals("192.0.2.1", rowText(activity, 0, R.id.dns_item_preferred_ip_tv));

        // Back finishes the screen; returnTo then delivers its result so DnsActivity reloads its
        // spinner with the new entry.
        activity.findViewById(R.id.back_btn_layout).performClick();
        returnTo(screen);
        Spinner spinner = dnsActivity.findViewById(R.id.dns_spinner);
        boolean offered = false;
        // Every spinner item is scanned because the test checks that the entry is offered, not
        // where it sits.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            offered |= "Home;192.0.2.1;".equals(((DnsEntry) spinner.getAdapter().getItem(i)).getId());
        }
        assertTrue(offered);
    }

    @Test
    public void saveNeedsValidPreferredAndEmptyOrValidAlternate() {
        // Built directly, without DnsActivity, since only the dialog's validation is checked.
        CustomDnsActivity activity = Robolectric.buildActivity(CustomDnsActivity.class).setup().get();
        activity.findViewById(R.id.add_dns_bt).performClick();
        AlertDialog dialog = dialog();
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText preferred = dialog.findViewById(R.id.preferred_dns_text);
        EditText alternate = dialog.findViewById(R.id.alternate_dns_text);
        assertFalse(save.isEnabled());
        preferred.setText("192.0.2.300");
        assertFalse(save.isEnabled());
        preferred.setText("localhost");
        assertFalse(save.isEnabled());
        preferred.setText("192.0.2.1");
        assertTrue(save.isEnabled());
        alternate.setText("192.0.2.300");
        assertFalse(save.isEnabled());
        alternate.setText("192.0.2.2");
        assertTrue(save.isEnabled());
        alternate.setText("");
        assertTrue(save.isEnabled());
    }

    @Test
    public void sameEntryTwiceShowsAlreadyAddedAndKeepsOneRow() {
        CustomDnsActivity activity = Robolectric.buildActivity(CustomDnsActivity.class).setup().get();
        // The same name and addresses are added twice; save asserts the button is enabled both
        // times, so the second attempt passes validation and must be refused as a duplicate
        // afterwards.
        for (int i = 0; i < 2; i++) {
            // Through the option menu's "add" item this time.
            activity.findViewById(R.id.menu_option_layout).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's click listener is called directly with the add item, since the shadow
            // popup is not laid out to be tapped.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_dns));
            save(dialog(), "Home", "192.0.2.1", "");
        }
        assertEquals(1, activity.dnsListAdapter.getItemCount());
        // Both the adapter and the stored table are checked, so a duplicate kept in only one of
        // them still fails.
        assertEquals(1, new DnsRepository(app).getCount());
        // The duplicate message appears in the app's own popup toast, so it is read through
        // latestToast.
        assertEquals(app.getString(R.string.this_dns_already_added), latestToast());
    }

    @Test
    public void editingSelectedEntryReconnectsWithNewAddress() {
        // Starts with the entry selected and a tunnel up, so establishCount is 1 before the edit.
        connectWith(new DnsEntry("Home", "192.0.2.1", ""));
        ActivityController<CustomDnsActivity> screen = openFromDnsActivity();
        CustomDnsActivity activity = screen.get();
        // The selected entry's name is drawn in the accent colour, confirming the screen knows row
        // 0 is the selection.
        assertEquals(app.getResources().getColor(R.color.colorAccent),
                ((TextView) row(activity, 0).findViewById(R.id.dns_item_name_tv)).getCurrentTextColor());

        // Tapping a row opens the edit dialog; save gets null for name and alternate, so only the
        // preferred address changes.
        row(activity, 0).performClick();
        save(dialog(), null, "192.0.2.9", null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("selected_dns_change_type", -1));
        assertEquals("Home;192.0.2.9;", settings.getSelectedDnsId());
        // DnsActivity handles the result and queues a restart, which runs in the same service, so
        // the second tunnel carries the new address.
        returnTo(screen);
        runVpnService();
        assertEquals(2, ShadowVpnServiceBuilder.establishCount);
        assertEquals("192.0.2.9", ShadowVpnServiceBuilder.lastEstablished.dnsServers.get(0));
    }

    @Test
    public void deletingSelectedEntryStopsVpn() {
        connectWith(new DnsEntry("Home", "192.0.2.1", ""));
        ActivityController<CustomDnsActivity> screen = openFromDnsActivity();
        CustomDnsActivity activity = screen.get();

        row(activity, 0).performClick();
        // The neutral button deletes the entry, as the empty count below shows.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();

        assertEquals(0, new DnsRepository(app).getCount());
        // Change type 2 reports that the selected entry is gone; once DnsActivity handles it the
        // service stops and status becomes 2.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("selected_dns_change_type", -1));
        returnTo(screen);
        runVpnService();
        assertEquals(2, settings.getVpnStatus());
    }

    @Test
    public void searchListsOnlyMatchingEntriesAndSurvivesRecreation() {
        DnsRepository repository = new DnsRepository(app);
        repository.add(new DnsEntry("Home", "192.0.2.1", ""));
        repository.add(new DnsEntry("Office", "198.51.100.1", ""));
        // "192.0.2" matches Home by its preferred address and Lab only by its alternate, so the
        // search covers both fields and leaves out Office.
        repository.add(new DnsEntry("Lab", "203.0.113.1", "192.0.2.53"));
        ActivityController<CustomDnsActivity> screen = Robolectric.buildActivity(CustomDnsActivity.class).setup();
        // The loader posts its result on the main looper; before this idle the adapter would still
        // be empty.
        idle();
        assertEquals(3, screen.get().dnsListAdapter.getItemCount());

        screen.get().findViewById(R.id.menu_search_layout).performClick();
        ((SearchView) screen.get().findViewById(R.id.search_view)).setQuery("192.0.2", false);
        idle();
        List<String> names = new ArrayList<>();
        // The adapter's filtered list is read directly, keeping its order.
        for (Object entry : screen.get().dnsListAdapter.dnsList) {
            names.add(((DnsEntry) entry).name);
        }
        assertEquals(List.of("Home", "Lab"), names);

        // After recreation the search bar must still be open and the action bar hidden.
        screen.recreate();
        idle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.search_view_layout).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.custom_dns_action_bar).getVisibility());
    }

    /** Stores the entry, selects it and brings the VPN up with it (one app kept out of it). */
    private void connectWith(DnsEntry entry) {
        // One app kept out of the VPN gives the tunnel an app list; the selection is stored as
        // entry.getId so the service can find the entry.
        TestApps.addApp(app, 10102, "com.example.game", false);
        new DnsRepository(app).add(entry);
        settings.setSelectedDnsId(entry.getId());
        // Queues the start request; runVpnService then creates the service with it and runs the
        // setup.
        XVpnService.sendStartVpn(app, true, false);
        runVpnService();
        assertEquals(1, settings.getVpnStatus());
        // The preferred address must be the tunnel's first DNS server.
        assertEquals(entry.preferredIp, ShadowVpnServiceBuilder.lastEstablished.dnsServers.get(0));
    }

    /** Opens DnsActivity, taps its custom DNS row and starts the screen it asks for. */
    private ActivityController<CustomDnsActivity> openFromDnsActivity() {
        dnsActivity = Robolectric.buildActivity(DnsActivity.class).setup().get();
        // Lets DnsActivity finish loading before its row is tapped.
        idle();
        dnsActivity.findViewById(R.id.custom_dns_layout).performClick();
        // The captured intent is reused, so the new screen gets exactly the extras DnsActivity
        // sent.
        Intent intent = shadowOf(dnsActivity).getNextStartedActivityForResult().intent;
        assertEquals(CustomDnsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CustomDnsActivity> screen = Robolectric.buildActivity(CustomDnsActivity.class, intent).setup();
        idle();
        return screen;
    }

    /** Hands the finished screen's result to DnsActivity's onActivityResult(101). */
    private void returnTo(ActivityController<CustomDnsActivity> screen) {
        // The screen must already have finished itself, or its result would not be final.
        assertTrue(screen.get().isFinishing());
        // The result code and intent are read before the screen is destroyed below.
        shadowOf(dnsActivity).receiveResult(new Intent(dnsActivity, CustomDnsActivity.class),
                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        screen.pause().stop().destroy();
        idle();
    }

    /** Runs XVpnService with each request sent to it so far, and lets its setup thread finish. */
    private void runVpnService() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first intent creates the service; every later one is delivered to it through
            // withIntent.
            if (vpn == null) vpn = Robolectric.buildService(XVpnService.class, intent).create();
            vpn.withIntent(intent).startCommand(0, 1);
            // A 3-second advance lets delayed work posted by the service come due; the service's
            // event thread, where the tunnel is built, is drained next, and a final idle runs what
            // it posted back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(vpn.get().eventThread.getLooper()).idle();
            idle();
        }
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Fills the fields given (null keeps a field as it is) and taps save. */
    private static void save(AlertDialog dialog, String name, String preferred, String alternate) {
        // Null skips a field, keeping what the edit dialog prefilled.
        if (name != null) ((EditText) dialog.findViewById(R.id.dns_name_text)).setText(name);
        if (preferred != null) ((EditText) dialog.findViewById(R.id.preferred_dns_text)).setText(preferred);
        if (alternate != null) ((EditText) dialog.findViewById(R.id.alternate_dns_text)).setText(alternate);
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Fails here if validation refused the input, instead of tapping a disabled button.
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
    }

    private static View row(CustomDnsActivity activity, int position) {
        // RecyclerView creates view holders only during layout; without measuring and laying out
        // at 720 by 1280, findViewHolderForAdapterPosition would return null.
        activity.dnsListView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        activity.dnsListView.layout(0, 0, 720, 1280);
        return activity.dnsListView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(CustomDnsActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /** The text of the app's popup toast shown last. */
    private String latestToast() {
        // The app shows its messages in a popup window with its own text view, so the latest popup
        // is read.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    /**
     * The short clock advance, rather than a plain idle, lets the next frame run.
     */
    private static void idle() {
        // A layout pass (and with it DnsActivity's spinner selection report) runs on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
