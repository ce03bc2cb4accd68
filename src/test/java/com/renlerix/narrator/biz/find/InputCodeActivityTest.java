/*
 * Checks the result contract of InputCodeActivity. Enter returns RESULT_OK with the typed code
 * under "result" and gives back the "qr_after_scan_pop" extra the activity was started with.
 * Cancel and back return RESULT_CANCELED with no data, and back finishes the activity.
 */
package com.renlerix.narrator.biz.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renlerix.narrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputCodeActivityTest {

    private static InputCodeActivity open() {
        // The nonzero value 2 differs from the default of 0 used when it is read back, so a
        // dropped extra would fail the check.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InputCodeActivity.class)
                .putExtra("qr_after_scan_pop", 2);
        return Robolectric.buildActivity(InputCodeActivity.class, i).setup().get();
    }

    @Test
    public void enterReturnsTypedCodeAndPopValue() {
        InputCodeActivity a = open();
        ((EditText) a.findViewById(R.id.edit_input_code)).setText("MX-2041");
        a.findViewById(R.id.btn_input_enter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("MX-2041", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("qr_after_scan_pop", 0));
    }

    @Test
    public void cancelAndBackReturnNothing() {
        InputCodeActivity a = open();
        ((EditText) a.findViewById(R.id.edit_input_code)).setText("MX-2041");
        // A code is typed before cancelling, which shows that cancel discards the input instead of
        // returning it.
        a.findViewById(R.id.btn_input_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());

        // A second, fresh activity is used so that back is tested apart from the cancel click.
        InputCodeActivity b = open();
        b.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());
        assertEquals(true, b.isFinishing());
    }
}
