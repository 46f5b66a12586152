// Stand-in for the camera scanner's screen (a device, not rebuilt here): an empty Activity that the
// app can start. A run or test answers it as the scanner would, with RESULT_OK and the extra
// SCAN_RESULT holding the code.
package com.google.zxing.client.android;

import android.app.Activity;

/**
 * The body is empty, so unlike the real scanner it never opens a camera or sets a result.
 */
public class CaptureActivity extends Activity {
}
