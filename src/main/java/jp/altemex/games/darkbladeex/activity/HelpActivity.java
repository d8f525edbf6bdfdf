package jp.altemex.games.darkbladeex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.altemex.games.darkbladeex.manager.URLManager;

/**
 * Shows the game server's help page. Leaving the screen sets URLManager.helpCloseState, which the
 * engine reads and clears through WEB_HELP.
 */
public class HelpActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(this);
		// Links stay in this screen instead of opening a browser.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		mWebView.loadUrl(pageUrl());
	}

	@Override
	protected void onDestroy() {
		// Runs on every onDestroy, including one caused by recreation, and before the WebView is
		// destroyed.
		onLeave();
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * Subclasses override pageUrl and onLeave to reuse this screen for another page.
	 */
	protected String pageUrl() {
		return URLManager.getHelp();
	}

	protected void onLeave() {
		URLManager.helpCloseState = true;
	}
}
