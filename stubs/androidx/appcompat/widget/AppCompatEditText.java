// Stand-in for androidx.appcompat's AppCompatEditText (androidx is not served here): the platform
// EditText does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

public class AppCompatEditText extends EditText {
    /**
     * Only the Context constructor; androidx also takes an AttributeSet for XML layouts.
     */
    public AppCompatEditText(Context context) {
        super(context);
    }
}
