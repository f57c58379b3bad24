/*
 * Checks an IP text field as the user types and enables the dialog's save button only when both
 * fields hold acceptable values. Mode 0 treats inputField as required: it must be a valid IPv4
 * address, and relatedField must be empty or valid. Any other mode treats inputField as optional
 * and relatedField as required. inputField is set activated while its own text is invalid, and the
 * dot handling in onTextChanged rewrites the text with the cursor after a typed trailing dot.
 */
package dns.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import app.data.VpnUtils;

public final class IpTextWatcher implements TextWatcher
{
    public final int mode;
    public final EditText inputField;
    public final EditText relatedField;
    public final Button saveButton;

    public IpTextWatcher(final EditText inputField, final EditText relatedField, final Button saveButton, final int mode) {
        this.mode = mode;
        this.inputField = inputField;
        this.relatedField = relatedField;
        this.saveButton = saveButton;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        switch (mode) {
            case 0:
                if (VpnUtils.isValidIpv4Address(editable.toString())) {
                    this.inputField.setActivated(false);
                    final String related = this.relatedField.getText().toString();
                    if (TextUtils.isEmpty(related) || VpnUtils.isValidIpv4Address(related)) {
                        this.saveButton.setEnabled(true);
                        return;
                    }
                }
                else {
                    this.inputField.setActivated(true);
                }
                this.saveButton.setEnabled(false);
                return;
            default:
                final String text = editable.toString();
                // An empty optional field is not marked as invalid, but saving still waits for a
                // valid value in the required field.
                if (!TextUtils.isEmpty(text) && !VpnUtils.isValidIpv4Address(text)) {
                    this.inputField.setActivated(true);
                }
                else {
                    this.inputField.setActivated(false);
                    if (VpnUtils.isValidIpv4Address(this.relatedField.getText().toString())) {
                        this.saveButton.setEnabled(true);
                        return;
                    }
                }
                this.saveButton.setEnabled(false);
                return;
        }
    }

    private void onIgnoredTextChange(final int n, final int n2, final int n3, final CharSequence charSequence) {
    }

    private void onIgnoredTextChangeAlt(final int n, final int n2, final int n3, final CharSequence sequence) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        switch (mode) {
            case 0:
                // Matches one character typed at the end that leaves a trailing dot, as typing a
                // dot after 8.8 gives start 3, before 0 and count 1. The text is set again and the
                // cursor placed after the dot; that setText replaces the whole text, so the
                // re-entrant call fails this check and cannot loop.
                if (charSequence != null && charSequence.toString().endsWith(".") && start == charSequence.length() -1 && before == 0 && count == 1) {
                    this.inputField.setText(charSequence.toString());
                    this.inputField.setSelection(start + 1);
                    return;
                }
                break;
            default:
                // Same dot handling as mode 0.
                if (charSequence != null && charSequence.toString().endsWith(".") && start == charSequence.length() - 1 && before == 0 && count == 1) {
                    this.inputField.setText(charSequence.toString());
                    this.inputField.setSelection(start + 1);
                    return;
                }
                break;
        }
    }
}
