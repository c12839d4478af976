/*
 * Implements a dialog keypad that edits a quantity, a unit price and a total price held in a
 * SerimKeyPadVO, then hands the edited object back through inputKeyPadListener.done. onCreate
 * inflates the layout, and init wires every key and field to onClick, fills the fields from the
 * object and selects a starting field. Digit, unit and editing keys then flow through
 * selectNumber, which edits the selected field's text and token list and recomputes the other
 * fields so that total stays count times unit price. Commit paths (the won key and the preset
 * price fields) call dataSet to copy the displayed values, without commas, back into the object
 * before calling the listener and dismissing. A global layout listener on the host activity's
 * content view lifts the keypad panel while the system soft keyboard covers the window, and
 * dismiss removes it again.
 */
package co.kr.dorvelix.market_dev.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.dorvelix.market_dev.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Handles both clicks and long clicks itself: every key and field registered in init routes to
 * onClick, and the four preset price fields also route long presses to onLongClick.
 */
public class SerimKeyPad extends Dialog implements  View.OnClickListener, View.OnLongClickListener{


    /**
     * Views assigned in init. ITEM_COUNT, UNIT_PRICE and TOTAL_PRICE are the three editable
     * fields. The rest show preset prices, trade days, unit labels and memos, whose text dataSet
     * copies back into the data object.
     */
    private TextView ITEM_NAME, SHOP_COUNT_AND_STORE_COUNT,ITEM_COUNT
            , UNIT_PRICE, TAX_PRICE, TOTAL_PRICE
            , RANDOM_UNIT_PRICE1, RANDOM_UNIT_PRICE2, RANDOM_UNIT_PRICE3, BUY_UNIT_PRICE
            , TRADE_DAY1, TRADE_DAY2, TRADE_DAY3
            , CUSTOM_PRICE_1, CUSTOM_PRICE_2, CUSTOM_PRICE_3
            , UNIT_VIEW, UNIT_VIEW2, UNIT_VIEW3,UNIT_VIEW4, UNIT_TITLE, MEMO1, MEMO2
            ;

    /**
     * The field that digit, unit, clear, back and minus keys act on. Only selectInputView sets it,
     * and it stays null until initFocus runs, so with a null data object the number keys do
     * nothing but vibrate.
     */
    private TextView thisSelectView;

    /**
     * Id passed to the previous selectInputView call. When the next id matches, that field keeps
     * its token list; otherwise the newly selected field starts an empty list.
     */
    private int beforeID = 0;
    /**
     * Per-field history of keys typed since the field was last newly selected. Entries are digit
     * strings, "0", "00", "000", the unit tokens "만" and "천", or after BACK a single token holding
     * the whole current number. The unit arithmetic in selectNumber reads these to find the digits
     * typed after the last unit token.
     */
    private ArrayList<String> INPUT_LIST_ITEM_COUNT = new ArrayList<>();
    private ArrayList<String> INPUT_LIST_UNIT_PRICE = new ArrayList<>();
    private ArrayList<String> INPUT_LIST_TOTAL_PRICE = new ArrayList<>();


    /**
     * Set by the gae key and by each unit label button. Only the won key reads it, to decide
     * whether a count entered with a zero price is kept as a count or moved into the price fields.
     * Nothing in this class sets it back to false.
     */
    private boolean isIncludeGae = false;


    /**
     * Object being edited. The long-press popup's save replaces it wholesale, and dataSet writes
     * into it before every listener.done call.
     */
    private SerimKeyPadVO data;
    private LinearLayout serim_keypad_layout;
    private inputKeyPadListener listener;
    private Activity activity;
    /**
     * Activity content view that the layout listener is attached to, kept so dismiss can
     * unregister the listener from the same view.
     */
    private View mRootView;
    /**
     * Any touch on the scrolling background dismisses the dialog. Returning false lets the touch
     * continue to the scroll view.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            dismiss();
            return false;
        }
    };
    /**
     * True when none of the three fields read exactly "0" at the last selection of one of them.
     * The minus key uses it to start a fresh negative entry instead of toggling the sign. Typing
     * does not refresh it; only selectInputView does.
     */
    private boolean isFieldFillAll = false;

    /**
     * Applies the serimKeypad theme. The activity is kept for its content view and resources,
     * which the keyboard-offset logic measures.
     */
    public SerimKeyPad(Context context, SerimKeyPadVO data, Activity activity) {
        super(context, R.style.serimKeypad);
        this.data = data;
        this.activity = activity;
    }

    /**
     * Must run after setContentView, because every lookup here resolves against the inflated
     * keypad_layout. Registers this dialog as the click handler, fills the fields from data, then
     * starts the keyboard-offset listener.
     */
    private void init(){
        serim_keypad_layout = findViewById(R.id.serim_keypad_layout);
        // The panel gets its own click handler, which does nothing, while clicks on the background
        // view dismiss the dialog.
        serim_keypad_layout.setOnClickListener(this);

        findViewById(R.id.serim_keypad_background).setOnClickListener(this);
        findViewById(R.id.serim_keypad_background_scroll).setOnTouchListener(scrollTouchListener);

        // All digit, unit, clear, back, total and commit keys share onClick, which dispatches on
        // the view id.
        findViewById(R.id.serim_keypad_number_1).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_2).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_3).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_4).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_5).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_6).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_7).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_8).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_9).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_0).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_00).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_000).setOnClickListener(this);

        findViewById(R.id.serim_keypad_number_gae).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_man).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_cheon).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_won).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_dot).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_minus).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_clear).setOnClickListener(this);
        findViewById(R.id.serim_keypad_back).setOnClickListener(this);
        findViewById(R.id.serim_keypad_number_total).setOnClickListener(this);


        // The item name, counts and trade days are display only and get no click handler.
        ITEM_NAME = findViewById(R.id.item_name);
        SHOP_COUNT_AND_STORE_COUNT = findViewById(R.id.shop_count_and_store_count);

        ITEM_COUNT = findViewById(R.id.item_count);
        ITEM_COUNT.setOnClickListener(this);
        UNIT_PRICE = findViewById(R.id.unit_price);
        UNIT_PRICE.setOnClickListener(this);
        TAX_PRICE = findViewById(R.id.tax_price);
        TAX_PRICE.setOnClickListener(this);
        TOTAL_PRICE = findViewById(R.id.total_price);
        TOTAL_PRICE.setOnClickListener(this);


        // Preset price fields take clicks, which apply the price and commit, and long presses,
        // which open the editor popup. The custom prices below take clicks only.
        RANDOM_UNIT_PRICE1 = findViewById(R.id.random_unit_price1);
        RANDOM_UNIT_PRICE1.setOnClickListener(this);
        RANDOM_UNIT_PRICE1.setOnLongClickListener(this);
        RANDOM_UNIT_PRICE2 = findViewById(R.id.random_unit_price2);
        RANDOM_UNIT_PRICE2.setOnClickListener(this);
        RANDOM_UNIT_PRICE2.setOnLongClickListener(this);
        RANDOM_UNIT_PRICE3 = findViewById(R.id.random_unit_price3);
        RANDOM_UNIT_PRICE3.setOnClickListener(this);
        RANDOM_UNIT_PRICE3.setOnLongClickListener(this);
        BUY_UNIT_PRICE = findViewById(R.id.buy_unit_price);
        BUY_UNIT_PRICE.setOnClickListener(this);
        BUY_UNIT_PRICE.setOnLongClickListener(this);

        TRADE_DAY1 = findViewById(R.id.trade_day1);
        TRADE_DAY2 = findViewById(R.id.trade_day2);
        TRADE_DAY3 = findViewById(R.id.trade_day3);

        CUSTOM_PRICE_1 = findViewById(R.id.custom_price_1);
        CUSTOM_PRICE_1.setOnClickListener(this);
        CUSTOM_PRICE_2 = findViewById(R.id.custom_price_2);
        CUSTOM_PRICE_2.setOnClickListener(this);
        CUSTOM_PRICE_3 = findViewById(R.id.custom_price_3);
        CUSTOM_PRICE_3.setOnClickListener(this);

        // The four unit buttons set UNIT_TITLE and select the unit price field when clicked.
        UNIT_VIEW = findViewById(R.id.serim_keypad_unit_view);
        UNIT_VIEW.setOnClickListener(this);
        UNIT_VIEW2 = findViewById(R.id.serim_keypad_unit_view2);
        UNIT_VIEW2.setOnClickListener(this);
        UNIT_VIEW3 = findViewById(R.id.serim_keypad_unit_view3);
        UNIT_VIEW3.setOnClickListener(this);
        UNIT_VIEW4 = findViewById(R.id.serim_keypad_unit_view4);
        UNIT_VIEW4.setOnClickListener(this);

        UNIT_TITLE = findViewById(R.id.unit_view_title);

        MEMO1 = findViewById(R.id.memo1);
        MEMO1.setOnClickListener(this);
        MEMO2 = findViewById(R.id.memo2);
        MEMO2.setOnClickListener(this);





        // Click sounds are off for these keys; playVib still gives vibration feedback when they
        // are pressed.
        findViewById(R.id.serim_keypad_number_won).setSoundEffectsEnabled(false);
        findViewById(R.id.random_unit_price1).setSoundEffectsEnabled(false);
        findViewById(R.id.random_unit_price2).setSoundEffectsEnabled(false);
        findViewById(R.id.random_unit_price3).setSoundEffectsEnabled(false);
        findViewById(R.id.custom_price_1).setSoundEffectsEnabled(false);
        findViewById(R.id.custom_price_2).setSoundEffectsEnabled(false);
        findViewById(R.id.custom_price_3).setSoundEffectsEnabled(false);

        // Registered before initDataSet, so filling TOTAL_PRICE from data already triggers the tax
        // recomputation. When YN_TAX is on, this overwrites the TAX_PRICE value that initDataSet
        // set just before the total.
        TOTAL_PRICE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (data != null) {
                    if (data.isYN_TAX()) {
                        try{
                            // Treats the total as tax-inclusive at 10 percent: supply is total
                            // divided by 1.1, rounded up, and tax is the remainder. For a total of
                            // 10,000 the quotient is about 9,090.909, so supply becomes 9,091 and
                            // tax 909, shown as "909". 1.1f is a float widened to double, slightly
                            // above 1.1.
                            double supplyPrice = Math.ceil(Double.parseDouble(TOTAL_PRICE.getText().toString().replace(",", "")) / 1.1f);
                            double totalPrice = Double.parseDouble(TOTAL_PRICE.getText().toString().replace(",", ""));

                            double taxPrice =  totalPrice - supplyPrice;
                            TAX_PRICE.setText(inputTextAddComma(String.valueOf(taxPrice)));
                        }catch (Exception e){ }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // initDataSet ends in initFocus, which needs the field views assigned above, so this call
        // has to come after them.
        initDataSet();



        // Attaches the layout listener to the activity content view; dismiss removes it.
        softKeyPadLayoutUpdate();

    }

    /**
     * Copies the data object into the views, formatting numeric fields with inputTextAddComma: a
     * null value shows as "" and an empty one as "0". When data is null it does nothing at all,
     * including the initial selection.
     */
    private void initDataSet() {
        if(data != null) {
            ITEM_NAME.setText(data.ITEM_NAME);
            // Shows both counts in one label separated by " / ".
            SHOP_COUNT_AND_STORE_COUNT.setText(data.SHOP_COUNT + " / " + data.STORE_COUNT);
            ITEM_COUNT.setText(inputTextAddComma(data.ITEM_COUNT));
            UNIT_PRICE.setText(inputTextAddComma(data.UNIT_PRICE));
            TAX_PRICE.setText(inputTextAddComma(data.TAX_PRICE));
            TOTAL_PRICE.setText(inputTextAddComma(data.TOTAL_PRICE));

            RANDOM_UNIT_PRICE1.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE1));
            RANDOM_UNIT_PRICE2.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE2));
            RANDOM_UNIT_PRICE3.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE3));

            TRADE_DAY1.setText(data.TRADE_DAY1);
            TRADE_DAY2.setText(data.TRADE_DAY2);
            TRADE_DAY3.setText(data.TRADE_DAY3);

            CUSTOM_PRICE_1.setText(inputTextAddComma(data.CUSTOM_PRICE_1));
            CUSTOM_PRICE_2.setText(inputTextAddComma(data.CUSTOM_PRICE_2));
            CUSTOM_PRICE_3.setText(inputTextAddComma(data.CUSTOM_PRICE_3));

            // The four unit button labels come straight from data. UNIT_TITLE shows the currently
            // chosen label, which dataSet later returns as UNIT_VIEW.
            UNIT_VIEW.setText(data.UNIT_VIEW);
            UNIT_VIEW2.setText(data.UNIT_VIEW2);
            UNIT_VIEW3.setText(data.UNIT_VIEW3);
            UNIT_VIEW4.setText(data.UNIT_VIEW4);
            UNIT_TITLE.setText(data.UNIT_TITLE);
            MEMO1.setText(data.MEMO1);
            MEMO2.setText(data.MEMO2);

            // When YN_BUY_UNIT_PRICE is "Y", the buy price row replaces the third preset price
            // row. Any other value, null included, hides the buy row and shows the third preset.
            if("Y".equals(data.YN_BUY_UNIT_PRICE)){
                findViewById(R.id.buy_unit_price_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.random_unit_price3_layout).setVisibility(View.GONE);

                BUY_UNIT_PRICE.setText(inputTextAddComma(data.BUY_UNIT_PRICE));
            }else{
                findViewById(R.id.buy_unit_price_layout).setVisibility(View.GONE);
                findViewById(R.id.random_unit_price3_layout).setVisibility(View.VISIBLE);

                RANDOM_UNIT_PRICE3.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE3));
            }

            initFocus();

        }
    }

    /**
     * Selects the field named by data.FOCUS, "ITEM_COUNT" or "UNIT_PRICE". Any other value,
     * including null, falls back to the count field.
     */
    private void initFocus() {
        if(data != null && "ITEM_COUNT".equals(data.FOCUS)){
            selectInputView(ITEM_COUNT.getId());
        }else if(data != null && "UNIT_PRICE".equals(data.FOCUS)) {
            selectInputView(UNIT_PRICE.getId());
        }else {
            selectInputView(ITEM_COUNT.getId());
        }
    }

    /**
     * Dialog calls this on first show. setContentView has to precede init, whose lookups resolve
     * against this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad_layout);

        init();
    }

    /**
     * Makes the given id the active field, highlights it and tidies all three fields. Passing 0,
     * as the won key does, matches none of the three ids: every highlight is removed, and lone
     * minus signs are still turned into "0" before data is copied.
     */
    private void selectInputView(int selectID) {


        thisSelectView = findViewById(selectID);

        // Reselecting the same field keeps its tokens, so a unit sequence can continue. Switching
        // fields clears the new field's list, which makes the next key typed replace its value
        // (see selectNumber).
        if(beforeID != selectID) {
            if (thisSelectView == ITEM_COUNT) {
                INPUT_LIST_ITEM_COUNT.clear();
            } else if (thisSelectView == UNIT_PRICE) {
                INPUT_LIST_UNIT_PRICE.clear();
            } else if (thisSelectView == TOTAL_PRICE) {
                INPUT_LIST_TOTAL_PRICE.clear();
            }
        }

        beforeID = selectID;


        // All three fields get the plain edge first, so at most one stays highlighted.
        ITEM_COUNT.setBackgroundResource(R.drawable.tv_edge);
        UNIT_PRICE.setBackgroundResource(R.drawable.tv_edge);
        TOTAL_PRICE.setBackgroundResource(R.drawable.tv_edge);
        if((selectID == ITEM_COUNT.getId() ||
                selectID == UNIT_PRICE.getId() ||
                selectID == TOTAL_PRICE.getId()) && selectID != 0) {
            thisSelectView.setBackgroundResource(R.drawable.tv_edge_select);
        }

        // A field left holding only "-" turns back into "0" whenever selectInputView runs, so a
        // bare sign never reaches dataSet on the won path.
        if("-".equals(ITEM_COUNT.getText().toString()) && (ITEM_COUNT.getText().toString().length() == 1)){
            ITEM_COUNT.setText("0");
        }

        if("-".equals(UNIT_PRICE.getText().toString()) && (UNIT_PRICE.getText().toString().length() == 1)){
            UNIT_PRICE.setText("0");
        }

        if("-".equals(TOTAL_PRICE.getText().toString()) && (TOTAL_PRICE.getText().toString().length() == 1)){
            TOTAL_PRICE.setText("0");
        }

        // Refreshes isFieldFillAll only when one of the three fields is selected. For example,
        // with count 2, unit 0 and total 0 it becomes false.
        if(selectID == ITEM_COUNT.getId() || selectID == UNIT_PRICE.getId() || selectID == TOTAL_PRICE.getId()) {

            if("0".equals(ITEM_COUNT.getText().toString())
                    || "0".equals(UNIT_PRICE.getText().toString())
                    || "0".equals(TOTAL_PRICE.getText().toString())
                    ) {
                isFieldFillAll = false;
            }else{
                isFieldFillAll = true;
            }

            Log.e("RA","isFieldFillAll : "+isFieldFillAll);
        }
    }

    /**
     * Formats a numeric string with thousands separators and at most three decimals. Commas are
     * stripped first, so display text can be fed back in. Null gives "", and empty or "NaN" give
     * "0". For example, "1,2345" gives "12,345", "50000.0" gives "50,000" and "1234.5678" gives
     * "1,234.568". A lone "-" makes parseDouble throw NumberFormatException to the caller.
     */
    private String inputTextAddComma(String str){
        Log.e("RA"," inputText : "+str);

        if(str != null){
            if(str.length() == 0){
                return "0";
            }else if("NaN".equals(str)){
                return "0";
            }else {
                str = str.replace(",","");
                if(".".equals(Character.valueOf(str.charAt(0)))){
                    str =  "0"+str;
                }

                // DecimalFormat rounds half-even by default when trimming to three decimals.
                DecimalFormat formatter = new DecimalFormat("###,###.###");
                double result = Double.parseDouble(str);
                Log.e("RA"," result : "+formatter.format(result));
                return formatter.format(result);
            }
        }else{
            return "";
        }
    }

    /**
     * Same rules as inputTextAddComma, but the pattern keeps no decimals, so the value is rounded
     * to a whole number: 3333.33 gives "3,333", and with half-even rounding 2.5 gives "2".
     * selectNumber uses it when a division derives the unit price or count.
     */
    private String inputTextAddCommaAndDotDelete(String str){
        if(str != null){
            if(str.length() == 0){
                return "0";
            }else if("NaN".equals(str)){
                return "0";
            }else {
                str = str.replace(",","");
                if(".".equals(Character.valueOf(str.charAt(0)))){
                    str =  "0"+str;
                }

                DecimalFormat formatter = new DecimalFormat("###,###");
                double result = Double.parseDouble(str);
                return formatter.format(result);
            }
        }else{
            return "";
        }
    }

    /**
     * For the keypad keys, the three fields, the preset prices and the unit buttons, posts a
     * request to hide the system soft keyboard from the dialog's focused window 100 ms later.
     * Other ids, such as the background or the memo fields, fall to default and do nothing. Every
     * failure, including no focused view, is swallowed.
     */
    private void softKeyPadHide(final int id){
        switch (id) {
            case R.id.serim_keypad_number_minus:
            case R.id.serim_keypad_number_clear:
            case R.id.serim_keypad_number_total:
            case R.id.serim_keypad_number_dot:
            case R.id.serim_keypad_number_won:

            case R.id.serim_keypad_number_0:
            case R.id.serim_keypad_number_00:
            case R.id.serim_keypad_number_000:
            case R.id.serim_keypad_number_1:
            case R.id.serim_keypad_number_2:
            case R.id.serim_keypad_number_3:
            case R.id.serim_keypad_number_4:
            case R.id.serim_keypad_number_5:
            case R.id.serim_keypad_number_6:
            case R.id.serim_keypad_number_7:
            case R.id.serim_keypad_number_8:
            case R.id.serim_keypad_number_9:
            case R.id.serim_keypad_number_cheon:
            case R.id.serim_keypad_number_man:
            case R.id.serim_keypad_number_gae:

            case R.id.item_count:
            case R.id.unit_price:
            case R.id.total_price:

            case R.id.random_unit_price1:
            case R.id.random_unit_price2:
            case R.id.random_unit_price3:
            case R.id.buy_unit_price:

            case R.id.custom_price_1:
            case R.id.custom_price_2:
            case R.id.custom_price_3:
            case R.id.serim_keypad_back:

            case R.id.serim_keypad_unit_view:
            case R.id.serim_keypad_unit_view2:
            case R.id.serim_keypad_unit_view3:
            case R.id.serim_keypad_unit_view4:
                try {
                    // new Handler() binds to the calling thread's looper, here the UI thread that
                    // delivered the click.
                    Handler handlerTime = new Handler();
                    handlerTime.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(SerimKeyPad.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }catch (Exception e){}
                        }
                    }, 100);
                }catch (Exception e){}
                break;
            default:
                break;
        }
    }

    /**
     * Vibrates for 100 ms. Every digit, clear and back key reaches it through selectNumber.
     */
    private void playVib(){
        ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     * Writes the displayed values back into data: numeric fields lose their commas, while trade
     * days and memos are copied unchanged. It writes nothing when data is null, and every commit
     * path calls it immediately before listener.done.
     */
    private void dataSet() {
        if(data != null) {
            data.ITEM_COUNT = ITEM_COUNT.getText().toString().replace(",","");
            data.UNIT_PRICE = UNIT_PRICE.getText().toString().replace(",","");
            data.TAX_PRICE = TAX_PRICE.getText().toString().replace(",","");
            data.TOTAL_PRICE = TOTAL_PRICE.getText().toString().replace(",","");

            data.RANDOM_UNIT_PRICE1 = RANDOM_UNIT_PRICE1.getText().toString().replace(",","");
            data.RANDOM_UNIT_PRICE2 = RANDOM_UNIT_PRICE2.getText().toString().replace(",","");
            data.RANDOM_UNIT_PRICE3 = RANDOM_UNIT_PRICE3.getText().toString().replace(",","");
            data.BUY_UNIT_PRICE = BUY_UNIT_PRICE.getText().toString().replace(",","");
            data.TRADE_DAY1 = TRADE_DAY1.getText().toString();
            data.TRADE_DAY2 = TRADE_DAY2.getText().toString();
            data.TRADE_DAY3 = TRADE_DAY3.getText().toString();

            data.CUSTOM_PRICE_1= CUSTOM_PRICE_1.getText().toString().replace(",","");
            data.CUSTOM_PRICE_2= CUSTOM_PRICE_2.getText().toString().replace(",","");
            data.CUSTOM_PRICE_3= CUSTOM_PRICE_3.getText().toString().replace(",","");
            data.MEMO1 = MEMO1.getText().toString();
            data.MEMO2 = MEMO2.getText().toString();

            Log.wtf("WTF","UNIT_TITLE :"+UNIT_TITLE.getText().toString());
            // UNIT_VIEW receives the label chosen with the unit buttons (UNIT_TITLE), not the
            // first unit button's own text.
            data.UNIT_VIEW = UNIT_TITLE.getText().toString();
            Log.wtf("WTF","UNIT_VIEW :"+data.UNIT_VIEW);
        }
    }

    /**
     * True when the selected field's token list holds a "만" or "천" token anywhere. Returns false
     * when the selection is none of the three fields.
     */
    private boolean isIncludeManCheon() {
        boolean isInclude = false;

        if(thisSelectView == ITEM_COUNT){
            for(int i = 0 ; i < INPUT_LIST_ITEM_COUNT.size() ; i ++){
                if("만".equals(INPUT_LIST_ITEM_COUNT.get(i)) || "천".equals(INPUT_LIST_ITEM_COUNT.get(i)) ) {
                    isInclude = true;
                }
            }
        }else if(thisSelectView == UNIT_PRICE){
            for(int i = 0 ; i < INPUT_LIST_UNIT_PRICE.size() ; i ++){
                if("만".equals(INPUT_LIST_UNIT_PRICE.get(i)) || "천".equals(INPUT_LIST_UNIT_PRICE.get(i)) ) {
                    isInclude = true;
                }
            }
        }else if(thisSelectView == TOTAL_PRICE){
            for(int i = 0 ; i < INPUT_LIST_TOTAL_PRICE.size() ; i ++){
                if("만".equals(INPUT_LIST_TOTAL_PRICE.get(i)) || "천".equals(INPUT_LIST_TOTAL_PRICE.get(i)) ) {
                    isInclude = true;
                }
            }
        }
        return isInclude;
    }

    /**
     * Applies one key to the selected field. It decides whether text may be added, then handles
     * CLEAR, BACK and the first key after selection. Next it holds single digits typed after a
     * unit token, applies the key's text or unit arithmetic, and recomputes the dependent field.
     * For example, from a fresh selection "5" shows 5, "만" shows 50,000, "3" is held with the
     * field still at 50,000, and "천" adds 3 × 1,000 to show 53,000.
     */
    private void selectNumber(String add){
        Log.e("WTF"," add : "+add);
        playVib();




        // Aliases the selected field's own token list, so every add and clear below edits that
        // list directly. A throwaway list is used when no field matches.
        ArrayList<String> INPUT_LIST = new ArrayList<>();
        if(thisSelectView == ITEM_COUNT){
            INPUT_LIST = INPUT_LIST_ITEM_COUNT;
        }else if(thisSelectView == UNIT_PRICE){
            INPUT_LIST = INPUT_LIST_UNIT_PRICE;
        }else if(thisSelectView == TOTAL_PRICE){
            INPUT_LIST = INPUT_LIST_TOTAL_PRICE;
        }

        if(thisSelectView != null){

            String thisSelectViewText = thisSelectView.getText().toString();
            boolean textAdd = true;



            // After a lone minus in the unit price or total, a "0" key is ignored, so no value can
            // start as "-0".
            if((thisSelectView == TOTAL_PRICE || thisSelectView == UNIT_PRICE)
                    && (thisSelectViewText != null )
                    && "-".equals(thisSelectViewText)
                    && thisSelectViewText.length() == 1
                    && "0".equals(add)
                    ){
                textAdd = false;
            }

            // Typing into the total is ignored while both count and unit price read "0", because
            // the recalculation at the end could derive neither from it. CLEAR and BACK just below
            // still apply.
            if(thisSelectView == TOTAL_PRICE && ITEM_COUNT != null &&
                    "0".equals(ITEM_COUNT.getText().toString()) && UNIT_PRICE != null &&
                    "0".equals(UNIT_PRICE.getText().toString())
                    ){
                textAdd = false;
            }

            // CLEAR resets the field to "0"; clearing the total also zeroes the unit price.
            if("CLEAR".equals(add)){
                INPUT_LIST.clear();
                if(thisSelectView == ITEM_COUNT) {
                    ITEM_COUNT.setText("0");
                }else if(thisSelectView == UNIT_PRICE) {
                    UNIT_PRICE.setText("0");
                }else if(thisSelectView == TOTAL_PRICE) {
                    TOTAL_PRICE.setText("0");
                    UNIT_PRICE.setText("0");
                }


            }else if("BACK".equals(add)){
                Log.e("WTF"," add thisSelectView: "+ITEM_COUNT.getText().subSequence(0, ITEM_COUNT.length() - 1));
                // BACK drops the last character of the display text, a comma included, or sets "0"
                // when one character is left. The textAdd block below then reformats the result,
                // so "1,234" becomes "1,23" and then "123".
                if(thisSelectView == ITEM_COUNT) {
                    if (ITEM_COUNT.getText().toString().length() == 1) {
                        ITEM_COUNT.setText("0");
                    } else {
                        ITEM_COUNT.setText(ITEM_COUNT.getText().subSequence(0, ITEM_COUNT.length() - 1));
                    }
                } else if(thisSelectView == UNIT_PRICE) {
                    if (UNIT_PRICE.getText().toString().length() == 1) {
                        UNIT_PRICE.setText("0");
                    } else {
                        UNIT_PRICE.setText(UNIT_PRICE.getText().subSequence(0, UNIT_PRICE.length() - 1));
                    }
                }else if(thisSelectView == TOTAL_PRICE) {
                    if (TOTAL_PRICE.getText().toString().length() == 1) {
                        TOTAL_PRICE.setText("0");
                    } else {
                        TOTAL_PRICE.setText(TOTAL_PRICE.getText().subSequence(0, TOTAL_PRICE.length() - 1));
                    }
                }

            }else if(INPUT_LIST.size() == 0 && !"-".equals(thisSelectViewText)) {
                // Handles the first key after a fresh selection, when the token list is empty: it
                // replaces the old value. The field becomes "0" so that the digit appended below
                // yields just that digit; for example, "1,500" followed by "3" shows "3". A lone
                // "-" is kept so a negative number can be typed.
                thisSelectView.setText("0");
            }


            // Once the field holds a unit token, digits 1 to 9 are only stored as the multiplier
            // for the next unit or zero key and leave the text unchanged.
            if(isIncludeManCheon() && ("1".equals(add) || "2".equals(add) || "3".equals(add) ||"4".equals(add) ||"5".equals(add) ||
                    "6".equals(add) ||"7".equals(add) ||"8".equals(add) ||"9".equals(add)
                    )) {
                INPUT_LIST.add(add);
                textAdd = false;

            }

            Log.e("WTF",thisSelectView.getText().toString());
            Log.e("WTF"," textAdd : "+textAdd);



            // Each branch here either rewrites the text or performs unit arithmetic. The whole
            // block is skipped when an earlier rule cleared textAdd.
            if(textAdd){

                if("CLEAR".equals(add)){
                    INPUT_LIST.clear();
                    thisSelectView.setText("0");
                }else if("BACK".equals(add)) {
                    // After BACK, text containing a decimal point is left unformatted so a
                    // trailing "." survives; other text is re-formatted with commas. The token
                    // list is then reset to one token holding the whole number, so a following
                    // unit key multiplies all of it.
                    if( thisSelectView.getText().toString().contains(".")){
                        thisSelectView.setText(thisSelectView.getText().toString());
                    }else if("-".equals(thisSelectView.getText().toString())){
                        thisSelectView.setText("0");
                    }else{
                        thisSelectView.setText(inputTextAddComma(thisSelectView.getText().toString()));
                    }
                    INPUT_LIST.clear();
                    INPUT_LIST.add(thisSelectView.getText().toString().replace(",",""));




                }else if("만".equals(add)){

                    String thisSelectViewNumber = thisSelectView.getText().toString().replace(",","");

                    Log.e("RA"," isIncludeManCheon : "+isIncludeManCheon());
                    // With an earlier unit token, "만" adds 10,000 times the digits typed since the
                    // last unit token to the current value.
                    if(isIncludeManCheon()) {

                        // endIndex is the last token and ManCheonLstIndex the last unit token, so
                        // their difference counts the tokens typed since that unit.
                        int endIndex = INPUT_LIST.size()-1;
                        int ManCheonLstIndex = getInputTextManCheonLastIndex();


                        String currentText = thisSelectView.getText().toString();

                        Log.e("RA"," endIndex = "+endIndex);
                        Log.e("RA"," ManCheonLstIndex = "+ManCheonLstIndex);
                        Log.e("RA"," thisSelectViewText = "+currentText);

                        // With more than one token after the last unit, those tokens are joined
                        // into one number. For example, [1, 만, 2, 5] with 10,000 shown joins "25"
                        // and adds 250,000, giving 260,000.
                        if((endIndex-ManCheonLstIndex) > 1) {
                            Log.e("RA"," (endIndex - ManCheonLstIndex) >  1");
                            String manStr = "";

                            for (int i = ManCheonLstIndex+1; i < endIndex + 1; i++) {
                                manStr += INPUT_LIST.get(i);
                            }

                            double manDouble  = Double.parseDouble(manStr);
                            double addNum  = manDouble * 10000;

                            // A product of zero, as from a held "0" token, falls back to one whole
                            // unit of 10,000.
                            if(addNum == 0)
                                addNum = 10000;

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));

                        }else if((endIndex-ManCheonLstIndex) ==  1) {

                            Log.e("RA"," (endIndex - ManCheonLstIndex) ==  1");

                            // With exactly one token after the last unit, that token is the
                            // multiplier: [5, 만, 3] with 50,000 shown gives 80,000.
                            String manStr = INPUT_LIST.get(INPUT_LIST.size()-1);
                            double manDouble  = Double.parseDouble(manStr);

                            double addNum  = manDouble * 10000;

                            if(addNum == 0)
                                addNum = 10000;

                            Log.e("RA","man (endIndex - ManCheonLstIndex) ==  1 addNum:"+addNum);
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            Log.e("RA","man (endIndex - ManCheonLstIndex) ==  1 result:"+result);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else{
                            Log.e("RA"," (endIndex - ManCheonLstIndex) else ");

                            // With no token after the last unit, for example "만" pressed twice in
                            // a row, one more 10,000 is added.
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + 10000;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }

                    }else{
                        Log.e("RA"," isIncludeManCheon else ");
                        // Without an earlier unit, all tokens so far are joined and multiplied:
                        // [1, 2] gives 12 × 10,000 = 120,000. With no tokens the field becomes
                        // 10,000.
                        int listSize = INPUT_LIST.size();
                        if (INPUT_LIST != null && INPUT_LIST.size() > 0) {
                            String str = "";
                            for (int i = 0; i < INPUT_LIST.size(); i++) {
                                Log.e("RA","INPUT_LIST.get(i) : "+INPUT_LIST.get(i));
                                str += INPUT_LIST.get(i);
                            }
                            double manResultDouble = Double.parseDouble(str) * 10000;

                            Log.e("RA","manResultDouble : "+manResultDouble);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(manResultDouble)));
                        }else{
                            Log.e("RA"," isIncludeManCheon else 10000");
                            thisSelectView.setText(inputTextAddComma("10000"));
                        }
                    }
                    // The unit token is recorded after the arithmetic, so the next unit key counts
                    // held digits from this position.
                    INPUT_LIST.add(add);


                }else if("천".equals(add)){
                    // "천" mirrors the "만" branch with a unit of 1,000. [5, 만, 3] adds 3,000, two
                    // or more held tokens are joined first, and with no earlier unit the joined
                    // tokens are multiplied by 1,000.
                    if(isIncludeManCheon()) {

                        int endIndex = INPUT_LIST.size()-1;
                        int ManCheonLstIndex = getInputTextManCheonLastIndex();


                        String currentText = thisSelectView.getText().toString();

                        Log.e("RA"," endIndex = "+endIndex);
                        Log.e("RA"," ManCheonLstIndex = "+ManCheonLstIndex);
                        Log.e("RA"," thisSelectViewText = "+currentText);

                        if((endIndex-ManCheonLstIndex) > 1) {
                            Log.e("RA"," (endIndex - ManCheonLstIndex) >  1");
                            String manStr = "";

                            for (int i = ManCheonLstIndex+1; i < endIndex + 1; i++) {
                                manStr += INPUT_LIST.get(i);
                            }

                            double manDouble  = Double.parseDouble(manStr);
                            double addNum  = manDouble * 1000;

                            // Zero products fall back to a single 1,000.
                            if(addNum == 0)
                                addNum = 1000;

                            Log.e("RA","cheon (endIndex - ManCheonLstIndex) ==  1 addNum:"+addNum);
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            Log.e("RA","cheon (endIndex - ManCheonLstIndex) ==  1 result:"+result);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else if((endIndex-ManCheonLstIndex) ==  1) {

                            Log.e("RA"," (endIndex - ManCheonLstIndex) ==  1");

                            // Single held token: [2, 천, 4] with 2,000 shown gives 6,000.
                            String manStr = INPUT_LIST.get(INPUT_LIST.size()-1);
                            double manDouble  = Double.parseDouble(manStr);

                            double addNum  = manDouble * 1000;

                            if(addNum == 0)
                                addNum = 1000;

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else{
                            Log.e("RA"," (endIndex - ManCheonLstIndex) else ");

                            // Unit key pressed right after another unit: 1,000 more is added.
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + 1000;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }

                    }else{
                        Log.e("RA"," isIncludeManCheon else ");
                        int listSize = INPUT_LIST.size();
                        if (INPUT_LIST != null && INPUT_LIST.size() > 0) {

                            String str = "";
                            for (int i = 0; i < INPUT_LIST.size(); i++) {
                                Log.e("RA","INPUT_LIST.get(i) : "+INPUT_LIST.get(i));
                                str += INPUT_LIST.get(i);
                            }
                            double cheonResultDouble = Double.parseDouble(str) * 1000;

                            Log.e("RA","manResultDouble : "+cheonResultDouble);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(cheonResultDouble)));
                        }else{
                            // With no tokens at all, pressing the key shows 1,000.
                            thisSelectView.setText(inputTextAddComma("1000"));
                        }
                    }
                    INPUT_LIST.add(add);
                }
                else {



                    // A zero key after a unit token scales the held digits by 10 instead of
                    // appending. With [5, 만, 3] and 50,000 shown, "0" adds 30 for 50,030. With
                    // nothing held it adds 10.
                    if("0".equals(add) && isIncludeManCheon()){
                        Log.d("WTF","add"+add);

                        int endIndex = INPUT_LIST.size()-1;
                        int ManCheonLstIndex = getInputTextManCheonLastIndex();

                        String currentText = thisSelectView.getText().toString();

                        Log.e("RA"," endIndex = "+endIndex);
                        Log.e("RA"," ManCheonLstIndex = "+ManCheonLstIndex);
                        Log.e("RA"," thisSelectViewText = "+currentText);

                        if((endIndex-ManCheonLstIndex) > 1) {
                            Log.e("RA"," (endIndex - ManCheonLstIndex) >  1");
                            String manStr = "";

                            for (int i = ManCheonLstIndex+1; i < endIndex + 1; i++) {
                                manStr += INPUT_LIST.get(i);
                            }

                            double manDouble  = Double.parseDouble(manStr);
                            double addNum  = manDouble * 10;

                            if(addNum == 0)
                                addNum = 10;

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));

                        }else if((endIndex-ManCheonLstIndex) ==  1) {

                            Log.e("RA"," (endIndex - ManCheonLstIndex) ==  1");

                            String manStr = INPUT_LIST.get(INPUT_LIST.size()-1);
                            double manDouble  = Double.parseDouble(manStr);

                            double addNum  = manDouble * 10;

                            if(addNum == 0)
                                addNum = 10;
                            Log.e("RA","0 (endIndex - ManCheonLstIndex) ==  1 addNum:"+addNum);
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            Log.e("RA","0 (endIndex - ManCheonLstIndex) ==  1 result:"+result);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else{
                            Log.e("RA"," (endIndex - ManCheonLstIndex) else ");

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + 10;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }


                        // The "0" token is recorded, so later unit keys treat it as part of the
                        // held digits.
                        INPUT_LIST.add(add);
                    }else if("00".equals(add) && isIncludeManCheon()){
                        int endIndex = INPUT_LIST.size()-1;
                        int ManCheonLstIndex = getInputTextManCheonLastIndex();


                        String currentText = thisSelectView.getText().toString();

                        Log.e("RA"," endIndex = "+endIndex);
                        Log.e("RA"," ManCheonLstIndex = "+ManCheonLstIndex);
                        Log.e("RA"," thisSelectViewText = "+currentText);

                        if((endIndex-ManCheonLstIndex) > 1) {
                            Log.e("RA"," (endIndex - ManCheonLstIndex) >  1");
                            String manStr = "";

                            for (int i = ManCheonLstIndex+1; i < endIndex + 1; i++) {
                                manStr += INPUT_LIST.get(i);
                            }

                            double manDouble  = Double.parseDouble(manStr);
                            double addNum  = manDouble * 100;

                            if(addNum == 0)
                                addNum = 100;

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));

                        }else if((endIndex-ManCheonLstIndex) ==  1) {

                            Log.e("RA","00 (endIndex - ManCheonLstIndex) ==  1");

                            String manStr = INPUT_LIST.get(INPUT_LIST.size()-1);
                            double manDouble  = Double.parseDouble(manStr);

                            double addNum  = manDouble * 100;

                            if(addNum == 0)
                                addNum = 100;
                            Log.e("RA","00 (endIndex - ManCheonLstIndex) ==  1 addNum:"+addNum);
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            Log.e("RA","00 (endIndex - ManCheonLstIndex) ==  1 result:"+result);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else{
                            Log.e("RA"," (endIndex - ManCheonLstIndex) else ");

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + 100;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }
                        INPUT_LIST.add(add);

                    } else if("000".equals(add) && isIncludeManCheon()){
                        int endIndex = INPUT_LIST.size()-1;
                        int ManCheonLstIndex = getInputTextManCheonLastIndex();


                        String currentText = thisSelectView.getText().toString();

                        Log.e("RA"," endIndex = "+endIndex);
                        Log.e("RA"," ManCheonLstIndex = "+ManCheonLstIndex);
                        Log.e("RA"," thisSelectViewText = "+currentText);

                        if((endIndex-ManCheonLstIndex) > 1) {
                            Log.e("RA"," (endIndex - ManCheonLstIndex) >  1");
                            String manStr = "";

                            for (int i = ManCheonLstIndex+1; i < endIndex + 1; i++) {
                                manStr += INPUT_LIST.get(i);
                            }

                            double manDouble  = Double.parseDouble(manStr);
                            double addNum  = manDouble * 1000;

                            if(addNum == 0)
                                addNum = 1000;

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));

                        }else if((endIndex-ManCheonLstIndex) ==  1) {

                            Log.e("RA","000 (endIndex - ManCheonLstIndex) ==  1");

                            String manStr = INPUT_LIST.get(INPUT_LIST.size()-1);
                            double manDouble  = Double.parseDouble(manStr);

                            double addNum  = manDouble * 1000;

                            if(addNum == 0)
                                addNum = 1000;

                            Log.e("RA","000 (endIndex - ManCheonLstIndex) ==  1 addNum:"+addNum);
                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + addNum;
                            Log.e("RA","000 (endIndex - ManCheonLstIndex) ==  1 result:"+result);

                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }else{
                            Log.e("RA"," (endIndex - ManCheonLstIndex) else ");

                            double thisSelectViewTextDouble = Double.parseDouble(currentText.replace(",",""));
                            double result = thisSelectViewTextDouble + 1000;
                            thisSelectView.setText(inputTextAddComma(String.valueOf(result)));
                        }
                        INPUT_LIST.add(add);
                    }
                    else {
                        // Plain append path: the key is recorded, the text is extended and then
                        // re-formatted with commas, so "1,234" plus "5" becomes "12,345".
                        INPUT_LIST.add(add);
                        String tmpStr = thisSelectView.getText().toString()+add;
                        String tmpStr2 = tmpStr.substring(tmpStr.length()-2);
                        Log.e("WTF","tmpStr "+tmpStr);
                        // Text containing ".0" is appended raw, so zeros typed after the decimal
                        // point are not trimmed by formatting. "1." plus "0" stays "1.0", and
                        // "1.0" plus "5" also stays raw as "1.05", while "1." plus "5" is
                        // formatted as "1.5".
                        if(tmpStr.contains(".0") || tmpStr2.contains(".00")){
                            thisSelectView.setText(thisSelectView.getText().toString() + add);
                        }
                        else {
                            thisSelectView.setText(inputTextAddComma(thisSelectView.getText().toString() + add));
                        }
                    }
                }
            }


            // Recomputes the dependent field from the selected one. Editing the count sets total =
            // unit × count, unless either field reads "0"; for example, count 3 and unit 1,500
            // give 4,500.
            if(thisSelectView == ITEM_COUNT){
                // CLEAR 버튼인 경우
                if("CLEAR".equals(add)){
                    INPUT_LIST.clear();
                    ITEM_COUNT.setText("0");
                }

                Log.d("WTF","thisSelectView"+ITEM_COUNT.getText().toString());

                if("0".equals(ITEM_COUNT.getText().toString())
                        || "0".equals(UNIT_PRICE.getText().toString())
                        ){

                }else {
                    double unitPrice = Double.parseDouble(UNIT_PRICE.getText().toString().replace(",", ""));
                    double itemCount = Double.parseDouble(ITEM_COUNT.getText().toString().replace(",", ""));

                    double resultTotalPrice = unitPrice * itemCount;
                    TOTAL_PRICE.setText(inputTextAddComma(String.valueOf(resultTotalPrice)));
                }
            }
            else if(thisSelectView == UNIT_PRICE){
                // CLEAR 버튼인 경우
                if("CLEAR".equals(add)){
                    INPUT_LIST.clear();
                    UNIT_PRICE.setText("0");
                }


                // Editing the unit price sets total = unit × count when the count is neither "0"
                // nor empty, and otherwise resets the total to "0". A parse failure, such as a
                // lone "-", leaves the total unchanged.
                if(ITEM_COUNT != null
                        && !"0".equals(ITEM_COUNT.getText().toString())
                        && !"".equals(ITEM_COUNT.getText().toString())
                        ){
                    try {
                        double itemCount = Double.parseDouble(ITEM_COUNT.getText().toString().replace(",", ""));
                        double unitPrice = Double.parseDouble(UNIT_PRICE.getText().toString().replace(",", ""));

                        double resultTotalPrice = unitPrice * itemCount;
                        TOTAL_PRICE.setText(inputTextAddComma(String.valueOf(resultTotalPrice)));
                    }catch (Exception e){

                    }

                }else{
                    TOTAL_PRICE.setText("0");
                }



            }
            else if(thisSelectView == TOTAL_PRICE){
                // CLEAR 버튼인 경우
                if("CLEAR".equals(add)){
                    INPUT_LIST.clear();
                    TOTAL_PRICE.setText("0");
                    UNIT_PRICE.setText("0");
                }else if(!"-".equals(TOTAL_PRICE.getText().toString())) {

                    if(ITEM_COUNT != null && !"0".equals(ITEM_COUNT.getText().toString())){
                        double totalPrice = Double.parseDouble(TOTAL_PRICE.getText().toString().replace(",", ""));
                        double itemCount = Double.parseDouble(ITEM_COUNT.getText().toString().replace(",", ""));

                        double resultUnitPrice = totalPrice / itemCount;
                        UNIT_PRICE.setText(inputTextAddCommaAndDotDelete(String.valueOf(resultUnitPrice)));
                    }else if(UNIT_PRICE != null && !"0".equals(UNIT_PRICE.getText().toString())){


                        if(ITEM_COUNT != null && "0".equals(ITEM_COUNT.getText().toString())){
                            double totalPrice = Double.parseDouble(TOTAL_PRICE.getText().toString().replace(",", ""));
                            double unitPrice = Double.parseDouble(UNIT_PRICE.getText().toString().replace(",", ""));

                            // For example, a total of 9,000 and a unit price of 1,500 give a count
                            // of 6.
                            double resultItemCount = totalPrice / unitPrice;
                            ITEM_COUNT.setText(inputTextAddCommaAndDotDelete(String.valueOf(resultItemCount)));
                        }
                    }
                }
            }
        }

        // Writes the working list back. When a field was selected it is the same object already
        // edited above.
        if(thisSelectView == ITEM_COUNT){
            INPUT_LIST_ITEM_COUNT = INPUT_LIST;
        }else if(thisSelectView == UNIT_PRICE){
            INPUT_LIST_UNIT_PRICE = INPUT_LIST;
        }else if(thisSelectView == TOTAL_PRICE){
            INPUT_LIST_TOTAL_PRICE = INPUT_LIST;
        }


    }

    /**
     * Returns the index of the last unit token in the selected field's list, or 0 when there is
     * none. Every caller checks isIncludeManCheon first.
     */
    private int getInputTextManCheonLastIndex() {
        int index = 0;

        if(thisSelectView == ITEM_COUNT){
            if(INPUT_LIST_ITEM_COUNT != null) {
                for (int i = 0; i < INPUT_LIST_ITEM_COUNT.size(); i++) {
                    Log.e("RA"," i : "+i);
                    if (INPUT_LIST_ITEM_COUNT.get(i).equals("만") || INPUT_LIST_ITEM_COUNT.get(i).equals("천")) {
                        index = i;
                    }
                }
            }
        }else if(thisSelectView == UNIT_PRICE){
            if(INPUT_LIST_UNIT_PRICE != null) {
                for (int i = 0; i < INPUT_LIST_UNIT_PRICE.size(); i++) {
                    Log.e("RA"," i : "+i);
                    if (INPUT_LIST_UNIT_PRICE.get(i).equals("만") || INPUT_LIST_UNIT_PRICE.get(i).equals("천")) {
                        index = i;
                    }
                }
            }
        }else if(thisSelectView == TOTAL_PRICE){
            if(INPUT_LIST_TOTAL_PRICE != null) {
                for (int i = 0; i < INPUT_LIST_TOTAL_PRICE.size(); i++) {
                    Log.e("RA"," i : "+i);
                    if (INPUT_LIST_TOTAL_PRICE.get(i).equals("만") || INPUT_LIST_TOTAL_PRICE.get(i).equals("천")) {
                        index = i;
                    }
                }
            }
        }
        return index;

    }

    // 일반단가 클릭
    private void clickRandomUnitPrice(int id){

        Log.d("WTF","clickRandomUnitPrice");

        // Applies the tapped preset price as the unit price and commits immediately. With the
        // count at "0" or "-", the count becomes 1 and the total equals the price. A blank or "0"
        // preset zeroes unit and total. Otherwise total = price × count; for example, count 3 and
        // preset 1,200 give 3,600.
        TextView tv = findViewById(id);
        Log.d("WTF","tv : "+tv.getText().toString());

        if("0".equals(ITEM_COUNT.getText().toString()) || "-".equals(ITEM_COUNT.getText().toString())){

            ITEM_COUNT.setText("1");
            // The preset text is copied with its commas; the parse below strips them.
            UNIT_PRICE.setText(tv.getText().toString());
            double unitPrice = Double.parseDouble(UNIT_PRICE.getText().toString().replace(",", ""));
            double itemCount = Double.parseDouble(ITEM_COUNT.getText().toString().replace(",", ""));

            double resultTotalPrice = unitPrice * itemCount;
            TOTAL_PRICE.setText(inputTextAddComma(String.valueOf(resultTotalPrice)));

            dataSet();
            // The listener must already be set through setInputKeyPadListener, because this path
            // calls it unchecked.
            listener.done(data);
            dismiss();
        }else{
            if("".equals(tv.getText().toString()) || "0".equals(tv.getText().toString())){
                UNIT_PRICE.setText("0");
                TOTAL_PRICE.setText("0");
                dataSet();
                listener.done(data);
                dismiss();
            }else {
                UNIT_PRICE.setText(tv.getText().toString());

                double unitPrice = Double.parseDouble(UNIT_PRICE.getText().toString().replace(",", ""));
                double itemCount = Double.parseDouble(ITEM_COUNT.getText().toString().replace(",", ""));

                double resultTotalPrice = unitPrice * itemCount;
                TOTAL_PRICE.setText(inputTextAddComma(String.valueOf(resultTotalPrice)));

                dataSet();
                listener.done(data);
                dismiss();
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Every click first schedules hiding the system keyboard and then dispatches on the view
        // id.
        final int id = view.getId();

        softKeyPadHide(id);

        switch (view.getId()){
            case R.id.serim_keypad_background:
                Log.e("RA", " serim_keypad_background ");
                SerimKeyPad.this.dismiss();
                break;
            case R.id.serim_keypad_number_dot:
                playVib();
                try {

                    // The decimal point is accepted only in the count field, and only once: the
                    // loop counts existing dots, and any existing dot returns from onClick with no
                    // change. The dot is appended raw, so "12" shows "12." until a digit follows,
                    // and it adds no token.
                    if (thisSelectView != null && thisSelectView == ITEM_COUNT) {
                        String thisSelectViewText = thisSelectView.getText().toString();
                        int index = 1;
                        for (int i = 0; i < thisSelectViewText.length(); i++) {
                            if (thisSelectViewText.charAt(i) == '.') {
                                index += 1;
                            }
                        }

                        Log.d("WTF","dotCount"+index);

                        if(index > 1)
                            return;

                        thisSelectView.setText(thisSelectView.getText().toString() + ".");
                    }
                }catch (Exception e){
                }
               break;

            case R.id.serim_keypad_number_man:
                playVib();

                // Unit keys pass their token to selectNumber, which applies the 10,000 or 1,000
                // arithmetic.
                if (thisSelectView != null)
                    selectNumber("만");
                break;
            case R.id.serim_keypad_number_cheon:
                playVib();

                if (thisSelectView != null)
                    selectNumber("천");
                break;
            case R.id.serim_keypad_number_gae:
                playVib();
                // Only sets the flag; the won key reads it later.
                isIncludeGae = true;
                break;
            case R.id.serim_keypad_number_total:
                playVib();
                // The total key only moves the selection to the total field; it enters no digits.
                selectInputView(TOTAL_PRICE.getId());
                break;
            case R.id.item_count:
                playVib();
                selectInputView(view.getId());
                break;
            case R.id.unit_price:
                playVib();
                selectInputView(view.getId());
                break;
            case R.id.total_price:
                playVib();
                selectInputView(view.getId());
                break;
            // Commit key. If the unit price is "0" and the gae flag is set, the count is committed
            // as is. Without the flag the typed number is taken as a price, so a count of "5,000"
            // becomes unit and total 5,000 with count 1. A unit price of "-" or ".", or a total of
            // "-" or ".", blocks the commit.
            case R.id.serim_keypad_number_won:
                playVib();
                Log.d("WTF","ITEM_COUNT"+ITEM_COUNT.getText().toString());
                Log.d("WTF","UNIT_PRICE"+UNIT_PRICE.getText().toString());
                if(ITEM_COUNT != null && "0".equals(UNIT_PRICE.getText().toString())){
                    if(isIncludeGae){
                        ITEM_COUNT.setText(ITEM_COUNT.getText().toString());
                        dataSet();
                        listener.done(data);
                        dismiss();
                    }else{
                        UNIT_PRICE.setText(ITEM_COUNT.getText().toString());
                        TOTAL_PRICE.setText(ITEM_COUNT.getText().toString());
                        ITEM_COUNT.setText("1");
                        dataSet();
                        listener.done(data);
                        dismiss();
                    }
                }else if(UNIT_PRICE != null && ("0".equals(UNIT_PRICE.getText().toString()) || "-".equals(UNIT_PRICE.getText().toString()) || ".".equals(UNIT_PRICE.getText().toString()))){
                    break;
                }else if(TOTAL_PRICE != null && ("-".equals(TOTAL_PRICE.getText().toString()) || ".".equals(TOTAL_PRICE.getText().toString()))){
                    break;
                }else{
                    // selectInputView(0) turns lone minus signs into "0" and clears highlights
                    // before the values are copied and handed to the listener.
                    selectInputView(0);
                    dataSet();
                    listener.done(data);
                    dismiss();
                }
                break;
            // Minus applies to the three fields only. When isFieldFillAll is set, the selected
            // field is replaced by "-" so a new negative value can be typed. Otherwise an empty
            // field or "0" becomes "-", and any other text toggles its sign, so "1,500" becomes
            // "-1,500" and back.
            case R.id.serim_keypad_number_minus:
                playVib();
                try {
                    if (thisSelectView != null) {
                        if(thisSelectView == ITEM_COUNT || thisSelectView == UNIT_PRICE || thisSelectView == TOTAL_PRICE){
                            String thisSelectViewText = thisSelectView.getText().toString();

                            if(isFieldFillAll){
                                thisSelectView.setText("-");
                            }else {
                                if (thisSelectViewText == null || "".equals(thisSelectViewText)) {
                                    if (thisSelectViewText.contains("-")) {
                                        thisSelectViewText = thisSelectViewText.replace("-", "");
                                    } else {
                                        thisSelectViewText = "-";
                                    }
                                    thisSelectView.setText(thisSelectViewText);
                                } else if (thisSelectViewText.length() > 0) {
                                    if (!"0".equals(thisSelectViewText)) {
                                        if (thisSelectViewText.contains("-")) {
                                            thisSelectViewText = thisSelectViewText.replace("-", "");
                                        } else {
                                            thisSelectViewText = "-" + thisSelectViewText;
                                        }
                                    } else {
                                        thisSelectViewText = "-";
                                    }
                                    thisSelectView.setText(thisSelectViewText);
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
                break;
            case R.id.serim_keypad_number_clear:
                // CLEAR and BACK get their vibration inside selectNumber.
                if (thisSelectView != null)
                selectNumber("CLEAR");
                break;
            case R.id.serim_keypad_back:
                if (thisSelectView != null)
                selectNumber("BACK");
                break;
            case R.id.serim_keypad_number_0:
                // Digit keys have no null check here; selectNumber does nothing beyond vibrating
                // when no field is selected.
                selectNumber("0");
                break;
            case R.id.serim_keypad_number_00:
                selectNumber("00");
                break;
            case R.id.serim_keypad_number_000:
                selectNumber("000");
                break;
            case R.id.serim_keypad_number_1:
                selectNumber("1");
                break;
            case R.id.serim_keypad_number_2:
                selectNumber("2");
                break;
            case R.id.serim_keypad_number_3:
                selectNumber("3");
                break;
            case R.id.serim_keypad_number_4:
                selectNumber("4");
                break;
            case R.id.serim_keypad_number_5:
                selectNumber("5");
                break;
            case R.id.serim_keypad_number_6:
                selectNumber("6");
                break;
            case R.id.serim_keypad_number_7:
                selectNumber("7");
                break;
            case R.id.serim_keypad_number_8:
                selectNumber("8");
                break;
            case R.id.serim_keypad_number_9:
                selectNumber("9");
                break;
            case R.id.random_unit_price1:
            case R.id.random_unit_price2:
            case R.id.random_unit_price3:
            case R.id.buy_unit_price:
            case R.id.custom_price_1:
            case R.id.custom_price_2:
            case R.id.custom_price_3:
                playVib();
               // A click on any preset or custom price commits the dialog through
               // clickRandomUnitPrice.
               clickRandomUnitPrice(view.getId());
                break;
            case R.id.serim_keypad_unit_view:
                playVib();
                // Each unit button shows its label from data, selects the unit price field and
                // sets the gae flag, so a later won press with a zero price keeps the count.
                UNIT_TITLE.setText(data.UNIT_VIEW);
                selectInputView(R.id.unit_price);
                isIncludeGae = true;
                break;
            case R.id.serim_keypad_unit_view2:
                playVib();
                UNIT_TITLE.setText(data.UNIT_VIEW2);
                selectInputView(R.id.unit_price);
                isIncludeGae = true;
                break;
            case R.id.serim_keypad_unit_view3:
                playVib();
                UNIT_TITLE.setText(data.UNIT_VIEW3);
                selectInputView(R.id.unit_price);
                isIncludeGae = true;
                break;
            case R.id.serim_keypad_unit_view4:
                playVib();
                UNIT_TITLE.setText(data.UNIT_VIEW4);
                selectInputView(R.id.unit_price);
                isIncludeGae = true;
                break;


            // Clicks on the panel itself are handled here and do nothing.
            case R.id.serim_keypad_layout: break;
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // Long-pressing a preset price opens SerimKeypadRandomUnitInputPopup on the current data.
        // On save, the third slot shows either the buy price or the third preset, according to
        // isShowBUY_UNIT_PRICE. Returns false for every view.
        switch (view.getId()){
            case R.id.random_unit_price1:
            case R.id.random_unit_price2:
            case R.id.random_unit_price3:
            case R.id.buy_unit_price:
                new SerimKeypadRandomUnitInputPopup(getContext(), data , new SerimKeypadRandomUnitInputPopup.inputKeyPadPopupListener() {
                    @Override
                    public void save(SerimKeyPadVO vo) {
                        // Replacing data means later dataSet and listener.done calls use the
                        // popup's object.
                        data = vo;
                        RANDOM_UNIT_PRICE1.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE1));
                        RANDOM_UNIT_PRICE2.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE2));
                        if(vo.isShowBUY_UNIT_PRICE()){
                            BUY_UNIT_PRICE.setText(inputTextAddComma(data.BUY_UNIT_PRICE));
                        }else {
                            RANDOM_UNIT_PRICE3.setText(inputTextAddComma(data.RANDOM_UNIT_PRICE3));
                        }
                    }
                }).show();
                break;
        }
        return false;
    }

    public interface inputKeyPadListener{
        /**
         * done receives the data object after dataSet has copied the fields into it.
         */
        void done(SerimKeyPadVO vo);
        void cancel(SerimKeyPadVO vo);
    }

    /**
     * Must be called before the user can reach any commit path, because those paths invoke the
     * listener unchecked.
     */
    public void setInputKeyPadListener(inputKeyPadListener listener){
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Schedules hiding the system keyboard 100 ms later, unregisters the activity layout
        // listener so it stops moving this panel, then closes the dialog. It runs on a background
        // tap, any touch on the scroll background, and every commit path.
        try {
            Handler handlerTime = new Handler();
            handlerTime.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm;
                    try {
                        imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SerimKeyPad.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }catch (Exception e){}
                }
            }, 100);
        }catch (Exception e){}
        // mRootView is null until init has run, in which case there is no listener to remove.
        if(mRootView != null)
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.dismiss();
    }

    @Override
    public void show() {
        // Dialog runs onCreate, and with it init, during the first show.
        super.show();

    }

    /**
     * 소프트키의 유무를 리턴
     *
     * @return 소프트키 네비게이션 바가 있다면 true, 없다면 false
     */
    private boolean hasSoftMenu() {
        // Decided from two device probes: an on-screen navigation bar is assumed when the device
        // reports neither a permanent menu key nor a hardware back key.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        boolean c1 = vc.hasPermanentMenuKey();
        boolean c2 = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !c1 && !c2;
    }

    /**
     * 리소스로 부터 구한 소프트 네비게이션 바의 높이 값을 리턴
     *
     * @return 소프트 네비게이션 바 높이
     */
    private int getSoftMenuHeight() {
        int softMenuHeight = 0;
        Resources resources = activity.getResources();
        // Looks up the platform dimension navigation_bar_height through the activity's resources.
        // An identifier of 0 means it was not found, and the height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            softMenuHeight = resources.getDimensionPixelSize(resourceId);
        }

        return softMenuHeight;
    }
    /**
     * keypadBaseHeight stores the first measured difference, and while it is 0 each layout pass
     * resets the panel margin. isKeyboardShowing makes margin changes happen only when the
     * keyboard state flips.
     */
    int keypadBaseHeight = 0;
    boolean isKeyboardShowing = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * On every global layout of the activity content view, measures how much of the window the
     * system keyboard covers and raises the keypad panel by that amount.
     */
    private void softKeyPadLayoutUpdate() {
        // The listener is attached to the host activity's content view, not to the dialog's own
        // views, and dismiss removes it from that same view.
        mRootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout callback already runs on the UI thread, so runOnUiThread executes
                // this immediately.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect r = new Rect();
                            mRootView.getWindowVisibleDisplayFrame(r);
                            // The covered height is the root view height minus the bottom of the
                            // visible frame, minus the navigation bar height when hasSoftMenu
                            // reports one. For example, a 2,000 px root, visible bottom at 1,200
                            // and a 100 px bar give 700.
                            int heightDiff = mRootView.getRootView().getHeight() - (r.bottom);

                            if(hasSoftMenu()){
                                heightDiff = heightDiff - getSoftMenuHeight();
                            }
                            if(keypadBaseHeight == 0){
                                keypadBaseHeight = heightDiff;

                                // The cast requires the panel's parent to be a FrameLayout. Any
                                // exception in this pass is swallowed by the surrounding catch.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) serim_keypad_layout.getLayoutParams();
                                layoutParams.bottomMargin = 0;
                                serim_keypad_layout.setLayoutParams(layoutParams);
                            }

                            // A covered height above 15 percent of the root height counts as the
                            // keyboard being open: 700 exceeds 300 for a 2,000 px root, so the
                            // bottom margin becomes 700.
                            if(heightDiff > mRootView.getRootView().getHeight() * 0.15){
                                if(!isKeyboardShowing){
                                    isKeyboardShowing = true;

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) serim_keypad_layout.getLayoutParams();
                                    layoutParams.bottomMargin = heightDiff;
                                    serim_keypad_layout.setLayoutParams(layoutParams);
                                }
                            } else {
                                // When the covered height drops back under the threshold, the
                                // margin returns to 0 once, on the transition.
                                if(isKeyboardShowing) {
                                    isKeyboardShowing = false;

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) serim_keypad_layout.getLayoutParams();
                                    layoutParams.bottomMargin = 0;
                                    serim_keypad_layout.setLayoutParams(layoutParams);
                                }
                            }
                        }catch (Exception e){}
                    }
                });
            }
        });
    }
}
