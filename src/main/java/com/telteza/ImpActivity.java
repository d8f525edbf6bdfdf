/*
 * Activity offering purchase entry points and a toast helper; buyItem passes no item data and
 * reports through CletActivity.handleSendBuyEvent with 0 and null.
 */
package com.telteza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class ImpActivity extends Activity{
    public static final int BUY_ITEM          = 502;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	public void initPurchase(String AppID, String PID, String BP_IP, int BP_Port) {
	}
		
	public void popPurchaseDlg(String PID, String pName) {
 	}
	
	public void buyItem(String PID, String pName) {		
		CletActivity.handleSendBuyEvent(0, null);
	}
	
  public void ShowToast(Context con, String str){
	 Toast toast = Toast.makeText(con, str, Toast.LENGTH_LONG);
	 toast.show();
   }
    
}
