/*
 * Hosts text entry for the app as an EditText whose editing session is controlled by whether
 * objListener is set: each draw compares that with isEditing and, on a change, restores currentStr
 * and takes focus or clears text and focus. While a listener is set, every text change is reported
 * to it with the caret position, except the one change that follows onPressEnter. Touches and
 * pre-IME Enter keys are consumed here, and setConstraint picks a key listener that limits the
 * characters accepted.
 */
package com.telteza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telteza.util.ObjectListener;

public class InputBox extends EditText {

	/**
	 * Non-null means an editing session is active; draw and onTextChanged both branch on it.
	 */
	ObjectListener objListener = null;
	String currentStr = null;
	/**
	 * Records whether edit mode has already been applied, so onChangEditState runs once per
	 * listener transition rather than on every draw.
	 */
	private boolean isEditing = false;	
	boolean isNeedReset = false;
	boolean _isReturnPressed = false;
	
	public static final int CONSTRAINT_ANY = 0;
	public static final int CONSTRAINT_NUMBER = 1;
	public static final int CONSTRAINT_PASSWORD = 2;
	public static final int CONSTRAINT_EMAILADDRESS = 3;	
	public static final int CONSTRAINT_URL = 4;
	public static final int CONSTRAINT_PHONENUMBER = 5;
	
	public static int inputConstraint = -1;
	
	/**
	 * Static and overwritten by each new InputBox with its default listener, so setConstraint
	 * restores the listener of the most recently built box.
	 */
	static KeyListener keyListener = null;
	static DigitsKeyListener digitKeyListener = null;
	
	public InputBox(Context context) {
		super(context);
		keyListener = getKeyListener();
	}

	private void onChangEditState(boolean mode){
		if(mode){
			setText(currentStr);
			requestFocus();
		}else{
			// currentStr is cleared first so the following setText empties the field.
			currentStr = null;
			setText(currentStr);
			clearFocus();
		}
	}
	
	protected void onFocusChanged(boolean focused, int direction,	Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void draw(Canvas canvas) {
		
		// For example, when a listener is attached while isEditing is false, the next draw sets
		// isEditing to true and restores the text; once the listener is removed, a later draw
		// reverses it.
		if(isEditing){
			if(objListener == null){
				isEditing = false;
				onChangEditState(isEditing);
			}
		}else{
			if(objListener != null){
				isEditing = true;
				onChangEditState(isEditing);
			}
		}				
		
		Canvas bxCanvas = new Canvas();
		super.onDraw(bxCanvas);
	}	
	
	@Override
	public void onEditorAction(int actionCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrivateIMECommand(String action, Bundle data) {
		return super.onPrivateIMECommand(action, data);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		
		if(objListener != null){
			
			// Skips exactly one notification after Enter, then clears the flag so later edits are
			// reported again.
			if(_isReturnPressed){
				_isReturnPressed = false;
			}else{
				objListener.notifyed(ObjectListener.CHANGE, getText().toString(), this.getSelectionEnd());
			}
		}        
        return;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true without calling super means taps neither move the caret nor open the
		// keyboard.
		return true;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		
		// Enter is swallowed before the IME sees it; JletActivity.dispatchKeyEvent routes it to
		// onPressEnter instead.
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			return true;
		}else{
			return super.onKeyPreIme(keyCode, event);	
		}					
	}	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		offsetTopAndBottom(100);		
	}
	
	/**
	 * The flag suppresses the next change report, and the keyboard is hidden using the window
	 * token of the activity's shared input box.
	 */
	void onPressEnter(){		
		_isReturnPressed = true;
		InputMethodManager imm = (InputMethodManager)JletActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(JletActivity.getInputBox().getWindowToken(), 0);		
	}
	
	public void setConstraint(int constraint){
		
		inputConstraint = constraint;
		
		// CONSTRAINT_EMAILADDRESS and CONSTRAINT_URL reach the default branch and behave like
		// CONSTRAINT_ANY; number, password and phone use a DigitsKeyListener allowing a sign and a
		// decimal point.
		switch(constraint){
			case CONSTRAINT_ANY:
			{
				setKeyListener(this.keyListener);				
			}break;
			case CONSTRAINT_NUMBER:
			case CONSTRAINT_PASSWORD:
			case CONSTRAINT_PHONENUMBER:
			{		
				
				if(InputBox.digitKeyListener == null){
					DigitsKeyListener digitKeyListener = new DigitsKeyListener(true, true);
					setKeyListener(digitKeyListener);	
				}else{					
					setKeyListener(InputBox.digitKeyListener);	
				}				
			}break;
			default:
				setKeyListener(this.keyListener);
				break;
		}
	}
}
