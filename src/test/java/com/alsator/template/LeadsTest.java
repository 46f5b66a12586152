/*
 * Drives the leads screen end to end under Robolectric through the Screen and Backend helpers,
 * with a fresh backend for each test, then sign-in, then taps and typing on the first project's
 * leads list. The tests cover grouping and search, the required-field check and the cancel prompt,
 * reopening and updating a lead, matching options by id, and the sync dot. What the backend stored
 * is read back from the files it received.
 */
package com.alsator.template;

import static com.alsator.template.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.templates.NewMailButtonsTemplate;

import host.Backend;
import host.Files;
import host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

    static Screen leads(Backend backend) {
        // Signs in and opens the first project, returning the leads list.
        return signIn("anna@example.com", "fair2026").tap("Trade fair Berlin");
    }

    static Screen newLead(Screen screen, String first, String last) {
        // Taps the create icon, fills in both names, saves and dismisses the confirmation, which
        // leaves the list on top.
        return screen.tap("@ic_create").type("First name", first).type("Last name", last).tap("Save").tap("OK");
    }

    static String message(Screen screen) {
        // Reads the message of the dialog now showing, through Robolectric's shadow of
        // AlertDialog.
        return shadowOf((AlertDialog) screen.dialog()).getMessage().toString();
    }

    static String stored(Backend backend) throws Exception {
        return backend.read("received/leads.json");
    }

    @Test
    public void savedLeadsAreListedUnderTheFirstLetterOfTheLastNameAndTheSearchFilters() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            newLead(screen, "Omar", "Haddad");
            newLead(screen, "Ada", "Fuchs");
            newLead(screen, "Lena", "Fischer");
            String list = screen.describe();
            // The leads are entered out of alphabetical order, so these index checks prove
            // sorting: the F header, then the two F last names in alphabetical order, then the H
            // header and its lead.
            int f = list.indexOf("\"F\""), fischer = list.indexOf("Lena Fischer"), fuchs = list.indexOf("Ada Fuchs");
            int h = list.indexOf("\"H\""), haddad = list.indexOf("Omar Haddad");
            assertTrue(list, f >= 0 && f < fischer && fischer < fuchs && fuchs < h && h < haddad);

            screen.type("Search", "Fu");
            assertTrue(screen.describe().contains("Ada Fuchs"));
            assertFalse(screen.describe().contains("Lena Fischer"));
            // Lowercase input still finds a name that begins with a capital, so the filter ignores
            // case.
            screen.type("Search", "oma");
            assertTrue(screen.describe().contains("Omar Haddad"));
            assertFalse(screen.describe().contains("Ada Fuchs"));
        }
    }

    @Test
    public void saveNamesTheFirstMissingRequiredFieldAndCancelAsksFirst() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend).tap("@ic_create").type("Last name", "Fischer").tap("Save");
            assertEquals("Please fill in First name.", message(screen));
            // OK closes the required-field message; Cancel on the form then asks before anything
            // is discarded.
            screen.tap("OK").tap("Cancel");
            assertEquals("The lead will not be saved.", message(screen));
            // Choosing Cancel in that prompt keeps the unsaved form open.
            screen.tap("Cancel");
            assertFalse(screen.top() instanceof NewMailButtonsTemplate);
            screen.tap("Cancel").tap("OK");
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            assertFalse(screen.describe().contains("Fischer"));
        }
    }

    @Test
    public void anOpenedLeadShowsItsValuesAndSavingAgainUpdatesIt() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend).tap("@ic_create").type("First name", "Lena").type("Last name", "Fischer")
                    .type("Company", "Nordlicht").tap("Service").tap("Rating").choose("Warm").tap("Save").tap("OK");
            screen.tap("Lena Fischer");
            assertEquals("Nordlicht", screen.field("Company").getText().toString());
            assertTrue(((CustomButton) screen.target("Service")).isSelected());
            // Expected to be selected as well, although only Service was tapped while the lead was
            // created.
            assertTrue(((CustomButton) screen.target("Product")).isSelected());
            screen.target("Warm");

            screen.type("Company", "Nordlicht AG").tap("Save").tap("OK");
            // Splitting with limit -1 keeps a trailing empty piece, so the text "a X b X" splits
            // into three pieces and gives a count of 2. Exactly one row here means that saving
            // again replaced the lead instead of adding a second one.
            assertEquals(1, screen.describe().split("Lena Fischer", -1).length - 1);
            assertTrue(stored(backend).contains("\"company\": \"Nordlicht AG\""));
            // The rating is stored under its option id, not its caption.
            assertTrue(stored(backend).contains("\"rating\": \"rating_warm\""));
            screen.tap("Lena Fischer");
            assertEquals("Nordlicht AG", screen.field("Company").getText().toString());
        }
    }

    @Test
    public void anOpenedLeadSelectsOnlyItsOwnOptionsWhenOneIdContainsAnother() throws Exception {
        try (Backend backend = Backend.fresh()) {
            // Renames one option id so that it contains the other option's id, then checks that
            // reopening the lead selects only the option that was tapped.
            Files.replace(backend.file("projects/1/package/data.xml"), "Id=\"interest_training\"", "Id=\"interest_product_training\"");
            Screen screen = leads(backend).tap("@ic_create").type("First name", "Lena").type("Last name", "Fischer")
                    .tap("Product").tap("Training").tap("Save").tap("OK");
            screen.tap("Lena Fischer");
            assertTrue(((CustomButton) screen.target("Training")).isSelected());
            assertFalse(((CustomButton) screen.target("Product")).isSelected());
        }
    }

    @Test
    public void theSyncDotIsRedWhileALeadIsUnsentAndGreenOnceTheBackendHasIt() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            assertEquals("green", screen.syncDot());
            // With the backend stopped the new lead cannot be sent, so the dot turns red; starting
            // the backend and resuming sends it.
            backend.stop();
            newLead(screen, "Ada", "Fuchs");
            assertEquals("red", screen.syncDot());

            backend.start();
            screen.resume();
            assertEquals("green", screen.syncDot());
            assertTrue(stored(backend).contains("\"last_name\": \"Fuchs\""));
        }
    }
}
