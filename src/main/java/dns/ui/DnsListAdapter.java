/*
 * Feeds DNS entries into a RecyclerView, one row per DnsEntry in dnsList, each shown through a
 * DnsViewHolder. The entry that settings mark as selected is looked up once in the constructor,
 * and the row whose id matches it gets its name in the accent colour. Position 0 gets its own view
 * type so the first row can show its divider. Each row click goes to a ClickDispatcher carrying
 * this adapter, code 2 and that row's entry.
 */
package dns.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ClickDispatcher;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import model.DnsEntry;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public final class DnsListAdapter extends RecyclerView.Adapter
{
    public final CustomDnsActivity activity;
    /**
     * Holds DnsEntry objects; it is not final so it can be replaced, and null is counted as an
     * empty list.
     */
    public ArrayList dnsList;
    public final Context context;
    /**
     * Fixed at construction, so a later change of selection is not shown until a new adapter is
     * made.
     */
    public final DnsEntry selectedDns;

    /**
     * Both parameters take the activity; the second is kept as the Context used for inflating rows
     * and reading colours.
     */
    public DnsListAdapter(final CustomDnsActivity activity, final CustomDnsActivity context) {
        this.dnsList = new ArrayList();
        this.activity = activity;
        this.context = context;
        this.selectedDns = activity.appSettings.getSelectedDnsItem(true);
    }

    @Override
    public final int getItemCount() {
        if (this.dnsList != null) {
            return this.dnsList.size();
        }
        return 0;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Type 0 for the first row lets onCreateViewHolder show its divider; every other row is
        // type 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder recyclerViewHolder, final int position) {
        final DnsViewHolder dnsViewHolder = (DnsViewHolder)recyclerViewHolder;
        final TextView nameView = dnsViewHolder.nameView;
        // When position is past the end of the list nothing is bound and the holder keeps its
        // earlier contents.
        if (this.dnsList != null && this.dnsList.size() > position) {
            final DnsEntry dnsEntry = (DnsEntry)this.dnsList.get(position);
            try {
                nameView.setText(dnsEntry.name);
                // Rows are matched to the selection by getId; a null selection leaves every row in
                // the group title colour.
                if (this.selectedDns != null && this.selectedDns.getId().equals(dnsEntry.getId())) {
                    nameView.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
                }
                else {
                    nameView.setTextColor(this.context.getResources().getColor(R.color.group_title_text_color));
                }
            }
            catch (Exception ex) {
                // If setting the text or colour throws, the name is still shown when present and
                // its view hidden when empty.
                if (TextUtils.isEmpty(dnsEntry.name)) {
                    nameView.setVisibility(View.GONE);
                }
                else {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(dnsEntry.name);
                }
            }
            final TextView preferredView = dnsViewHolder.preferredView;
            final TextView alternateView = dnsViewHolder.alternateView;
            final String preferredIp = dnsEntry.preferredIp;
            final String alternateIp = dnsEntry.alternateIp;
            preferredView.setText(preferredIp);
            // Visibility is set in both branches because holders are reused, so a row hidden for
            // one entry must be shown again for the next.
            if (TextUtils.isEmpty(alternateIp)) {
                alternateView.setVisibility(View.GONE);
            }
            else {
                alternateView.setVisibility(View.VISIBLE);
                alternateView.setText(alternateIp);
            }
            // A new dispatcher is attached on every bind so the click carries the entry now in
            // this row, not the one bound before.
            dnsViewHolder.layout.setOnClickListener(new ClickDispatcher(this, 2, dnsEntry));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        final DnsViewHolder dnsViewHolder = new DnsViewHolder(LayoutInflater.from(this.context).inflate(R.layout.dns_list_item, viewGroup, false));
        final View dividerView = dnsViewHolder.dividerView;
        // Only the first item shows the divider
        if (viewType == 0) {
            dividerView.setVisibility(View.VISIBLE);
        }
        else {
            dividerView.setVisibility(View.GONE);
        }
        return dnsViewHolder;
    }
}
