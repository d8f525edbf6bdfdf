/*
 * Keeps purchase state in static fields shared across the app and persists the last purchase
 * result under the key "purchased" in a private SharedPreferences file. buyItem records the item
 * id and parameters, clears any previous result and posts a BUY_ITEM message for a handler to act
 * on; save later stores the result string and mirrors it into retParam. onResponseThread then
 * starts a background poll that compares retParam with PID once per interval and reports success,
 * timeout or error through CletActivity.handleSendBuyEvent while a progress dialog is shown.
 * onCreate must run before del, which uses the static pref it sets.
 */
package com.telteza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class GGPurchaseActivity extends Activity {

	
	// ****************************************** 各種設定 ****************************************
	
    private static final boolean GG_DEBUG = true;

    private static String TAG = "Billing";

	public static String AppID;
	public static String BP_IP;
	public static int BP_Port;
	
    // Marketのコード
	public static final String Market = "KG";

	// マーケットゲームバージョン
	public static String GameVersion = "1.0.0." + Market;
	/**
	 * Result state shared through static fields: retItem is what a timed-out poll reports,
	 * retParam holds the stored purchase bytes and PID the id being bought.
	 */
	public static int retItem = -1;
	public static String PID = null;
	public static String PNAME = null;
	public static byte[] param = null;
	public static byte[] retParam = null;
	public static String purchased = null;
	// 戻り値
	public static final int M_E_ERROR = -1;
	public static final int M_E_SUCCESS = 0;
	// 定数
	public static final int BUY_ITEM = 502;
	public static final String PREF_DB = "pref_purchased";
	
	// 定数
	public static final int M_E_PAYMENT_CANCELED = -2002;
	public static final int M_E_PAYMENT_CLIENTINVALID = -2001;
	public static final int M_E_PAYMENT_INVALID = -2003;
	public static final int M_E_PAYMENT_NOTALLOWED = -2004;
	
	public static SharedPreferences pref;

	// ****************************************** 各種設定 終了***************************************

	static final int MAX_PROGRESS_COUNT = 10;
	/**
	 * Static, so a new poll overwrites the dialog and counter of any earlier one; onPreExecute
	 * resets both.
	 */
	static ProgressDialog progressDialog = null;
	static int count = 0;
	boolean isPurchaseThread = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 購入状態情報取得
		pref = getSharedPreferences(PREF_DB, MODE_PRIVATE);
		// Restores the saved result at startup so getPurchased can report it; an empty string
		// leaves retParam as it was.
		purchased = pref.getString("purchased", "");
		if(!purchased.isEmpty()){
			retParam = purchased.getBytes();
		}
		log("onCreate() GGPurchaseActivity:" + purchased);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// ****************************************** 購入処理 *******************************************
	// 各種情報の初期化を行う
	public void initPurchase(String appid, String pid, String ip, int port) {
		AppID = appid;
		BP_IP = ip;
		BP_Port = port;
	}

	/**
	 * Clears retParam and retItem so a result from an earlier purchase cannot match the new PID
	 * while polling. The message carries {pid, null}, with the second slot left empty.
	 */
	public void buyItem(String pid, byte[] param) {
		String[] itemInfo = { pid, null };
		PID = pid;
		GGPurchaseActivity.param = param;
		retParam = null;
		retItem = -1;
		isPurchaseThread = false;
		// 通知処理の開始
		Message msg = new Message();
		msg.what = BUY_ITEM;
		msg.obj = itemInfo;
		log("sendbuyItem pid /pName :" + itemInfo[0] + "," + itemInfo[1]);
		BeyondActivity.getHandler2().sendMessage(msg);
	}

	public String[] parser(String data, String delim) {
		return data.split(delim);
	}

	/**
	 * Trims the static PID, not the pid argument, at the first "@": "item01@x" becomes "item01".
	 */
	public void popPurchase(String pid) {
	// PIDの"@"以降を除き、純粋なPIDだけ取り出す
		String[] Pdata = parser(PID, "@");
		int len = Pdata.length;
		if (len > 0) {
			PID = Pdata[0];
		}
	}

	private void showDialog(String title, String message1) {}

	// ****************************************** 購入履歴 *******************************************
	public void save(String purchased) {

		// Non-null input is written and copied into retParam so a running poll can match it
		// against PID; null clears both. commit writes synchronously before returning.
		SharedPreferences pref = getSharedPreferences(PREF_DB, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String pch = pref.getString("purchased", "");
		if(null != purchased){
			if(purchased != pch){
				editor.putString("purchased", purchased);
				retParam = purchased.getBytes(); 
				log("=============================save(" + purchased + ")");
			}
		}
		else{
			editor.putString("purchased", "");
			retParam = null;
			log("=============================save(null)");
		}
		editor.commit();
	}
	
	public static void del() {

		log("=============================del(null)");

		// Uses the static pref set in onCreate, so it throws a NullPointerException if no instance
		// has been created yet.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("purchased", "");
		retParam = null;
		editor.commit();
	}
	
	public static String getPurchased(){
		// Falls back to the fixed text "not_purchased" when no result bytes are held.
		String str = "not_purchased";
		if(retParam != null){
			log("=============================getPurchased:" + new String(retParam));
			str = new String(retParam);
		}
		return str;
	}
	
	public static void reSetPurchased(){
		log("=============================reSetPurchased");
		del();
	}

	/**
	 * Starts the poll with 10 as the pass limit and 1000 ms between passes; doInBackground shows
	 * the resulting timing.
	 */
	public void onResponseThread() {
		log("onResponseThread");
		isPurchaseThread = true;
		(new ResponseAsyncThread()).execute(10, 1000);
	}

	private int PurchaseRes() {
		log("PurchaseRes()===========================");
		// 999 marks that no result has arrived yet; success is returned only when the stored bytes
		// read back as exactly PID.
		int Ret = 999;
		if(retParam != null){
			if(new String(retParam).equals(PID))
				Ret = M_E_SUCCESS;
		}
		return Ret;
	}

	class ResponseAsyncThread extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// count is static, so it must be reset here or a second purchase would start near the
			// limit and time out early.
			count = 0;
			progressDialog = null;
			progressDialog = ProgressDialog.show(GGPurchaseActivity.this, "wait",
					"アイテム購入を要請中です。");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The result has already been sent from doInBackground; this step only removes the
			// dialog.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected Integer doInBackground(Integer... values) {
			try {
				// With arguments (10, 1000), passes 1 to 9 each check PurchaseRes and then sleep
				// one second; pass 10 reports retItem without checking, so a purchase gets about
				// nine seconds. A match reports its code at once, and an interrupted sleep or any
				// other exception reports M_E_ERROR.
				while (!isCancelled()) {
					count++;
					if (count >= values[0]) {
						CletActivity.handleSendBuyEvent(retItem,null);
						return M_E_SUCCESS;
					}
					publishProgress(count);
					int isRet = PurchaseRes();
					if (isRet != 999) {
						CletActivity.handleSendBuyEvent(isRet,null);
						return isRet;
					}
					Thread.sleep(values[1]);
				}
				return M_E_SUCCESS;
			} catch (Exception e) {
				CletActivity.handleSendBuyEvent(M_E_ERROR,null);
				return M_E_ERROR;
			}
		}
	}

	static void log(String msg) {
		// Debug output goes to logcat under the "Billing" tag only while GG_DEBUG is true.
		if (GG_DEBUG)
			Log.d(TAG, msg);
	}
}
