package jp.altemex.games.darkbladeex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.altemex.games.darkbladeex.manager.URLManager;

/**
 * Shows the game server's reward page. Leaving the screen sets URLManager.rewardCloseState,
 * which the engine reads and clears through WEB_REWARD.
 */
public class RewardActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this screen instead of opening a browser.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		mWebView.loadUrl(URLManager.getReward());
	}

	@Override
	protected void onDestroy() {
		URLManager.rewardCloseState = true;
		mWebView.destroy();
		super.onDestroy();
	}
}
