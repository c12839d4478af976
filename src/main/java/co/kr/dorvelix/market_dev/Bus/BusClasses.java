/*
 * Groups small event holder classes: each is either empty, so its type alone is the signal, or
 * holds one WebView-related value set in its constructor and read back through a getter.
 */
package co.kr.dorvelix.market_dev.Bus;

import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class BusClasses {
    public static class OpenLoadingView {

    }

    public static class CloseLoadingView {
    }

    /**
     * Wraps a ValueCallback that takes an array of Uri values.
     */
    public static class filePathTransffer {
        ValueCallback<Uri[]> thisObject;

        public filePathTransffer(ValueCallback<Uri[]> addView){
            thisObject = addView;
        }

        public ValueCallback<Uri[]> getThisObject(){
            return thisObject;
        }
    }

    /**
     * Each single-argument constructor leaves the other field null, so a receiver must check
     * whether the WebView or the Message is set.
     */
    public static class AddWebView {

        Message thisTransport = null;
        WebView thisWebView;
        public AddWebView(Message addTransport){
            thisTransport = addTransport;
        }
        public AddWebView(WebView addView){
            thisWebView = addView;
        }

        public AddWebView(WebView addView, Message addTransport){
            thisWebView = addView;
            thisTransport = addTransport;
        }

        public WebView getThisWebView(){
            return thisWebView;
        }

        public Message getThisTransport(){
            return thisTransport;
        }
    }

    public static class CloseWebView {
        WebView thisWebView;
        public CloseWebView(WebView addView){
            thisWebView = addView;
        }
        public WebView getThisWebView(){
            return thisWebView;
        }
    }
}
