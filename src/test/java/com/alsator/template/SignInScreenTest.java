/*
 * Checks that a first start with an empty database opens on the sign-in form. Its Sign in button
 * must be enabled only once both fields hold non-blank text. No backend is needed, since nothing
 * is sent.
 */
package com.alsator.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsator.template.view.templates.LoginFormTemplate;

import host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {

    @Test
    public void emptyDatabaseOpensOnSignInWithTheButtonDisabledWhileAFieldIsBlank() {
        Screen screen = Screen.start();
        assertTrue(screen.top() instanceof LoginFormTemplate);
        assertEquals("", screen.field("Identifier").getText().toString());
        assertEquals("", screen.field("Password").getText().toString());
        assertFalse(screen.target("Sign in").isEnabled());

        screen.type("Identifier", "alice");
        assertFalse(screen.target("Sign in").isEnabled());
        // A password of only spaces still counts as blank.
        screen.type("Password", "   ");
        assertFalse(screen.target("Sign in").isEnabled());
        screen.type("Password", "secret");
        assertTrue(screen.target("Sign in").isEnabled());
    }
}
