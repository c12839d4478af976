/*
 * Shows the page at start_url in a WebView and turns its page, file-chooser and window events into
 * WebViewBus posts that this activity handles in its own @Subscribe methods. Those methods toggle
 * the loading view, launch the system picker, or add and remove child WebViews. The page reaches
 * the keypad through the Android interface, and on done the edited row goes back to the page's
 * ReturnFunction. The activity stays registered on the bus from onCreate to onDestroy.
 */
package co.kr.dorvelix.market_dev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.otto.Subscribe;

import org.json.JSONException;

import co.kr.dorvelix.market_dev.Bus.BusClasses;
import co.kr.dorvelix.market_dev.Bus.WebViewBus;
import co.kr.dorvelix.market_dev.Dialog.SerimKeyPad;
import co.kr.dorvelix.market_dev.Dialog.SerimKeyPadVO;

/**
 * The market's ledger in a WebView; the page opens SerimKeyPad for a row through the "Android" interface.
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /**
     * Request code of the file picker; onActivityResult answers the page only for this code.
     */
    private static final int FILE_CHOOSER = 1;

    private WebView webView;
    private View loadingView;
    /**
     * The page's pending file-input callback, held from onFilePathTransffer until onActivityResult
     * answers it; null when no choice is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        loadingView = findViewById(R.id.loading_view);

        // Registered before the first load, so the OpenLoadingView posted by the first
        // onPageStarted finds this subscriber.
        WebViewBus.getInstance().register(this);
        setUpWebView(webView);
        // Added before loadUrl because an injected object becomes visible to page scripts only
        // from the next page load on.
        webView.addJavascriptInterface(new KeyPadInterface(), "Android");
        webView.loadUrl(getString(R.string.start_url));
    }

    @Override
    protected void onDestroy() {
        WebViewBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void setUpWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple windows supported, window.open in the page goes to onCreateWindow instead
        // of loading in this view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                WebViewBus.getInstance().post(new BusClasses.OpenLoadingView());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewBus.getInstance().post(new BusClasses.CloseLoadingView());
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true keeps the callback; the WebView needs onReceiveValue called on it
                // once before the page can open another chooser.
                WebViewBus.getInstance().post(new BusClasses.filePathTransffer(callback));
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // True means a window will be created: resultMsg must go back with a WebView in
                // its transport, which onAddWebView does.
                WebViewBus.getInstance().post(new BusClasses.AddWebView(resultMsg));
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                WebViewBus.getInstance().post(new BusClasses.CloseWebView(window));
            }
        });
    }

    @Subscribe
    public void onOpenLoadingView(BusClasses.OpenLoadingView event) {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onCloseLoadingView(BusClasses.CloseLoadingView event) {
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onFilePathTransffer(BusClasses.filePathTransffer event) {
        filePathCallback = event.getThisObject();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel parseResult yields null, which still ends the page's pending choice.
        if (requestCode == FILE_CHOOSER && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so a later result with the same code does not reach a spent callback.
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onAddWebView(BusClasses.AddWebView event) {
        // Set up like the main view so the child can open windows of its own; added last, it is
        // drawn over the main view.
        WebView child = new WebView(this);
        setUpWebView(child);
        ((ViewGroup) webView.getParent()).addView(child, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Putting the child into the transport and sending the message makes the page's new window
        // load into the child.
        Message message = event.getThisTransport();
        ((WebView.WebViewTransport) message.obj).setWebView(child);
        message.sendToTarget();
    }

    @Subscribe
    public void onCloseWebView(BusClasses.CloseWebView event) {
        WebView child = event.getThisWebView();
        ((ViewGroup) child.getParent()).removeView(child);
        child.destroy();
    }

    /**
     * The page calls these methods on a WebView background thread, so openKeyPad moves the dialog
     * work to the UI thread.
     */
    class KeyPadInterface {
        /**
         * Opens the keypad for a row of the ledger; done hands the row to the page's ReturnFunction.
         */
        @JavascriptInterface
        public void openKeyPad(String rowJson) {
            final SerimKeyPadVO vo;
            try {
                vo = new SerimKeyPadVO(rowJson);
            } catch (JSONException e) {
                // Malformed JSON is only logged: no dialog opens and the page gets no answer.
                Log.e(TAG, "openKeyPad() " + e.getMessage());
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SerimKeyPad keyPad = new SerimKeyPad(MainActivity.this, vo, MainActivity.this);
                    keyPad.setInputKeyPadListener(new SerimKeyPad.inputKeyPadListener() {
                        @Override
                        public void done(SerimKeyPadVO vo) {
                            // If ReturnFunction holds a function name f, the page runs f(...) with
                            // the edited row's JSON; the null callback drops the script's result.
                            webView.evaluateJavascript(vo.ReturnFunction + "(" + vo.getJsonObjectToString() + ")", null);
                        }

                        @Override
                        public void cancel(SerimKeyPadVO vo) {
                        }
                    });
                    keyPad.show();
                }
            });
        }
    }
}
