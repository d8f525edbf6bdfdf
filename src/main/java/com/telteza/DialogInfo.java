package com.telteza;

import android.content.DialogInterface;

/**
 * Plain holder of the settings used to build one dialog.
 */
public class DialogInfo{
	 public int type;						//다이어로그 타입
	 public String title = "Info";			//제목
	 public String content;					//내용
     public DialogInterface.OnClickListener listener;		//버튼마다 이벤트 리스너
     /**
      * Defaults to false.
      */
     public boolean isAppPause = false;
}
