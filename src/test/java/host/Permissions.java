/*
 * Answers the app's camera permission request. It takes the started permission dialog off the
 * queue and, on a grant, gives the permission to the application. It then calls the activity's
 * result callback with the request code the app used, and settles so the app's reaction has run.
 * It must follow the app's request, since it reads the last requested permission.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

/** Answers the camera permission request as the user would in the system's dialog. */
public final class Permissions {
    private Permissions() {
    }

    public static void answer(Screen screen, boolean grant) {
        String[] camera = {Manifest.permission.CAMERA};
        // the system's permission dialog, which the request started, closes
        shadowOf(screen.activity()).getNextStartedActivityForResult();
        // The grant is recorded before the callback runs, so any permission check the app makes
        // there already sees it.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        screen.activity().onRequestPermissionsResult(shadowOf(screen.activity()).getLastRequestedPermission().requestCode, camera, new int[]{result});
        screen.settle();
    }
}
