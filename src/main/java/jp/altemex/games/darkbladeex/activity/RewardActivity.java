package jp.altemex.games.darkbladeex.activity;

import jp.altemex.games.darkbladeex.manager.URLManager;

/**
 * Shows the game server's reward page. Leaving the screen sets URLManager.rewardCloseState,
 * which the engine reads and clears through WEB_REWARD.
 */
public class RewardActivity extends HelpActivity {
	@Override
	protected String pageUrl() {
		return URLManager.getReward();
	}

	@Override
	protected void onLeave() {
		// super.onLeave is not called, so helpCloseState is left untouched.
		URLManager.rewardCloseState = true;
	}
}
