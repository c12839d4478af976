/*
 * A dialog for editing the random unit prices of one keypad row stored in a SerimKeyPadVO. init
 * copies four price strings from the VO into edit fields. It shows either the buy-unit-price field
 * or the third random price field, and attaches one shared TextWatcher to all four. Save reformats
 * the visible fields with grouping commas, writes them back into the same VO instance, sets
 * YN_RANDOM_UNIT_PRICE to Y and hands the VO to the listener. Only the constructor taking a VO and
 * listener sets data and listener, and init and onClick read both.
 */
package co.kr.dorvelix.market_dev.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.kr.dorvelix.market_dev.R;

import java.text.DecimalFormat;

/**
 * 세림키패드에서 사용할 랜덤 단가 입력 팝업
 */
public class SerimKeypadRandomUnitInputPopup extends Dialog implements View.OnClickListener {

    /**
     * Receives the same VO object given to the constructor, already updated in place by save.
     */
    public interface inputKeyPadPopupListener {
        void save(SerimKeyPadVO vo);
    }

    private EditText random_unit_price1_popup;
    private EditText random_unit_price2_popup;
    private EditText random_unit_price3_popup;
    private EditText buy_unit_price_popup;

    private TextView save_btn;
    private TextView cancel_btn;

    private SerimKeyPadVO data;
    private inputKeyPadPopupListener listener;

    public SerimKeypadRandomUnitInputPopup(Context context) {
        super(context, R.style.serimKeypad);
    }

    public SerimKeypadRandomUnitInputPopup(Context context, SerimKeyPadVO vo, inputKeyPadPopupListener listener) {
        super(context, R.style.serimKeypad);
        this.data = vo;
        this.listener = listener;
    }

    public SerimKeypadRandomUnitInputPopup(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SerimKeypadRandomUnitInputPopup(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keypad_random_unit_popup_layout);
        init();
    }

    private void init(){

        random_unit_price1_popup = findViewById(R.id.random_unit_price1_popup);
        random_unit_price1_popup.setText(data.RANDOM_UNIT_PRICE1);
        random_unit_price2_popup = findViewById(R.id.random_unit_price2_popup);
        random_unit_price2_popup.setText(data.RANDOM_UNIT_PRICE2);
        random_unit_price3_popup = findViewById(R.id.random_unit_price3_popup);
        random_unit_price3_popup.setText(data.RANDOM_UNIT_PRICE3);
        buy_unit_price_popup = findViewById(R.id.buy_unit_price_popup);
        buy_unit_price_popup.setText(data.BUY_UNIT_PRICE);

        save_btn = findViewById(R.id.save_btn); save_btn.setOnClickListener(this);
        cancel_btn = findViewById(R.id.cancel_btn); cancel_btn.setOnClickListener(this);

        // YN_BUY_UNIT_PRICE of Y swaps the third random price row for the buy unit price row.
        // onClick repeats this test, so only the visible one of the two fields is saved.
        if(data.isShowBUY_UNIT_PRICE()){
            findViewById(R.id.buy_unit_price_layout_popup).setVisibility(View.VISIBLE);
            findViewById(R.id.random_unit_price3_layout_popup).setVisibility(View.GONE);
        } else {
            findViewById(R.id.buy_unit_price_layout_popup).setVisibility(View.GONE);
            findViewById(R.id.random_unit_price3_layout_popup).setVisibility(View.VISIBLE);
        }

        random_unit_price1_popup.addTextChangedListener(textWatcher);
        random_unit_price2_popup.addTextChangedListener(textWatcher);
        random_unit_price3_popup.addTextChangedListener(textWatcher);
        buy_unit_price_popup.addTextChangedListener(textWatcher);
    }

    /**텍스트 입력 리스너**/
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The formatted result is discarded, so the field keeps the typed text as entered;
            // commas appear only in the values save writes to the VO.
            inputTextAddComma(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.save_btn) {
            data.RANDOM_UNIT_PRICE1 = inputTextAddComma(random_unit_price1_popup.getText().toString());
            data.RANDOM_UNIT_PRICE2 = inputTextAddComma(random_unit_price2_popup.getText().toString());
            if(data.isShowBUY_UNIT_PRICE()){
                data.BUY_UNIT_PRICE = inputTextAddComma(buy_unit_price_popup.getText().toString());
            } else {
                data.RANDOM_UNIT_PRICE3 = inputTextAddComma(random_unit_price3_popup.getText().toString());
            }

            // Y marks that random prices were saved; cancel writes N to the same field.
            data.YN_RANDOM_UNIT_PRICE = "Y";
            listener.save(data);
            dismiss();
        } else if (id == R.id.cancel_btn) {
            // Cancel changes only this flag on the shared VO. The listener is not called, and
            // typed prices are not copied back.
            data.YN_RANDOM_UNIT_PRICE ="N";
            dismiss();
        }
    }

    /**숫자에 콤마넣는 함수**/
    private String inputTextAddComma(String str){
        if(str != null){
            // Empty input stays empty rather than becoming 0.
            if(str.length() == 0){
                return "";
            } else {
                // Commas are stripped before parsing, so reformatting is repeatable. For example,
                // "1234567.891" becomes "1,234,567.891", "1,200" stays "1,200", and "5.00" becomes
                // "5". At most three decimals are kept.
                DecimalFormat df = new DecimalFormat("###,###.###");
                double parsedStr = Double.parseDouble(str.replace(",",""));
                return df.format(parsedStr);
            }
        } else {
            return "";
        }
    }
}
