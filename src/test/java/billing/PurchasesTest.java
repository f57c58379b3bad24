/*
 * Exercises the billing flows under Robolectric against a test BillingClient whose static
 * products, purchases and last launched product ids are reset before each test. Each test drives a
 * screen or a job, runs the main looper with idle(), and then checks the outcome. Outcomes are
 * read from SettingsRepository values, toasts, the app's popup windows and the jobs it scheduled.
 * Products registered before a screen opens become button prices, while purchases that are
 * delivered or added decide what is granted, consumed and acknowledged.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.data.SettingsRepository;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingActivity;
import dev.soldavo.android.dnschanger.billing.BillingJobService;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;

/** Donations, the purchase recheck, the pending-donation job and a feature screen's purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * The Robolectric application, used by the repository and by the shadow lookups for popups and
     * toasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored values the code under test writes, so asserts see grants such as
     * purchased_donate.
     */
    private final SettingsRepository settings = new SettingsRepository(app);
    /**
     * Kept after openDonateScreen so a test can drive pause and resume on the same activity.
     */
    private ActivityController<BillingActivity> controller;
    private BillingActivity activity;

    @Before
    public void setUp() {
        // BillingClient keeps products, purchases and the last launched ids in static state, so
        // without this reset one test's products or purchases would carry into the next.
        BillingClient.resetForTests();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so callbacks posted by billing and by
        // the screen have finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openDonateScreen() {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // lets the posted product query results fill in the buttons.
        controller = Robolectric.buildActivity(BillingActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private String buttonText(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private String popupText() {
        // The app shows its messages as a PopupWindow holding toast_text_view rather than as a
        // system Toast, so the text is read from the latest popup.
        PopupWindow toast = shadowOf(app).getLatestPopupWindow();
        return ((TextView) toast.getContentView().findViewById(R.id.toast_text_view)).getText().toString();
    }

    @Test
    public void donateScreenShowsPricesAndClickLaunchesUnpaidPurchase() {
        // Only two products are registered, yet the asserts show btn_donate_100 still reads $1.00
        // and btn_donate_2_m still launches its product id, so a button works without a loaded
        // price.
        BillingClient.putTestProduct("pid_donate_10_usd", "$10.00", "");
        BillingClient.putTestProduct("pid_donate_5_usd_monthly", "$5.00", "");
        openDonateScreen();
        // The progress bar hides and the product view shows only after the query result has been
        // handled.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donate_product_view).getVisibility());
        assertEquals("$10.00", buttonText(R.id.btn_donate_10));
        assertEquals("$1.00", buttonText(R.id.btn_donate_100));
        assertEquals("$5.00", buttonText(R.id.btn_donate_5_m));

        activity.findViewById(R.id.btn_donate_10).performClick();
        idle();
        // Each click replaces lastLaunchedProductIds with a one-element list naming that button's
        // product.
        assertEquals(Arrays.asList("pid_donate_10_usd"), BillingClient.lastLaunchedProductIds);
        activity.findViewById(R.id.btn_donate_2_m).performClick();
        idle();
        assertEquals(Arrays.asList("pid_donate_2_usd_monthly"), BillingClient.lastLaunchedProductIds);
        // The stand-in ends each flow cancelled: nothing is granted, no error shows, the screen stays.
        assertFalse("true".equals(settings.getString("purchased_donate")));
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertFalse(activity.isFinishing());

        // Close finishes the screen directly, so no looper run is needed before the check.
        activity.findViewById(R.id.donate_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingDonationGrantsNothingAndSchedulesJob_purchasedOneIsConsumedAndGrants() {
        openDonateScreen();
        // A PENDING update grants nothing and shows donate_purchase_pending as a system Toast. It
        // also schedules BillingJobService as job id 1 with consume_total 1 in its extras, and the
        // purchase stays in the test list.
        BillingClient.deliverPurchaseUpdate(Collections.singletonList(
                new Purchase("pid_donate_25_usd", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PENDING, "t-pending")));
        idle();
        assertFalse("true".equals(settings.getString("purchased_donate")));
        assertEquals(app.getString(R.string.donate_purchase_pending), ShadowToast.getTextOfLatestToast());
        // The scheduler is looked up by its service name string, and job id 1 is the one the
        // screen schedules.
        JobInfo job = ((JobScheduler) app.getSystemService("jobscheduler")).getPendingJob(1);
        assertEquals(BillingJobService.class.getName(), job.getService().getClassName());
        assertEquals(1, job.getExtras().getInt("consume_total"));
        assertEquals(1, BillingClient.getTestPurchases().size());

        // The pending purchase is cleared first, so the emptiness check below shows only that the
        // paid purchase was consumed.
        BillingClient.clearTestPurchases();
        // Set to true first so the assert below shows that granting a donation turns the tip off.
        settings.setShowDonateTip(true);
        BillingClient.deliverPurchaseUpdate(Collections.singletonList(
                new Purchase("pid_donate_5_usd", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED, "t-paid")));
        idle();
        assertEquals("true", settings.getString("purchased_donate"));
        assertFalse(settings.isShowDonateTip());
        assertEquals(app.getString(R.string.donate_purchase_handled), ShadowToast.getTextOfLatestToast());
        assertTrue(BillingClient.getTestPurchases().isEmpty());
    }

    @Test
    public void pendingDonationJobCompletesItOncePaid() {
        // The purchase is already PURCHASED before the job starts, as it is once a pending payment
        // completes.
        BillingClient.addTestPurchase(
                new Purchase("pid_donate_5_usd", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED, "t-done"));
        // Only create() is run; the job is then started by hand through onStartJob with null
        // parameters.
        BillingJobService service = Robolectric.buildService(BillingJobService.class).create().get();
        idle();
        // A true result means the work goes on asynchronously on the service's handlerThread.
        assertTrue(service.onStartJob(null));
        // Advances the service's own looper by 30 seconds so its delayed steps run, then drains
        // the main looper for anything posted back.
        shadowOf(service.handlerThread.getLooper()).idleFor(Duration.ofSeconds(30));
        idle();
        assertEquals("true", settings.getString("purchased_donate"));
        assertTrue(BillingClient.getTestPurchases().isEmpty());
        // Handled: the job is not rescheduled.
        assertFalse(service.onStopJob(null));
    }

    @Test
    public void recheckOnResumeClearsFeatureNoLongerOwned() {
        // Both features start granted but only pid_feature_03 is still owned, so the recheck must
        // clear custom DNS and keep hide ads.
        settings.putValue("is_purchased_custom_dns", "true");
        settings.putValue("is_purchased_hide_ads", "true");
        // Kept in a variable so the test can check that the recheck acknowledges a purchase that
        // is still owned.
        Purchase hideAds = new Purchase("pid_feature_03", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED, "t-ads");
        BillingClient.addTestPurchase(hideAds);
        BillingClient.addTestPurchase(
                new Purchase("pid_feature_01", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PENDING, "t-auto"));
        openDonateScreen();
        // The recheck runs on resume, and pausing first makes it run again on a screen that is
        // already open.
        controller.pause().resume();
        idle();
        assertFalse(settings.isPurchasedCustomDns());
        assertTrue(settings.isPurchasedHideAds());
        assertTrue(hideAds.isAcknowledged());
        // A pending purchase grants nothing.
        assertFalse(settings.isPurchasedAutoApplyToNewApps());
    }

    @Test
    public void baseLaunchPurchaseAsksStandInForLoadedProductOnly() {
        // Any screen that uses launchPurchase would do here; setup() starts its product load,
        // which the idle lets finish.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // pid_feature_04 is not among the loaded products, so nothing is launched and
        // donate_unavailable_now appears in the popup.
        screen.launchPurchase("pid_feature_04");
        idle();
        assertTrue(BillingClient.lastLaunchedProductIds.isEmpty());
        assertEquals(app.getString(R.string.donate_unavailable_now), popupText());

        // pid_feature_02, the custom DNS product, is loaded so its flow launches, but the test
        // client ends the flow cancelled, so custom DNS stays unpurchased.
        screen.launchPurchase("pid_feature_02");
        idle();
        assertEquals(Arrays.asList("pid_feature_02"), BillingClient.lastLaunchedProductIds);
        assertFalse(settings.isPurchasedCustomDns());
        assertNotNull(screen.loadedProducts);
    }
}
