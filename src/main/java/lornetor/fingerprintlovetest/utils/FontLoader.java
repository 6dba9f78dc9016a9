/*
 * Loads the handwritten typeface from assets on the first call and returns the same cached
 * Typeface on later calls, ignoring their context.
 */
package lornetor.fingerprintlovetest.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
	
	private static Typeface cachedFontHandwritten;
	
	public static Typeface getFontHandwritten(Context context) {
		if (cachedFontHandwritten ==null) {
			cachedFontHandwritten = Typeface.createFromAsset(context.getAssets(),"fonts/ltfont.ttf");
		}
		return cachedFontHandwritten;
	}

	
}
