/*
 * Drives HomeActivity after a full login against the server replacement. It checks that tapping a
 * discount moves the highlight and that the chosen discount reaches the server's transaction log.
 * It then walks the ViewPager forward and back through the four transaction forms, checking each
 * title, each currency label and the hiding of the next and previous buttons at the ends.
 */
package com.garvilio.pass_terminal;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    /**
     * Reads one discount entry's text colour, which is how the test tells the highlighted discount
     * from the others.
     */
    private int textColor(LinearLayout discounts, int index) {
        return ((TextView) discounts.getChildAt(index)).getCurrentTextColor();
    }

    @Test
    public void firstDiscountIsSelectedAndATapSelectsAnother() throws Exception {
        login();
        LinearLayout discounts = home.findViewById(R.id.layoutHomeDiscounts);
        int selected = home.getResources().getColor(R.color.color_app_main);
        assertEquals(selected, textColor(discounts, 0));
        discounts.getChildAt(2).performClick();
        assertEquals(selected, textColor(discounts, 2));
        assertEquals(0xFF666666, textColor(discounts, 0));

        // The selected discount goes with the next transaction
        page(2);
        type(R.id.editTextRecordIdPrice, "3", false);
        type(R.id.editTextRecordId, "user-001", true);
        waitUntil(logged(1));
        // Tapping the third entry sends 3 in the seventh tab-separated column of the first logged
        // line, the column right after the UAC.
        assertEquals("3", server.getLogLines().get(0).split("\t")[6]);
    }

    @Test
    public void prevAndNextPageThroughTheFourFormsWithTitleAndCurrency() throws Exception {
        login();
        ViewPager pager = home.findViewById(R.id.viewPagerHome);
        String[] titles = {"Purchase", "Voucher payment", "Purchase by user ID", "Cancel transaction"};
        // Zero marks the cancel form, which has no currency label to check.
        int[] currencies = {R.id.textViewRecordCurrency, R.id.textViewVoucherCurrency, R.id.textViewRecordIdCurrency, 0};
        for (int position = 0; position < 4; position++) {
            page(position);
            View form = currentForm();
            assertEquals(titles[position], ((TextView) form.findViewById(R.id.textViewHomeTransactionType)).getText().toString());
            if (currencies[position] != 0) {
                assertEquals("EUR", ((TextView) form.findViewById(currencies[position])).getText().toString());
            }
        }
        // On the last page the next button is gone, and one previous click steps back from page 3
        // to page 2.
        assertEquals(View.GONE, home.findViewById(R.id.imageButtonHomeTransactionNext).getVisibility());
        home.findViewById(R.id.imageButtonHomeTransactionPrev).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        page(0);
        assertEquals(View.GONE, home.findViewById(R.id.imageButtonHomeTransactionPrev).getVisibility());
    }
}
