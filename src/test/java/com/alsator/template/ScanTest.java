/*
 * Tests the scan flow on the new-lead form. Tapping the scan image asks for the camera permission,
 * and a grant starts the scanner. A scanned or typed code is then looked up through a RequestLeads
 * request, whose answer fills the form. Each test signs in through LeadsTest.leads against a fresh
 * backend copy and watches the request queue through Screen.watch or Screen.requests. A denied
 * permission, a cancelled scan and a blank result must send no lookup and leave the form empty.
 */
package com.alsator.template;

import static com.alsator.template.LeadsTest.leads;
import static com.alsator.template.LeadsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ProgressBar;

import com.alsator.template.valueObjects.RequestLeads;
import com.alsator.template.view.templates.ScanTemplateView;
import com.google.zxing.client.android.CaptureActivity;

import host.Backend;
import host.Permissions;
import host.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * True when any recorded request is a RequestLeads that carries a code; RequestLeads with a
     * null code are not counted as lookups.
     */
    static boolean lookups(List<Object> requests) {
        return requests.stream().anyMatch(r -> r instanceof RequestLeads && ((RequestLeads) r).getCode() != null);
    }

    @Test
    public void aScanAsksForTheCameraThenLooksTheCodeUpAndFillsTheForm() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend).tap("@ic_create").tap("@scan");
            // The first permission the app asks for must be the camera.
            assertEquals(Manifest.permission.CAMERA, shadowOf(screen.activity()).getLastRequestedPermission().requestedPermissions[0]);
            // Before the answer, the only activity started is the system's permission dialog, so
            // the scanner is never launched ahead of the permission.
            assertEquals("only the permission dialog", "android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(screen.activity()).peekNextStartedActivityForResult().intent.getAction());
            // Granting closes that dialog and lets the app start the scanner, which is then next
            // in the started-for-result queue.
            Permissions.answer(screen, true);
            Intent scanner = shadowOf(screen.activity()).peekNextStartedActivityForResult().intent;
            assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
            // The default of true makes this fail if the extra is missing, so the scanner must be
            // started with history saving explicitly turned off.
            assertFalse(scanner.getBooleanExtra("SAVE_HISTORY", true));

            // A one-element array lets the lambda below write the result.
            boolean[] lockedWhilePending = {false};
            // At the moment the lookup leaves the pending list, the listener records whether the
            // Code field was still disabled and a ProgressBar was showing inside the
            // ScanTemplateView. This catches the locked state before the app handles the answer.
            screen.watch(queued -> { }, answered -> lockedWhilePending[0] = !screen.field("Code").isEnabled()
                    && !Screen.find(Screen.find(screen.top(), ScanTemplateView.class).get(0), ProgressBar.class).isEmpty());
            screen.scan("C-1001");
            assertTrue(lockedWhilePending[0]);
            // Once the answer is handled and settled, the field is unlocked again.
            assertTrue(screen.field("Code").isEnabled());
            assertEquals("Lena", screen.field("First name").getText().toString());
            assertEquals("Nordlicht GmbH", screen.field("Company").getText().toString());
            assertEquals("C-1001", screen.field("Code").getText().toString());

            // Save, confirmed with OK, sends the lead; the backend's stored data must then hold
            // the signed-in user's id and the scanned code.
            screen.tap("Save").tap("OK");
            assertTrue(stored(backend).contains("\"UserId\": 41"));
            assertTrue(stored(backend).contains("\"Code\": \"C-1001\""));
        }
    }

    @Test
    public void aDeniedPermissionACancelledScanAndABlankResultChangeNothing() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend).tap("@ic_create");
            List<Object> requests = screen.requests();
            screen.tap("@scan");
            Permissions.answer(screen, false);
            // A denied permission must not start the scanner.
            assertNull(shadowOf(screen.activity()).peekNextStartedActivityForResult());

            screen.tap("@scan");
            Permissions.answer(screen, true);
            // A cancelled scan (no data) and a code of only spaces must both be ignored.
            screen.scan(null);
            screen.tap("@scan").scan("   ");
            assertFalse(lookups(requests));
            assertEquals("", screen.field("First name").getText().toString());
        }
    }

    @Test
    public void theCodeFieldsReloadButtonLooksUpTheTypedCode() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend).tap("@ic_create");
            // The reload image stays disabled while the Code field is empty.
            assertFalse(screen.target("@ic_reload").isEnabled());
            screen.type("Code", "C-1002");
            assertTrue(screen.target("@ic_reload").isEnabled());
            screen.tap("@ic_reload");
            assertEquals("Omar", screen.field("First name").getText().toString());
            assertEquals("Haddad Trading", screen.field("Company").getText().toString());
        }
    }
}
