/*
 * Checks that an AmountWatcher attached to the field it watches regroups the digits with thousands
 * separators whenever the text changes, both through setText and through append.
 */
package app.banking.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The amount fields (banking request, mileage) show what is typed with thousands separators.
@RunWith(RobolectricTestRunner.class)
public class AmountWatcherTest {
    private EditText watchedField() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new AmountWatcher(3, field));
        return field;
    }

    @Test
    public void typedAmountGetsSeparators() {
        EditText field = watchedField();
        field.setText("1234567");
        assertEquals("1,234,567", field.getText().toString());
        // The text is "1,234,5678" before the watcher runs; the expected "12,345,678" shows that
        // the old separators are dropped and all the digits regrouped.
        field.append("8");
        assertEquals("12,345,678", field.getText().toString());
    }

    @Test
    public void emptyAndSmallAmountsStayAsTheyAre() {
        EditText field = watchedField();
        // A lone digit and empty text have nothing to group and come back unchanged.
        field.setText("0");
        assertEquals("0", field.getText().toString());
        field.setText("");
        assertEquals("", field.getText().toString());
    }
}
