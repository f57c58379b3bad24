/*
 * Caches the child views of one app row for a RecyclerView. Each view is looked up by id once, in
 * the constructor, so binding code can reuse the fields; findViewById gives null for any id absent
 * from the inflated layout.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.dnschanger.R;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout layout;
    public final View divider;
    public final ImageView icon;
    public final TextView name;
    public final TextView note;
    public final CheckBox appSwitch;

    /**
     * itemView must be the inflated row layout. These lookups run once per holder, not on each
     * bind.
     */
    public AppViewHolder(View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.app_item_layout);
        divider = itemView.findViewById(R.id.app_item_top_divider);
        icon = itemView.findViewById(R.id.app_icon_iv);
        name = itemView.findViewById(R.id.app_name_tv);
        note = itemView.findViewById(R.id.app_note_tv);
        appSwitch = itemView.findViewById(R.id.app_switch);
    }
}
