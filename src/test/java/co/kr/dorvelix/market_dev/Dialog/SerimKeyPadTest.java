/*
 * Robolectric tests that open the keypad dialog on a row's JSON, click its views by id and read
 * back the shown text or the row handed to done. Clicking a field such as unit_price selects it
 * for the keys that follow, and the total and unit price follow each other through the count.
 */
package co.kr.dorvelix.market_dev.Dialog;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.kr.dorvelix.market_dev.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SerimKeyPadTest {

    private Activity activity;
    private SerimKeyPad keyPad;
    /**
     * Last row handed to done; it survives open() calls within a test, so tests set it to null
     * before checking whether a new dialog finished.
     */
    private SerimKeyPadVO done;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void open(String rowJson) throws Exception {
        keyPad = new SerimKeyPad(activity, new SerimKeyPadVO(rowJson), activity);
        keyPad.setInputKeyPadListener(new SerimKeyPad.inputKeyPadListener() {
            public void done(SerimKeyPadVO vo) {
                done = vo;
            }

            public void cancel(SerimKeyPadVO vo) {
            }
        });
        keyPad.show();
    }

    /**
     * Clicks in the given order, so a field id followed by digits types into that field.
     */
    private void press(int... ids) {
        for (int id : ids) keyPad.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) keyPad.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheRowsValues() throws Exception {
        open("{\"ITEM_NAME\":\"사과\",\"SHOP_COUNT\":\"5\",\"STORE_COUNT\":\"7\","
                + "\"ITEM_COUNT\":\"3\",\"UNIT_PRICE\":\"12000\",\"TOTAL_PRICE\":\"36000\",\"UNIT_VIEW\":\"박스\","
                + "\"UNIT_TITLE\":\"박스\",\"MEMO1\":\"메모\",\"YN_BUY_UNIT_PRICE\":\"Y\",\"BUY_UNIT_PRICE\":\"9000\"}");

        assertEquals("사과", text(R.id.item_name));
        // Shop and store counts share one view, joined as 5 / 7; prices show with thousands
        // separators.
        assertEquals("5 / 7", text(R.id.shop_count_and_store_count));
        assertEquals("3", text(R.id.item_count));
        assertEquals("12,000", text(R.id.unit_price));
        assertEquals("36,000", text(R.id.total_price));
        assertEquals("박스", text(R.id.serim_keypad_unit_view));
        assertEquals("메모", text(R.id.memo1));
        assertEquals("9,000", text(R.id.buy_unit_price));
    }

    @Test
    public void manAndCheonAddToTheDigitsBeforeThem() throws Exception {
        open("{\"ITEM_COUNT\":\"2\"}");
        // Man and cheon add the pending digits times 10,000 or 1,000 to the value, or one unit
        // with none pending: 3 man is 30,000, then 2 cheon 32,000, cheon 33,000, man 43,000.
        press(R.id.unit_price, R.id.serim_keypad_number_3, R.id.serim_keypad_number_man);
        assertEquals("30,000", text(R.id.unit_price));
        press(R.id.serim_keypad_number_2, R.id.serim_keypad_number_cheon);
        assertEquals("32,000", text(R.id.unit_price));
        press(R.id.serim_keypad_number_cheon);
        assertEquals("33,000", text(R.id.unit_price));
        press(R.id.serim_keypad_number_man);
        assertEquals("43,000", text(R.id.unit_price));
        // Total is count × unit price: 2 × 43,000 = 86,000.
        assertEquals("86,000", text(R.id.total_price));

        // Selecting the total starts a new entry, so man gives 10,000 rather than 96,000, and the
        // unit price follows as 10,000 / 2 = 5,000.
        press(R.id.total_price, R.id.serim_keypad_number_man);
        assertEquals("10,000", text(R.id.total_price));
        assertEquals("5,000", text(R.id.unit_price));
    }

    @Test
    public void backRemovesTheLastDigitAndClearEmptiesTheField() throws Exception {
        open("{}");
        press(R.id.serim_keypad_number_1, R.id.serim_keypad_number_2, R.id.serim_keypad_number_3, R.id.serim_keypad_back);
        assertEquals("12", text(R.id.item_count));
        press(R.id.serim_keypad_back, R.id.serim_keypad_back);
        assertEquals("0", text(R.id.item_count));

        // 000 appends three zeros: 7 then 000 is 7,000, and the total is 2 × 7,000.
        press(R.id.serim_keypad_number_2, R.id.unit_price, R.id.serim_keypad_number_7, R.id.serim_keypad_number_000);
        assertEquals("14,000", text(R.id.total_price));
        // Clear on the total also zeroes the unit price derived from it.
        press(R.id.total_price, R.id.serim_keypad_number_clear);
        assertEquals("0", text(R.id.total_price));
        assertEquals("0", text(R.id.unit_price));
    }

    @Test
    public void minusTurnsTheSignAndDotIsForTheCountOnly() throws Exception {
        open("{}");
        press(R.id.serim_keypad_number_3, R.id.serim_keypad_number_minus);
        assertEquals("-3", text(R.id.item_count));
        // A second minus turns the sign back; the second dot is ignored, leaving 3.5.
        press(R.id.serim_keypad_number_minus, R.id.serim_keypad_number_dot, R.id.serim_keypad_number_5,
                R.id.serim_keypad_number_dot);
        assertEquals("3.5", text(R.id.item_count));

        // In a price the dot is ignored, so the total is 3.5 × 2,000 = 7,000.
        press(R.id.unit_price, R.id.serim_keypad_number_2, R.id.serim_keypad_number_dot, R.id.serim_keypad_number_000);
        assertEquals("2,000", text(R.id.unit_price));
        assertEquals("7,000", text(R.id.total_price));
    }

    @Test
    public void aLoneMinusSignIsNotParsedAsANumber() throws Exception {
        String row = "{\"ITEM_COUNT\":\"2\",\"UNIT_PRICE\":\"1000\",\"TOTAL_PRICE\":\"2000\",\"RANDOM_UNIT_PRICE1\":\"1500\"}";
        open(row);
        // A lone minus as the count is taken as 1, and clicking random_unit_price1 calls done with
        // 1500 as the total.
        press(R.id.serim_keypad_number_minus, R.id.random_unit_price1);
        assertEquals("1", done.ITEM_COUNT);
        assertEquals("1500", done.TOTAL_PRICE);

        open(row);
        // After a lone minus the 0 is not appended, and the unit price keeps 1,000.
        press(R.id.total_price, R.id.serim_keypad_number_minus, R.id.serim_keypad_number_0);
        assertEquals("-", text(R.id.total_price));
        assertEquals("1,000", text(R.id.unit_price));

        press(R.id.serim_keypad_number_4, R.id.serim_keypad_back);
        assertEquals("0", text(R.id.total_price));
    }

    @Test
    public void manAfterBackTakesTheDigitsLeft() throws Exception {
        open("{}");
        // Man takes the digits left after back: 12 × 10,000 = 120,000.
        press(R.id.serim_keypad_number_1, R.id.serim_keypad_number_2, R.id.serim_keypad_number_3,
                R.id.serim_keypad_back, R.id.serim_keypad_number_man);
        assertEquals("120,000", text(R.id.item_count));
    }

    @Test
    public void taxFollowsTheTotalWithYnTax() throws Exception {
        open("{\"YN_TAX\":\"Y\",\"ITEM_COUNT\":\"1\"}");
        // With YN_TAX Y, a total of 11,000 shows a tax of 1,000.
        press(R.id.unit_price, R.id.serim_keypad_number_1, R.id.serim_keypad_number_1, R.id.serim_keypad_number_000);
        assertEquals("11,000", text(R.id.total_price));
        assertEquals("1,000", text(R.id.tax_price));
    }

    @Test
    public void wonWithoutUnitPriceTakesTheCountAsThePrice() throws Exception {
        open("{\"YN_RANDOM_UNIT_PRICE\":\"Y\"}");
        // With no unit price entered, won takes the typed 5000 as the price: count 1, unit and
        // total 5000.
        press(R.id.serim_keypad_number_5, R.id.serim_keypad_number_000, R.id.serim_keypad_number_won);
        assertEquals("Y", done.getJsonObjectToString().getString("YN_RANDOM_UNIT_PRICE"));
        assertEquals("1", done.ITEM_COUNT);
        assertEquals("5000", done.UNIT_PRICE);
        assertEquals("5000", done.TOTAL_PRICE);

        done = null;
        open("{}");
        // Pressing gae first keeps 4 as the count, so won finishes with count 4 and unit price 0.
        press(R.id.serim_keypad_number_gae, R.id.serim_keypad_number_4, R.id.serim_keypad_number_won);
        assertEquals("4", done.ITEM_COUNT);
        assertEquals("0", done.UNIT_PRICE);

        done = null;
        open("{}");
        // A unit price of a lone minus keeps won from finishing: done is never called.
        press(R.id.serim_keypad_number_4, R.id.unit_price, R.id.serim_keypad_number_minus, R.id.serim_keypad_number_won);
        assertNull(done);
    }
}
