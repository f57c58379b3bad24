package app.availability;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import java.util.List;

import billing.PurchaseCallback;

import logging.Logger;

/**
 * One class serves many roles; the int passed to the constructor picks which branch each interface
 * method takes, so a given instance only behaves sensibly for the roles its kind covers.
 */
public class ServiceHub implements PurchaseCallback {

    public final int kind;

    public ServiceHub(int kind) {
        this.kind = kind;
    }

    /**
     * Only logs the product count; the local flag read has no further use. Kind 5 logs as the main
     * screen, every other kind as the custom DNS screen.
     */
    @Override
    public void onProductDetailsLoaded(List list) {
        int defaultFlag;
        switch (kind) {
            case 5:
                defaultFlag = MainActivity.DEFAULT_OPTION;
                Logger.log("MainActivity: onProductsLoaded:" + list.size());
                return;
            default:
                defaultFlag = CustomDnsActivity.DEFAULT_FLAG;
                Logger.log("CustomDnsActivity:onProductsLoaded: list=" + list.size());
                return;
        }
    }

    @Override
    public void onFailure() {
        int defaultFlag;
        switch (kind) {
            case 5:
                defaultFlag = MainActivity.DEFAULT_OPTION;
                Logger.log("MainActivity: onFinishActivityNeeded");
                break;
            default:
                defaultFlag = CustomDnsActivity.DEFAULT_FLAG;
                Logger.log("CustomDnsActivity:onFinishActivityNeeded");
                break;
        }
    }
}
