package webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A stand-in for the WebView host (the Chromium provider behind android.webkit), which Robolectric does not have.
 * It answers the one host call the app makes outside a WebView, WebChromeClient.FileChooserParams.parseResult:
 * the chosen file's Uri, or null for a cancelled chooser.
 */
public class WebViewHost {

    public static void install() {
        ClassLoader loader = WebViewHost.class.getClassLoader();
        final Object statics = Proxy.newProxyInstance(loader, new Class<?>[] { WebViewFactoryProvider.Statics.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (!"parseFileChooserResult".equals(method.getName())) return null;
                        return parseFileChooserResult((Integer) args[0], (Intent) args[1]);
                    }
                });
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] { WebViewFactoryProvider.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getStatics".equals(method.getName()) ? statics : null;
                    }
                });
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    private static Uri[] parseFileChooserResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) return null;
        return new Uri[] { intent.getData() };
    }
}
