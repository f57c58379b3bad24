/*
 * Holds the views of one dns_list_item row, looked up once when the holder is created so
 * DnsListAdapter can bind each entry without searching the view tree again.
 */
package dns.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.soldavo.android.dnschanger.R;

import androidx.recyclerview.widget.RecyclerView;

public final class DnsViewHolder extends RecyclerView.ViewHolder
{
    public final LinearLayout layout;
    public final TextView nameView;
    public final TextView preferredView;
    public final TextView alternateView;
    /**
     * Made visible only for rows created with view type 0.
     */
    public final View dividerView;

    public DnsViewHolder(final View view) {
        super(view);
        this.layout = view.findViewById(R.id.dns_item_layout);
        this.nameView = view.findViewById(R.id.dns_item_name_tv);
        this.preferredView = view.findViewById(R.id.dns_item_preferred_ip_tv);
        this.alternateView = view.findViewById(R.id.dns_item_alternate_ip_tv);
        this.dividerView = view.findViewById(R.id.dns_item_divider);
    }
}
