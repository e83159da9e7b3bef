package app.banking.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.format.ValueFormatter;
import app.ui.AppContext;

/**
 * The app's amount-field watcher: keeps the typed amount shown with thousands separators, e.g.
 * "1234567" becomes "1,234,567" (readers strip them again with AppContext.digitsOnly).
 * Kind 2 watches the amount field of the BankingRequestFragment given as owner (deposit); kind 3
 * watches the EditText given as owner (withdrawal amount, mileage fields).
 */
public final class AmountWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public AmountWatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Kind 2 casts owner to BankingRequestFragment and every other kind to EditText; a wrong
        // owner type throws ClassCastException.
        EditText field = kind == 2 ? ((BankingRequestFragment) owner).amountInput : (EditText) owner;
        String text = s.toString();
        // e.g. "1,234" gives "1234".
        String digits = AppContext.digitsOnly(text);
        String formatted;
        try {
            // No digits at all gives "", so a field holding only non-digits is cleared.
            formatted = digits.length() == 0 ? "" : ValueFormatter.formatLong(Long.parseLong(digits));
        } catch (NumberFormatException e) {
            // More digits than a long holds: left as typed.
            return;
        }
        if (!formatted.equals(text)) {
            // Detached while rewriting, so the rewrite doesn't come back here.
            field.removeTextChangedListener(this);
            field.setText(formatted);
            // The caret goes to the end, since setText would otherwise leave it at the start.
            field.setSelection(formatted.length());
            field.addTextChangedListener(this);
        }
    }
}
