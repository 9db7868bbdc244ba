package unnamed;

import android.webkit.WebViewClient;

/**
 * Keeps the SUNAT pages a mailbox message links to inside the app's WebView.
 */
public final class SunatWebViewClient extends WebViewClient {
}
