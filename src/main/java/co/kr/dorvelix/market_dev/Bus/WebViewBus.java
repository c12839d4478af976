/*
 * Exposes one shared Otto Bus; the private constructor prevents instantiation.
 */
package co.kr.dorvelix.market_dev.Bus;

import com.squareup.otto.Bus;

public class WebViewBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private WebViewBus() {
    }
}
