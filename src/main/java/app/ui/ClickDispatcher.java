/*
 * Acts as one click listener for three owners, chosen by kind, with host and target cast to match.
 * Kind 0 dismisses the guide tip in DnsActivity. Kind 1 toggles an app row's switch. Every other
 * kind opens the DNS dialog for an entry.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import app.data.SettingsRepository;
import app.data.UiUtils;
import dev.soldavo.android.dnschanger.DnsActivity;
import dns.ui.DnsListAdapter;
import model.DnsEntry;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final Object host;
   public final Object target;

   public ClickDispatcher(Object host, int kind, Object target) {
      this.kind = kind;
      this.host = host;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      Object target = this.target;
      Object host = this.host;
      switch (kind) {
         case 0:
            DnsActivity dnsActivity = (DnsActivity)host;

            SettingsRepository settings = dnsActivity.settings;
            // The tip is stored as the string "false" and its view, passed in as target, is
            // hidden.
            settings.putValue("show_guide_tip", Boolean.toString(false));
            ((View)target).setVisibility(View.GONE);
            boolean scroll;
            // Scrolls the DnsActivity scroll view to the top only when the second donate tip is
            // not being shown.
            if (!dnsActivity.settings.isShowDonateTip2()) {
               scroll = true;
            } else {
               scroll = false;
            }

            if (scroll) {
               UiUtils.scrollViewTo(dnsActivity.scrollView, false, 0L);
            }
            break;
         case 1:
            // Clicks on a row do nothing while the app list view is disabled.
            if (((AppListAdapter)host).activity.appsListView.isEnabled()) {
               CompoundButton appSwitch = ((AppViewHolder)target).appSwitch;
               appSwitch.setChecked(!appSwitch.isChecked());
            }
            break;
         default:
            // Reached for every kind other than 0 and 1; host must be a DnsListAdapter and target
            // the DnsEntry to show.
            DnsListAdapter adapter = (DnsListAdapter)host;
            DnsEntry dnsEntry = (DnsEntry)target;
            adapter.activity.showDnsDialog(dnsEntry);
      }
   }
}
