/*
 * Tests signing in against the backend. A good sign-in stores the user and opens the project list,
 * which a restart keeps. Wrong credentials and an unreachable backend show an error dialog and
 * leave the form usable. Answers that report a changed login or demand a reset return the app to
 * sign-in with no user id. Tests edit the backend's data files between steps to provoke those
 * answers.
 */
package com.alsator.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alsator.template.view.templates.ContainerFolderTemplate;
import com.alsator.template.view.templates.LoginFormTemplate;

import host.Backend;
import host.Files;
import host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Starts the app, fills both fields, taps Sign in and settles, so the returned screen already
     * shows the outcome of the sign-in request.
     */
    static Screen signIn(String identifier, String password) {
        return Screen.start().type("Identifier", identifier).type("Password", password).tap("Sign in");
    }

    @Test
    public void signInStoresTheUserAndOpensTheProjectList() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = Screen.start().type("Identifier", "anna@example.com").type("Password", "fair2026");
            // performClick is used instead of tap, which would settle, so the button can be
            // checked while the request is still pending.
            screen.target("Sign in").performClick();
            assertFalse("pending", screen.target("Sign in").isEnabled());
            screen.settle();
            assertTrue(screen.top() instanceof ContainerFolderTemplate);
            assertEquals("Projects", screen.top().getContainer().getTitle());
            screen.target("Trade fair Berlin");
            screen.target("Workshop Hamburg");

            // A restart keeps the files and database, so the stored user sends the app straight
            // back to the project list.
            screen.restart();
            assertEquals("Projects", screen.top().getContainer().getTitle());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("anna@example.com", "wrong");
            assertTrue(screen.top() instanceof LoginFormTemplate);
            assertEquals("Wrong identifier or password.", shadowOf((AlertDialog) screen.dialog()).getMessage().toString());
            assertTrue("can try again", screen.target("Sign in").isEnabled());
        }
    }

    @Test
    public void unreachableBackendShowsTheGenericError() {
        // Points the app at a URL that no Backend serves; the finally block clears the property so
        // later tests are not affected.
        System.setProperty("backend.url", "http://localhost:9/Interface");
        try {
            Screen screen = signIn("anna@example.com", "fair2026");
            assertTrue(screen.top() instanceof LoginFormTemplate);
            assertEquals("An unknown error occurred.", shadowOf((AlertDialog) screen.dialog()).getMessage().toString());
        } finally {
            System.clearProperty("backend.url");
        }
    }

    @Test
    public void aLoginChangedAnswerSignsOut() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("anna@example.com", "fair2026");
            // Marks the user inactive in the backend's users file; the next request, sent by
            // tapping a project, gets the answer that signs the app out.
            Files.replace(backend.file("users.json"), "\"projects\": [1, 2]}", "\"projects\": [1, 2], \"active\": false}");
            screen.tap("Trade fair Berlin");
            assertTrue(screen.top() instanceof LoginFormTemplate);
            assertNull(screen.model().getAuthState().getUserId());
        }
    }

    @Test
    public void aResetAnswerResetsTheDatabaseAndReturnsToSignIn() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("anna@example.com", "fair2026").tap("Trade fair Berlin");
            // Changing the project's identifier in projects.json makes the check on the next
            // resume answer with a reset.
            Files.replace(backend.file("projects.json"), "\"berlin-1\"", "\"berlin-2\"");
            screen.resume();
            assertTrue(screen.top() instanceof LoginFormTemplate);
            assertNull(screen.model().getAuthState().getUserId());
            // After a restart the app still opens on sign-in, which shows that the reset removed
            // the stored user.
            screen.restart();
            assertTrue("no Users row is left", screen.top() instanceof LoginFormTemplate);
        }
    }
}
