package co.kr.dorvelix.market_dev.Dialog;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.kr.dorvelix.market_dev.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SerimKeyPadTest {

    @Test
    public void opensWithTheRowsValues() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SerimKeyPadVO vo = new SerimKeyPadVO("{\"ITEM_NAME\":\"사과\",\"SHOP_COUNT\":\"5\",\"STORE_COUNT\":\"7\","
                + "\"ITEM_COUNT\":\"3\",\"UNIT_PRICE\":\"12000\",\"TOTAL_PRICE\":\"36000\",\"UNIT_VIEW\":\"박스\","
                + "\"UNIT_TITLE\":\"박스\",\"MEMO1\":\"메모\",\"YN_BUY_UNIT_PRICE\":\"Y\",\"BUY_UNIT_PRICE\":\"9000\"}");

        SerimKeyPad keyPad = new SerimKeyPad(activity, vo, activity);
        keyPad.show();

        assertEquals("사과", text(keyPad, R.id.item_name));
        assertEquals("5 / 7", text(keyPad, R.id.shop_count_and_store_count));
        assertEquals("3", text(keyPad, R.id.item_count));
        assertEquals("12,000", text(keyPad, R.id.unit_price));
        assertEquals("36,000", text(keyPad, R.id.total_price));
        assertEquals("박스", text(keyPad, R.id.serim_keypad_unit_view));
        assertEquals("메모", text(keyPad, R.id.memo1));
        assertEquals("9,000", text(keyPad, R.id.buy_unit_price));
    }

    private static String text(SerimKeyPad keyPad, int id) {
        return ((TextView) keyPad.findViewById(id)).getText().toString();
    }
}
