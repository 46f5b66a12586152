// Stand-in for androidx.appcompat's AppCompatTextView (androidx is not served here): the platform
// TextView does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    /**
     * Only the Context constructor; androidx also takes an AttributeSet for XML layouts.
     */
    public AppCompatTextView(Context context) {
        super(context);
    }
}
