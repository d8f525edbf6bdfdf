package jp.altemex.games.darkbladeex.store;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.telteza.BeyondActivity;
import com.telteza.CletActivity;
import com.telteza.GGPurchaseActivity;
import com.telteza.IStore;

import jp.altemex.games.darkbladeex.store.util.IabHelper;

/**
 * The game's Google Play store. A purchase goes through the in-app billing helper, and its result
 * reaches the engine as a buy event: M_E_SUCCESS when the item was paid for, M_E_ERROR otherwise.
 */
public class PlayStore implements IStore {
	private static final String TAG = "PlayStore";

	// Request code under which the billing screen's result comes back to onActivityResult.
	private static final int RC_REQUEST = 10001;

	private final IabHelper mIabHelper;
	private boolean mEnable = false;

	public PlayStore(Activity activity) {
		mIabHelper = new IabHelper();
	}

	public IabHelper getIabHelper() {
		return mIabHelper;
	}

	@Override
	public void init() {
		Log.d(TAG, "init");
	}

	@Override
	public String getName() {
		return "GooglePlay";
	}

	@Override
	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	@Override
	public boolean getEnable() {
		return mEnable;
	}

	/**
	 * Runs off the UI thread (BeyondActivity's BuyTask). A disabled store fails at once.
	 */
	@Override
	public void buyItem(String item_id) {
		Log.d(TAG, "buyItem " + item_id);
		// Reports M_E_ERROR without calling the billing helper.
		if (!mEnable) {
			sendBuyEvent(false, item_id);
			return;
		}
		// The purchase result comes back only through this listener; its paid flag and sku go to
		// the engine as they are.
		mIabHelper.launchPurchaseFlow(item_id, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean paid, String sku) {
				sendBuyEvent(paid, sku);
			}
		});
	}

	/**
	 * The handler's BUY_ITEM case reads args[1] as the product id; args[0] names the store, as
	 * "NULL" does in buyItemNULL. data is not used.
	 */
	@Override
	public Message setBuyItem(String item_id, byte[] data) {
		Message msg = new Message();
		msg.what = BeyondActivity.BUY_ITEM;
		msg.obj = new String[] { getName(), item_id };
		return msg;
	}

	/**
	 * The purchased item id is left where the engine reads the purchase result info
	 * (AppThread.getInfoString(0)), or null when nothing was bought.
	 */
	private void sendBuyEvent(boolean paid, String item_id) {
		Log.d(TAG, "buy " + item_id + (paid ? " paid" : " not paid"));
		// Set before the event is sent, so the engine finds this purchase's id when it handles the
		// event; getBytes uses the platform's default charset.
		GGPurchaseActivity.retParam = paid ? item_id.getBytes() : null;
		// The second argument is always null here.
		CletActivity.handleSendBuyEvent(paid ? BeyondActivity.M_E_SUCCESS : BeyondActivity.M_E_ERROR, null);
	}
}
