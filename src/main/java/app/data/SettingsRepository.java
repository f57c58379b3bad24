package app.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import logging.Logger;
import model.DnsEntry;

/**
 * Key/value settings kept as TEXT rows of table preference (_key, value) behind XProvider. A
 * value is read from PREFERENCE_URI/key and written with an update of that URI, or an insert when
 * no row was updated, so XProvider notifies PREFERENCE_URI/{update|insert}/key/value and the
 * observers of the screens and the service see every write.
 * Booleans are stored as "true"/"false" and read as false when missing; ints and longs are
 * decimal text and read as -1 when missing or unreadable.
 */
public final class SettingsRepository {
    private final Context context;

    public SettingsRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored text, or null when the key has no row or the read fails.
     */
    public String getString(String key) {
        try (Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ProviderUris.PREFERENCE_URI, key), null, null, null, null)) {
            // Only the first row counts; a cursor with no row reads as missing.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            // A failed read is only logged and reads as missing, so every getter falls back to its
            // default.
            Logger.warn("SettingsRepository: getString: " + key + ": " + e);
        }
        return null;
    }

    public int getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return -1;
        }
        try {
            // Surrounding spaces are trimmed before parsing, so " 42 " gives 42; a stored "-1"
            // cannot be told apart from missing.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long getLong(String key) {
        String value = getString(key);
        if (value == null) {
            return -1L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Stores value under key. A null value deletes the row, so the key reads as missing again;
     * a delete sends no change notification.
     */
    public void putValue(String key, String value) {
        Uri uri = Uri.withAppendedPath(ProviderUris.PREFERENCE_URI, key);
        try {
            ContentResolver resolver = context.getContentResolver();
            if (value == null) {
                resolver.delete(uri, null, null);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("value", value);
            // The update comes first and the insert runs only when no row matched, so an existing
            // key is rewritten in place rather than given a second row.
            if (resolver.update(uri, values, null, null) < 1) {
                // _key goes in only for the insert; the update finds its row through the key in
                // the URI.
                values.put("_key", key);
                resolver.insert(uri, values);
            }
        } catch (Exception e) {
            // A failed write is only logged; the caller is not told.
            Logger.warn("SettingsRepository: putValue: " + key + ": " + e);
        }
    }

    private boolean getBoolean(String key) {
        // parseBoolean gives false for null and for anything but "true" in any case.
        return Boolean.parseBoolean(getString(key));
    }

    private void putBoolean(String key, boolean value) {
        putValue(key, Boolean.toString(value));
    }

    /**
     * 1 on, 2 off, 3 suspended (or to be restarted after a reboot), 4 turning on. 2 when unset.
     */
    public int getVpnStatus() {
        int status = getInt("vpn_status");
        // -1 means unset or unreadable, so a stored "-1" also reads as 2, off.
        return (status == -1) ? 2 : status;
    }

    public void setVpnStatus(int status) {
        putValue("vpn_status", Integer.toString(status));
    }

    /**
     * The selected DNS as "name;preferred;alternate" (DnsEntry.getId()), or null when unset.
     */
    public String getSelectedDnsId() {
        return getString("selected_dns_id");
    }

    public void setSelectedDnsId(String id) {
        putValue("selected_dns_id", id);
    }

    /**
     * The selected DNS as an entry parsed from selected_dns_id, or null when unset or not of the
     * form "name;preferred;alternate". The last two ";" split it, so a name may hold ";". The
     * custom DNS list passes true, the service and the notification false; the result is the same.
     */
    public DnsEntry getSelectedDnsItem(boolean fromDnsList) {
        String id = getSelectedDnsId();
        if (id == null || id.isEmpty()) {
            return null;
        }
        int second = id.lastIndexOf(';');
        // With no ';' or with ';' only at index 0 there is no room for a first separator, so first
        // stays -1 and the id is rejected.
        int first = (second > 0) ? id.lastIndexOf(';', second - 1) : -1;
        if (first < 0) {
            return null;
        }
        return new DnsEntry(id.substring(0, first), id.substring(first + 1, second), id.substring(second + 1));
    }

    /**
     * Parses a default DNS config: the description of the Billing product UPDATE_DNS_IDS[0] with
     * its newlines removed, stored as updated_default_dns_config. The text holds one entry per
     * item of R.array.dns_providers, in the same order, separated by "|"; each entry is
     * "name;preferred;alternate", where the alternate may be empty or left out, and an empty name
     * stands for the bundled provider name at that index (the callers fill it in). Example:
     * "Google;8.8.8.8;8.8.4.4|;1.1.1.1;1.0.0.1||...". An entry without a valid preferred address,
     * such as an empty one, still takes its place, so the indexes stay aligned, and the callers
     * use the bundled entry there. The callers use the list only when it has exactly one entry per
     * provider, so the text must hold exactly one "|" less than there are providers.
     * A null config reads the stored one; null or blank text gives an empty list, which means the
     * bundled arrays.
     */
    public ArrayList<DnsEntry> getDefaultDnsList(String config) {
        if (config == null) {
            config = getString("updated_default_dns_config");
        }
        ArrayList<DnsEntry> list = new ArrayList<>();
        if (config == null || config.trim().isEmpty()) {
            return list;
        }
        // The -1 limit keeps trailing empty entries, so "a||" gives three entries and the indexes
        // stay aligned with the providers.
        for (String item : config.split("\\|", -1)) {
            // The -1 limit keeps an empty trailing alternate; an empty item splits to [""], so all
            // three fields come out empty.
            String[] parts = item.split(";", -1);
            String name = parts[0].trim();
            String preferred = (parts.length > 1) ? parts[1].trim() : "";
            String alternate = (parts.length > 2) ? parts[2].trim() : "";
            list.add(new DnsEntry(name, preferred, alternate));
        }
        return list;
    }

    /**
     * Set when the apps table must be rebuilt from the installed packages (after an upgrade, a
     * locale change or a change of the installed apps).
     */
    public boolean isReloadAppList() {
        return getBoolean("reload_app_list");
    }

    public void setReloadAppList(boolean reload) {
        putBoolean("reload_app_list", reload);
    }

    /**
     * 0 all apps, 1 recent apps, 3 system apps, 4 launchable apps; 0 when unset.
     */
    public int getSelectedShowOption() {
        int option = getInt("selected_show_option");
        // -1 (unset or unreadable) becomes 0, all apps.
        return (option == -1) ? 0 : option;
    }

    public boolean isShowAds() {
        return getBoolean("show_ads");
    }

    public void setShowAds(boolean show) {
        putBoolean("show_ads", show);
    }

    public boolean isShowAdsGuideTip() {
        return getBoolean("show_ads_guide_tip");
    }

    public void setShowAdsGuideTip(boolean show) {
        putBoolean("show_ads_guide_tip", show);
    }

    public boolean isShowGuideTip() {
        return getBoolean("show_guide_tip");
    }

    public void setShowGuideTip(boolean show) {
        putBoolean("show_guide_tip", show);
    }

    /**
     * The donate tip of the app list and the custom DNS list.
     */
    public boolean isShowDonateTip() {
        return getBoolean("show_donate_tip");
    }

    public void setShowDonateTip(boolean show) {
        putBoolean("show_donate_tip", show);
    }

    /**
     * The donate tip card of the DNS screen, which comes back after some opens or days.
     */
    public boolean isShowDonateTip2() {
        return getBoolean("show_donate_tip2");
    }

    public boolean isPurchasedHideAds() {
        return getBoolean("is_purchased_hide_ads");
    }

    public boolean isPurchasedCustomDns() {
        return getBoolean("is_purchased_custom_dns");
    }

    public boolean isPurchasedAutoApplyToNewApps() {
        return getBoolean("is_purchased_auto_apply_to_new_apps");
    }

    /**
     * Set for users who had custom DNS rows before custom DNS became a paid feature; they keep it.
     */
    public boolean isUsedCustomDnsBeforePaid() {
        return getBoolean("is_used_custom_dns_before_paid");
    }

    /**
     * Whether newly installed apps start with the VPN on (else off).
     */
    public boolean isAutoApplyToNewApps() {
        return getBoolean("auto_apply_to_new_apps");
    }

    public void setAutoApplyToNewApps(boolean autoApply) {
        putBoolean("auto_apply_to_new_apps", autoApply);
    }
}
