/*
 * Handles the save button of the DNS dialog by reading the three text fields into a new DnsEntry
 * and then adding it or updating an existing row. With original null the entry is inserted through
 * DnsRepository.add; otherwise the row matching original's name and IPs is rewritten through the
 * ContentResolver. Both paths refuse to save when the same name and IP triple is already stored.
 * After a successful save the activity reloads its list through searchDnsList, and if the edited
 * entry was the selected one, the stored selection follows it and the activity finishes with a
 * result.
 */
package dns.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import app.data.ProviderUris;
import app.ui.PopupToast;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import model.DnsEntry;

public final class DnsSaveListener implements DialogInterface.OnClickListener
{
    public final CustomDnsActivity activity;
    public final EditText nameField;
    public final EditText preferredField;
    public final EditText alternateField;
    /**
     * The entry being edited, or null when the dialog adds a new one.
     */
    public final DnsEntry original;

    public DnsSaveListener(final CustomDnsActivity activity, final EditText nameField, final EditText preferredField, final EditText alternateField, final DnsEntry original) {
        this.activity = activity;
        this.nameField = nameField;
        this.preferredField = preferredField;
        this.alternateField = alternateField;
        this.original = original;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final String name = this.nameField.getText().toString();
        final String preferredIp = this.preferredField.getText().toString();
        final String alternateIp = this.alternateField.getText().toString();
        final DnsEntry dnsEntry = new DnsEntry(name, preferredIp, alternateIp);
        boolean saved;
        if (this.original != null) {
            // Saving an edit to a triple that already exists, including saving with no change at
            // all, counts as not saved and shows no message.
            if (!this.activity.dnsRepository.contains(dnsEntry)) {
                final DnsRepository repository = this.activity.dnsRepository;
                final DnsEntry original = this.original;
                final long currentTimeMillis = System.currentTimeMillis();
                final ContentValues contentValues = new ContentValues();
                if (name != null) {
                    contentValues.put("name", name);
                }
                if (preferredIp != null) {
                    contentValues.put("preferred_ip", preferredIp);
                }
                if (alternateIp != null) {
                    contentValues.put("alternate_ip", alternateIp);
                }
                // A fresh last_edit_time moves the edited entry to the top of getDnsList's
                // ordering.
                if (currentTimeMillis >= 0L) {
                    contentValues.put("last_edit_time", Long.valueOf(currentTimeMillis));
                }
                // The WHERE arguments come from original, so the row is found by its old values
                // before they are replaced.
                final String[] whereifClause = { original.name, original.preferredIp, original.alternateIp };
                int update = 0;
                try {
                    update = repository.context.getContentResolver().update(ProviderUris.CUSTOM_DNS_URI, contentValues, "name=? and preferred_ip=? and alternate_ip=?", whereifClause);
                }
                catch (IllegalArgumentException ex) {}
                saved = update > 0;
            }
            else {
                saved = false;
            }
        }
        else if (!this.activity.dnsRepository.contains(dnsEntry)) {
            // The new entry gets the current time so it sorts first in getDnsList.
            dnsEntry.lastEditTime = System.currentTimeMillis();
            saved = this.activity.dnsRepository.add(dnsEntry);
        }
        else {
            // Only the add path tells the user that the entry is a duplicate.
            final Context context = this.activity.context;
            PopupToast.ofText(Toast.LENGTH_SHORT, context, context.getString(R.string.this_dns_already_added)).show();
            saved = false;
        }
        if (saved) {
            if (this.original != null) {
                final String selectedDnsId = this.activity.appSettings.getSelectedDnsId();
                // The selection is stored as an id, so when the selected entry is edited the
                // stored id is moved to the edited entry's id.
                if (selectedDnsId != null && selectedDnsId.equals(this.original.getId())) {
                    this.activity.appSettings.setSelectedDnsId(dnsEntry.getId());
                    dialogInterface.dismiss();
                    final Activity activity = this.activity;
                    final Intent intent = new Intent();
                    // Tells the activity that started this screen that the selected DNS changed,
                    // using change type 1.
                    intent.putExtra("selected_dns_change_type", 1);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
            // Reloading keeps an open search's query; with search hidden, null loads every entry.
            if (this.activity.searchViewVisible) {
                this.activity.searchDnsList(this.activity.searchView.getQuery().toString(), false);
            }
            else {
                this.activity.searchDnsList(null, false);
            }
        }
    }
}
