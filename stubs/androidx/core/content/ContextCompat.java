// Stand-in for androidx.core's ContextCompat (androidx is not served here): each call is handed on
// to the Context method that does the work.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /**
     * This calls the Context method directly, while androidx also covers API levels that lack it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
