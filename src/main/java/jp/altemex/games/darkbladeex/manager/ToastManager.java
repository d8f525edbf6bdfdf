/*
 * Shows a text to the user as a long-lasting toast on the given context.
 */
package jp.altemex.games.darkbladeex.manager;

import android.content.Context;
import android.widget.Toast;

public class ToastManager
{
	public static void showToast(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
