/*
 * A WebView that can be inflated from a layout and lets the screen turn geolocation on or off
 * through its WebSettings.
 */
package dordabex.bhavin.demo.dordabex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the main screen's layout holds.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }
}
