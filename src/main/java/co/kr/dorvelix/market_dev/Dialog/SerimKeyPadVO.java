package co.kr.dorvelix.market_dev.Dialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네이티브의 키페드 데이터를 관리할 VO 클래스
 */

public class SerimKeyPadVO {
    /**
     * All fields are public, mutable Strings that start as "", so they stay non-null unless code
     * sets them to null. The random-price popup writes into them directly.
     */
    public String ReturnFunction = "";                  //앱에서 사용함녀 됨 (통신을 끝낼때 콜백에서 실행할 함수명)
    public String SEQ_BUYER = "";                       //웹으로 전달할 필요 있는데 보내기내 반납하기 둘다 공통으로 사용. (staff 고객사 PK)
    public String BUYER_NAME = "";                      //웹으로 전달할 필요 있는데 보내기내 반납하기 둘다 공통으로 사용
    public String SEQ_TRADE_DETAIL = "";                //웹으로 전달할 필요 있는데 보내기내 반납하기 둘다 공통으로 사용 (staff 거래장 :PK)
    public String FOCUS = "";                           //키패드 열렸을때 포커스 가져올 포지션: 앱에서 사용함
    public String ROW_NUM = "";                         //해당 로우 번호 (보내기) (반납하기:ROW_NUM_RETURN)
    public String SEQ_PRODUCT = "";                     //해당 로우의 ITEM_NAME 의 PK , 앱자체 에서만 사용함
    public String ITEM_NAME = "";                       //해당 로우의 선택한 ITEM_NAME
    public String UNIT_VIEW = "";                       //해당 로우의 ITEM_NAME  의 UNIT 셀렉트 박스 최대 4개 처리 : UNIT_JSON 여기에 들어감  || 앱에서는 반환 함수 변수명 3번 뿐이임
    public String UNIT_VIEW2 = "";                      //해당 로우의 ITEM_NAME  의 UNIT 셀렉트 박스 최대 4개 처리                     || 앱에서는 반환 함수 변수명 1번 뿐이임
    public String UNIT_VIEW3 = "";                      //해당 로우의 ITEM_NAME  의 UNIT 셀렉트 박스 최대 4개 처리                     || 앱에서는 반환 함수 변수명 2번 뿐이임
    public String UNIT_VIEW4 = "";                      //해당 로우의 ITEM_NAME  의 UNIT 셀렉트 박스 최대 4개 처리 : 기본적으로 BOX 완/세

    public String UNIT_TITLE = "";                      //해당 로우의 ITEM_NAME  의 UNITTITLE, 보여지는 단위? : ex) 정?
    public String SHOP_COUNT = "";                      //해당 로우의 매장재고 : 없으면 ''
    public String STORE_COUNT = "";                     //해당 로우의 창고재고 : 없으면 ''

    public String ITEM_COUNT = "";                      //해당 로우의 SHOP_COUNT Input 의 value : 없으면 ''
    public String UNIT_PRICE = "";                      //해당 로우의 UNIT_PRICE Input 의 value : 없으면 '' : iPad 상 변수명 BOX이지만, 완단위 총가격넣으면됨.
    public String YN_TAX = "";                          //해당 로우의 YN_TAX 체크 유무 체크되면:Y 아니면 N
    public String TAX_PRICE = "";                       //해당 로우의 YN_TAX 체크 됬을때 input 되는 텍스트 값
    public String TOTAL_PRICE = "";                     //해당 로우의 Total_PRICE  Input 의 value
    public String RANDOM_UNIT_PRICE1 = "";              //해당 로우의 RANDOM_UNIT_PRICE1 Input 의 value
    public String RANDOM_UNIT_PRICE2 = "";              //해당 로우의 RANDOM_UNIT_PRICE2 Input 의 value
    public String RANDOM_UNIT_PRICE3 = "";              //해당 로우의 RANDOM_UNIT_PRICE3 Input 의 value (불량품)

    public String YN_BUY_UNIT_PRICE = "";               // Y or N
    public String BUY_UNIT_PRICE = "";                  //해당 로우의 그냥 테이블에  있는  BUY_UNIT_BOX_PRICE Input 의 value (불량품전용)

    public String TRADE_DAY1 = "";                      //해당 로우의 HIDDEN인풋 TRADE_DAY1  의 value  (각각 동지)
    public String TRADE_DAY2 = "";                      //해당 로우의 HIDDEN인풋 TRADE_DAY2  의 value  (각각 대지)
    public String TRADE_DAY3 = "";                      //해당 로우의 HIDDEN인풋 TRADE_DAY3  의 value  (각각 기준일)
    public String CUSTOM_PRICE_1 = "";                  //해당 로우의 HIDDEN인풋 CUSTOM_PRICE_1  의 value (각각 최근 시세)
    public String CUSTOM_PRICE_2 = "";                  //해당 로우의 HIDDEN인풋 CUSTOM_PRICE_2  의 value  (각각 최근 평균가)
    public String CUSTOM_PRICE_3 = "";                  //해당 로우의 HIDDEN인풋 CUSTOM_PRICE_3  의 value  (각각 대지삭제가능)
    public String MEMO1  = "";                          //해당 로우의 HIDDEN인풋 MEMO1 의 value(메모)
    public String MEMO2 = "";                           //해당 로우의 HIDDEN인풋 MEMO2 Input 의 value(특이사항)
    public String TARGET = "";                          //FARE
    public String STD = "";                             //FARE
    public String FARE_UNIT_PRICE = "";                 //FARE
    public String FARE_PRICE = "";                      //FARE
    public String YN_RANDOM_UNIT_PRICE = "";            // Y or N
    public String SEQ_UNIT_GROUP = "";

    /**
     * Leaves every field at "". That includes the four numeric fields, which the JSON constructors
     * would set to "0".
     */
    public SerimKeyPadVO(){}

    /**
     * Only malformed JSON throws here, because each field read swallows its own errors. This reads
     * the same keys as the JSONObject constructor; the order differs, which has no effect since
     * each key goes to its own field.
     */
    public SerimKeyPadVO(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        ReturnFunction = checkEmpty("ReturnFunction", jsonObject);
        SEQ_BUYER = checkEmpty("SEQ_BUYER", jsonObject);
        BUYER_NAME = checkEmpty("BUYER_NAME", jsonObject);
        SEQ_TRADE_DETAIL = checkEmpty("SEQ_TRADE_DETAIL", jsonObject);
        FOCUS = checkEmpty("FOCUS", jsonObject);
        ROW_NUM = checkEmpty("ROW_NUM", jsonObject);
        SEQ_PRODUCT = checkEmpty("SEQ_PRODUCT", jsonObject);
        ITEM_NAME = checkEmpty("ITEM_NAME", jsonObject);
        UNIT_VIEW = checkEmpty("UNIT_VIEW", jsonObject);
        UNIT_VIEW2 = checkEmpty("UNIT_VIEW2", jsonObject);
        UNIT_VIEW3 = checkEmpty("UNIT_VIEW3", jsonObject);
        UNIT_VIEW4 = checkEmpty("UNIT_VIEW4", jsonObject);
        UNIT_TITLE = checkEmpty("UNIT_TITLE", jsonObject);
        SHOP_COUNT = checkEmpty("SHOP_COUNT", jsonObject);
        STORE_COUNT = checkEmpty("STORE_COUNT", jsonObject);
        ITEM_COUNT = checkEmptyNumber("ITEM_COUNT", jsonObject);
        UNIT_PRICE = checkEmptyNumber("UNIT_PRICE", jsonObject);
        YN_TAX = checkEmpty("YN_TAX", jsonObject);
        TAX_PRICE = checkEmptyNumber("TAX_PRICE", jsonObject);
        TOTAL_PRICE = checkEmptyNumber("TOTAL_PRICE", jsonObject);
        RANDOM_UNIT_PRICE1 = checkEmpty("RANDOM_UNIT_PRICE1", jsonObject);
        RANDOM_UNIT_PRICE2 = checkEmpty("RANDOM_UNIT_PRICE2", jsonObject);
        RANDOM_UNIT_PRICE3 = checkEmpty("RANDOM_UNIT_PRICE3", jsonObject);
        YN_BUY_UNIT_PRICE = checkEmpty("YN_BUY_UNIT_PRICE", jsonObject);
        BUY_UNIT_PRICE = checkEmpty("BUY_UNIT_PRICE", jsonObject);
        TRADE_DAY1 = checkEmpty("TRADE_DAY1", jsonObject);
        TRADE_DAY2 = checkEmpty("TRADE_DAY2", jsonObject);
        TRADE_DAY3 = checkEmpty("TRADE_DAY3", jsonObject);
        CUSTOM_PRICE_1 = checkEmpty("CUSTOM_PRICE_1", jsonObject);
        CUSTOM_PRICE_2 = checkEmpty("CUSTOM_PRICE_2", jsonObject);
        CUSTOM_PRICE_3 = checkEmpty("CUSTOM_PRICE_3", jsonObject);
        MEMO1 = checkEmpty("MEMO1", jsonObject);
        MEMO2 = checkEmpty("MEMO2", jsonObject);
        TARGET = checkEmpty("TARGET", jsonObject);
        STD = checkEmpty("STD", jsonObject);
        FARE_UNIT_PRICE = checkEmpty("FARE_UNIT_PRICE", jsonObject);
        FARE_PRICE = checkEmpty("FARE_PRICE", jsonObject);
        YN_RANDOM_UNIT_PRICE = checkEmpty("YN_RANDOM_UNIT_PRICE", jsonObject);
        SEQ_UNIT_GROUP = checkEmpty("SEQ_UNIT_GROUP", jsonObject);
    }

    /**
     * Uses the same keys and the same fallbacks as the String constructor. A null jsonObject does
     * not throw: every field gets "" or "0".
     */
    public SerimKeyPadVO(JSONObject jsonObject) throws JSONException {

        ReturnFunction = checkEmpty("ReturnFunction", jsonObject);
        ROW_NUM = checkEmpty("ROW_NUM", jsonObject);
        SEQ_PRODUCT = checkEmpty("SEQ_PRODUCT", jsonObject);
        SEQ_BUYER = checkEmpty("SEQ_BUYER", jsonObject);
        BUYER_NAME = checkEmpty("BUYER_NAME", jsonObject);
        SEQ_TRADE_DETAIL = checkEmpty("SEQ_TRADE_DETAIL", jsonObject);
        FOCUS = checkEmpty("FOCUS", jsonObject);
        ITEM_NAME = checkEmpty("ITEM_NAME", jsonObject);
        UNIT_VIEW = checkEmpty("UNIT_VIEW", jsonObject);
        UNIT_VIEW2 = checkEmpty("UNIT_VIEW2", jsonObject);
        UNIT_VIEW3 = checkEmpty("UNIT_VIEW3", jsonObject);
        UNIT_VIEW4 = checkEmpty("UNIT_VIEW4", jsonObject);
        UNIT_TITLE = checkEmpty("UNIT_TITLE", jsonObject);
        SHOP_COUNT = checkEmpty("SHOP_COUNT", jsonObject);
        STORE_COUNT = checkEmpty("STORE_COUNT", jsonObject);
        ITEM_COUNT = checkEmptyNumber("ITEM_COUNT", jsonObject);
        YN_TAX = checkEmpty("YN_TAX", jsonObject);
        UNIT_PRICE = checkEmptyNumber("UNIT_PRICE", jsonObject);
        TAX_PRICE = checkEmptyNumber("TAX_PRICE", jsonObject);
        TOTAL_PRICE = checkEmptyNumber("TOTAL_PRICE", jsonObject);
        RANDOM_UNIT_PRICE1 = checkEmpty("RANDOM_UNIT_PRICE1", jsonObject);
        RANDOM_UNIT_PRICE2 = checkEmpty("RANDOM_UNIT_PRICE2", jsonObject);
        RANDOM_UNIT_PRICE3 = checkEmpty("RANDOM_UNIT_PRICE3", jsonObject);
        YN_BUY_UNIT_PRICE = checkEmpty("YN_BUY_UNIT_PRICE", jsonObject);
        BUY_UNIT_PRICE = checkEmpty("BUY_UNIT_PRICE", jsonObject);
        TRADE_DAY1 = checkEmpty("TRADE_DAY1", jsonObject);
        TRADE_DAY2 = checkEmpty("TRADE_DAY2", jsonObject);
        TRADE_DAY3 = checkEmpty("TRADE_DAY3", jsonObject);
        CUSTOM_PRICE_1 = checkEmpty("CUSTOM_PRICE_1", jsonObject);
        CUSTOM_PRICE_2 = checkEmpty("CUSTOM_PRICE_2", jsonObject);
        CUSTOM_PRICE_3 = checkEmpty("CUSTOM_PRICE_3", jsonObject);
        MEMO1 = checkEmpty("MEMO1", jsonObject);
        MEMO2 = checkEmpty("MEMO2", jsonObject);
        TARGET = checkEmpty("TARGET", jsonObject);
        STD = checkEmpty("STD", jsonObject);
        FARE_UNIT_PRICE = checkEmpty("FARE_UNIT_PRICE", jsonObject);
        FARE_PRICE = checkEmpty("FARE_PRICE", jsonObject);
        YN_RANDOM_UNIT_PRICE = checkEmpty("YN_RANDOM_UNIT_PRICE", jsonObject);
        SEQ_UNIT_GROUP = checkEmpty("SEQ_UNIT_GROUP", jsonObject);
    }

    /**
     * Reads one key as a string. Any failure gives "" instead of an exception, including a missing
     * key or a null jsonObject. So every field is non-null after construction, and an absent key
     * never makes a constructor fail.
     */
    private String checkEmpty(String columnName, JSONObject jsonObject){
        try{
            return jsonObject.getString(columnName);
        } catch(Exception e){
            return "";
        }
    }

    /**
     * Works like checkEmpty but falls back to "0" instead of "". Only ITEM_COUNT, UNIT_PRICE,
     * TAX_PRICE and TOTAL_PRICE use it. The other price fields (RANDOM_UNIT_PRICE1..3,
     * BUY_UNIT_PRICE, FARE_UNIT_PRICE, FARE_PRICE) still come back as "" when absent.
     */
    private String checkEmptyNumber(String columnName, JSONObject jsonObject){
        String returnText = "0";

        try{
            returnText = jsonObject.getString(columnName);
            // An empty string counts as a missing key here. So these numeric fields never end up
            // empty: a missing or "" ITEM_COUNT reads as "0", while a present "15" stays "15".
            if("".equals(returnText))
                returnText = "0";
        } catch(Exception ignored){ }

        return returnText;
    }

    /**
     * Exact, case-sensitive match: only "Y" gives true, while "y", "N" and "" give false.
     */
    public boolean isYN_TAX() {
        return "Y".equals(YN_TAX);
    }

    /**
     * Same exact "Y" check, on YN_BUY_UNIT_PRICE. The random-price popup uses it to choose whether
     * the BUY_UNIT_PRICE input or the RANDOM_UNIT_PRICE3 input is shown and saved.
     */
    public boolean isShowBUY_UNIT_PRICE(){
        return "Y".equals(YN_BUY_UNIT_PRICE);
    }

    /**JSONObject 형태로 변경 시켜서 넘겨주기**/
    public JSONObject getJsonObjectToString(){
        // Writes each field under the same key the constructors read. So new
        // SerimKeyPadVO(vo.getJsonObjectToString()) restores every field, with one exception: an
        // empty ITEM_COUNT, UNIT_PRICE, TAX_PRICE or TOTAL_PRICE comes back as "0". Despite the
        // method name, the result is a JSONObject, not a String.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ReturnFunction", ReturnFunction);
            jsonObject.put("SEQ_BUYER", SEQ_BUYER);
            jsonObject.put("BUYER_NAME", BUYER_NAME);
            jsonObject.put("SEQ_TRADE_DETAIL", SEQ_TRADE_DETAIL);
            jsonObject.put("FOCUS", FOCUS);
            jsonObject.put("ROW_NUM", ROW_NUM);
            jsonObject.put("SEQ_PRODUCT", SEQ_PRODUCT);
            jsonObject.put("ITEM_NAME", ITEM_NAME);
            jsonObject.put("UNIT_VIEW", UNIT_VIEW);
            jsonObject.put("UNIT_VIEW2", UNIT_VIEW2);
            jsonObject.put("UNIT_VIEW3", UNIT_VIEW3);
            jsonObject.put("UNIT_VIEW4", UNIT_VIEW4);
            jsonObject.put("UNIT_TITLE", UNIT_TITLE);
            jsonObject.put("SHOP_COUNT", SHOP_COUNT);
            jsonObject.put("STORE_COUNT", STORE_COUNT);
            jsonObject.put("ITEM_COUNT", ITEM_COUNT);
            jsonObject.put("YN_TAX", YN_TAX);
            jsonObject.put("UNIT_PRICE", UNIT_PRICE);
            jsonObject.put("TAX_PRICE", TAX_PRICE);
            jsonObject.put("TOTAL_PRICE", TOTAL_PRICE);
            jsonObject.put("RANDOM_UNIT_PRICE1", RANDOM_UNIT_PRICE1);
            jsonObject.put("RANDOM_UNIT_PRICE2", RANDOM_UNIT_PRICE2);
            jsonObject.put("RANDOM_UNIT_PRICE3", RANDOM_UNIT_PRICE3);
            jsonObject.put("YN_BUY_UNIT_PRICE", YN_BUY_UNIT_PRICE);
            jsonObject.put("BUY_UNIT_PRICE", BUY_UNIT_PRICE);
            jsonObject.put("TRADE_DAY1", TRADE_DAY1);
            jsonObject.put("TRADE_DAY2", TRADE_DAY2);
            jsonObject.put("TRADE_DAY3", TRADE_DAY3);
            jsonObject.put("CUSTOM_PRICE_1", CUSTOM_PRICE_1);
            jsonObject.put("CUSTOM_PRICE_2", CUSTOM_PRICE_2);
            jsonObject.put("CUSTOM_PRICE_3", CUSTOM_PRICE_3);
            jsonObject.put("MEMO1", MEMO1);
            jsonObject.put("MEMO2", MEMO2);
            jsonObject.put("TARGET", TARGET);
            jsonObject.put("STD", STD);
            jsonObject.put("FARE_UNIT_PRICE", FARE_UNIT_PRICE);
            jsonObject.put("FARE_PRICE", FARE_PRICE);
            jsonObject.put("YN_RANDOM_UNIT_PRICE", YN_RANDOM_UNIT_PRICE);
            jsonObject.put("SEQ_UNIT_GROUP", SEQ_UNIT_GROUP);
        } catch (JSONException e) {
            // Callers must handle a null result. The exception is discarded, and no partly filled
            // object is returned.
            return null;
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        // Not every field is listed. BUYER_NAME, TARGET, STD, FARE_UNIT_PRICE, FARE_PRICE and
        // YN_RANDOM_UNIT_PRICE are left out, so use getJsonObjectToString() when the full state is
        // needed.
        return "SerimKeyPadVO{" +
                "ReturnFunction='" + ReturnFunction + '\'' +
                ", SEQ_BUYER='" + SEQ_BUYER + '\'' +
                ", SEQ_TRADE_DETAIL='" + SEQ_TRADE_DETAIL + '\'' +
                ", FOCUS='" + FOCUS + '\'' +
                ", ROW_NUM='" + ROW_NUM + '\'' +
                ", SEQ_PRODUCT='" + SEQ_PRODUCT + '\'' +
                ", ITEM_NAME='" + ITEM_NAME + '\'' +
                ", SHOP_COUNT='" + SHOP_COUNT + '\'' +
                ", STORE_COUNT='" + STORE_COUNT + '\'' +
                ", ITEM_COUNT='" + ITEM_COUNT + '\'' +
                ", UNIT_PRICE='" + UNIT_PRICE + '\'' +
                ", YN_TAX='" + YN_TAX + '\'' +
                ", TAX_PRICE='" + TAX_PRICE + '\'' +
                ", TOTAL_PRICE='" + TOTAL_PRICE + '\'' +
                ", RANDOM_UNIT_PRICE1='" + RANDOM_UNIT_PRICE1 + '\'' +
                ", RANDOM_UNIT_PRICE2='" + RANDOM_UNIT_PRICE2 + '\'' +
                ", RANDOM_UNIT_PRICE3='" + RANDOM_UNIT_PRICE3 + '\'' +
                ", YN_BUY_UNIT_PRICE='" + YN_BUY_UNIT_PRICE + '\'' +
                ", BUY_UNIT_PRICE='" + BUY_UNIT_PRICE + '\'' +
                ", TRADE_DAY1='" + TRADE_DAY1 + '\'' +
                ", TRADE_DAY2='" + TRADE_DAY2 + '\'' +
                ", TRADE_DAY3='" + TRADE_DAY3 + '\'' +
                ", CUSTOM_PRICE_1='" + CUSTOM_PRICE_1 + '\'' +
                ", CUSTOM_PRICE_2='" + CUSTOM_PRICE_2 + '\'' +
                ", CUSTOM_PRICE_3='" + CUSTOM_PRICE_3 + '\'' +
                ", MEMO1='" + MEMO1 + '\'' +
                ", MEMO2='" + MEMO2 + '\'' +
                ", UNIT_VIEW='" + UNIT_VIEW + '\'' +
                ", UNIT_VIEW2='" + UNIT_VIEW2 + '\'' +
                ", UNIT_VIEW3='" + UNIT_VIEW3 + '\'' +
                ", UNIT_VIEW4='" + UNIT_VIEW4 + '\'' +
                ", UNIT_TITLE='" + UNIT_TITLE + '\'' +
                ", SEQ_UNIT_GROUP='" + SEQ_UNIT_GROUP + '\'' +
                '}';
    }
}
