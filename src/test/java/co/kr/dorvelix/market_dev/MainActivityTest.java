/*
 * Drives MainActivity under Robolectric by acting as its page would: each test builds a fresh
 * activity, finds its WebView, and calls the "Android" JavaScript interface or the WebViewClient
 * and WebChromeClient callbacks directly. Results are read back through Robolectric shadows. These
 * are the last JavaScript the activity evaluated, the latest dialog shown, the next activity
 * started for result, and the WebView's parent frame. The keypad tests share one flow: openKeyPad
 * shows the dialog, press clicks its keys, and returnedRow parses the row the keypad sends back to
 * the page.
 */
package co.kr.dorvelix.market_dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import co.kr.dorvelix.market_dev.Dialog.SerimKeyPad;
import co.kr.dorvelix.market_dev.Dialog.SerimKeypadRandomUnitInputPopup;
import webview.WebViewHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The row the page passes to openKeyPad. ReturnFunction names the JavaScript function the
     * answer is called with, which is why returnedRow expects "setRow(". UNIT_VIEW2 is the
     * alternative unit chosen in chosenUnitGoesBackAsUnitView, and the three RANDOM_UNIT_PRICE
     * fields fill the preset price buttons.
     */
    private static final String ROW = "{\"ReturnFunction\":\"setRow\",\"ROW_NUM\":\"1\",\"ITEM_NAME\":\"사과\","
            + "\"UNIT_VIEW\":\"박스\",\"UNIT_VIEW2\":\"kg\",\"UNIT_TITLE\":\"박스\","
            + "\"RANDOM_UNIT_PRICE1\":\"12000\",\"RANDOM_UNIT_PRICE2\":\"11000\",\"RANDOM_UNIT_PRICE3\":\"9000\"}";

    /**
     * These three fields are set again by start() before every test, so no activity or view
     * carries from one test into the next.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the layout and its
        // WebView exist before findViewById.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.web_view);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Calls the interface registered as "Android" as page script would, then idles the main looper
     * so any work the call posted has run. If no new dialog appears, the previously latest dialog
     * comes back (possibly null); textThatIsNotJsonOpensNoKeyPad relies on this.
     */
    private SerimKeyPad openKeyPad(String row) {
        ((MainActivity.KeyPadInterface) shadowOf(webView).getJavascriptInterface("Android")).openKeyPad(row);
        shadowOf(Looper.getMainLooper()).idle();
        return (SerimKeyPad) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the views in the order given, so the id list reads as the sequence of key presses.
     */
    private static void press(Dialog dialog, int... ids) {
        for (int id : ids) dialog.findViewById(id).performClick();
    }

    /**
     * The keypad answers by evaluating "setRow(<json>)". This strips the function name and closing
     * parenthesis and parses what is left, and the assertion message carries the whole script so a
     * failure shows what was sent.
     */
    private JSONObject returnedRow() throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("setRow(") && script.endsWith(")"));
        return new JSONObject(script.substring("setRow(".length(), script.length() - 1));
    }

    @Test
    public void startsOnTheLedgerPage() {
        assertEquals(activity.getString(R.string.start_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void keyPadEntryGoesBackToTheRowsReturnFunction() throws Exception {
        SerimKeyPad keyPad = openKeyPad(ROW);
        assertEquals("사과", ((TextView) keyPad.findViewById(R.id.item_name)).getText().toString());

        // Traced through the assertions below: 3 sets the count, unit_price moves entry to the
        // price, 1 then the man key gives 10000, and won sends the row with total 3 × 10000 =
        // 30000 and closes the keypad.
        press(keyPad, R.id.serim_keypad_number_3, R.id.unit_price, R.id.serim_keypad_number_1,
                R.id.serim_keypad_number_man, R.id.serim_keypad_number_won);

        JSONObject row = returnedRow();
        assertEquals("3", row.getString("ITEM_COUNT"));
        assertEquals("10000", row.getString("UNIT_PRICE"));
        assertEquals("30000", row.getString("TOTAL_PRICE"));
        // ROW_NUM from the input comes back unchanged, so the page can tell which row the answer
        // belongs to.
        assertEquals("1", row.getString("ROW_NUM"));
        assertTrue(!keyPad.isShowing());
    }

    @Test
    public void textThatIsNotJsonOpensNoKeyPad() {
        // before is null when no dialog has been shown yet; assertSame holds only if opening with
        // text that is not JSON creates no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        assertSame(before, openKeyPad("not a row"));
    }

    @Test
    public void chosenUnitGoesBackAsUnitView() throws Exception {
        SerimKeyPad keyPad = openKeyPad(ROW);
        press(keyPad, R.id.serim_keypad_unit_view2);
        assertEquals("kg", ((TextView) keyPad.findViewById(R.id.unit_view_title)).getText().toString());

        // Pressing won with nothing entered still sends the row, now carrying the chosen unit "kg"
        // in place of the original UNIT_VIEW.
        press(keyPad, R.id.serim_keypad_number_won);
        assertEquals("kg", returnedRow().getString("UNIT_VIEW"));
    }

    @Test
    public void presetPriceIsHandedBackAtOnce() throws Exception {
        SerimKeyPad keyPad = openKeyPad(ROW);
        // A preset price sends at once with a count of 1, so the total is 1 × 12000 = 12000.
        press(keyPad, R.id.random_unit_price1);

        JSONObject row = returnedRow();
        assertEquals("1", row.getString("ITEM_COUNT"));
        assertEquals("12000", row.getString("UNIT_PRICE"));
        assertEquals("12000", row.getString("TOTAL_PRICE"));
        assertTrue(!keyPad.isShowing());
    }

    @Test
    public void randomUnitPricesPopupSavesOrLeavesThePrices() {
        SerimKeyPad keyPad = openKeyPad(ROW);
        TextView price1 = (TextView) keyPad.findViewById(R.id.random_unit_price1);

        // A long click opens the popup that edits that preset price; the saved value is shown with
        // a thousands separator.
        price1.performLongClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof SerimKeypadRandomUnitInputPopup);
        ((EditText) popup.findViewById(R.id.random_unit_price1_popup)).setText("15500");
        press(popup, R.id.save_btn);
        assertEquals("15,500", price1.getText().toString());

        // A second edit is cancelled: the popup closes and the previously saved 15,500 stays.
        price1.performLongClick();
        popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.random_unit_price1_popup)).setText("99");
        press(popup, R.id.cancel_btn);
        assertTrue(!popup.isShowing());
        assertEquals("15,500", price1.getText().toString());
    }

    @Test
    public void loadingViewShowsWhileThePageLoads() {
        View loadingView = activity.findViewById(R.id.loading_view);
        ShadowWebView shadow = shadowOf(webView);

        // The client callbacks are called directly; the URL only has to be well formed.
        shadow.getWebViewClient().onPageStarted(webView, "http://localhost:8000/index.html", null);
        assertEquals(View.VISIBLE, loadingView.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, "http://localhost:8000/index.html");
        assertEquals(View.GONE, loadingView.getVisibility());
    }

    @Test
    public void chosenFileGoesToThePageAndACancelledChooserGivesNull() {
        WebViewHost.install();
        // One slot per chooser. received[1] is set to an empty array first so that assertNull
        // proves the callback ran with null rather than never running.
        final Uri[][] received = new Uri[2][];
        ShadowActivity shadowActivity = shadowOf(activity);
        Uri file = Uri.parse("content://files/ledger.pdf");

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, null);
        // The chrome client starts an ACTION_CHOOSER intent for result. receiveResult matches that
        // intent and delivers the result to the activity, whose answer reaches the page's
        // callback.
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An OK result hands its data Uri back to the page as a one-element array.
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] { file }, received[0]);

        received[1] = new Uri[0];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                received[1] = value;
            }
        }, null);
        chooser = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(received[1]);
    }

    @Test
    public void windowOpenAddsAChildWebViewAndWindowCloseRemovesIt() {
        ViewGroup frame = (ViewGroup) webView.getParent();
        int views = frame.getChildCount();
        final WebView[] transported = new WebView[1];
        // This handler plays the part of the WebView side that receives the transport: it records
        // the WebView the activity placed in the message.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                transported[0] = ((WebView.WebViewTransport) message.obj).getWebView();
            }
        };
        // onCreateWindow must put a new WebView into this transport and send the message; idling
        // the main looper then runs handleMessage.
        Message message = handler.obtainMessage(0, webView.new WebViewTransport());

        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message);
        shadowOf(Looper.getMainLooper()).idle();
        WebView child = (WebView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(views + 1, frame.getChildCount());
        assertSame(child, transported[0]);

        // The child closes through its own chrome client. The frame's child count returning to its
        // starting value shows that the window was removed.
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertEquals(views, frame.getChildCount());
    }
}
