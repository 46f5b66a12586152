// Stand-in for androidx.appcompat's AppCompatSpinner (androidx is not served here): the platform
// Spinner does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
    /**
     * Only the Context constructor; androidx also takes an AttributeSet for XML layouts.
     */
    public AppCompatSpinner(Context context) {
        super(context);
    }
}
