/*
 * Tests the mail action on the leads list: the button stays disabled while the request is pending,
 * leads that are still unsent bring up a prompt, and a user without an address gets a failure
 * message. mailRequests counts, among the recorded requests, only those RequestLeads whose
 * send-mail flag is set.
 */
package com.alsator.template;

import static com.alsator.template.LeadsTest.leads;
import static com.alsator.template.LeadsTest.message;
import static com.alsator.template.LeadsTest.newLead;
import static com.alsator.template.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsator.template.valueObjects.RequestLeads;

import host.Backend;
import host.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    static long mailRequests(List<Object> requests) {
        // Boolean.TRUE.equals also treats a null flag as not set.
        return requests.stream().filter(r -> r instanceof RequestLeads && Boolean.TRUE.equals(((RequestLeads) r).getSendMail())).count();
    }

    @Test
    public void mailNamesTheServersAddressAndTheButtonWaitsForTheAnswer() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            boolean[] disabledWhilePending = {false};
            // The answered callback runs when a request gets its answer, so it records whether the
            // send button was still disabled at that moment.
            screen.watch(queued -> { }, answered -> disabledWhilePending[0] = !screen.target("@ic_send").isEnabled());
            screen.tap("@ic_send");
            assertTrue(disabledWhilePending[0]);
            assertEquals("The leads were mailed to anna@example.com.", message(screen));
            assertTrue(screen.target("@ic_send").isEnabled());
            // The backend receives the signed-in user's address in the mail request.
            assertTrue(backend.read("received/mails.json").contains("\"Address\": \"anna@example.com\""));
        }
    }

    @Test
    public void unsentLeadsFirstOfferToSendThemToMailAnywayOrToCancel() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            backend.stop();
            newLead(screen, "Ada", "Fuchs");
            backend.start();
            // The same list object is counted after the later taps, so it has to collect the
            // requests sent after it was fetched.
            List<Object> requests = screen.requests();

            screen.tap("@ic_send");
            assertEquals("Some leads have not been sent yet.", message(screen));
            screen.target("Send now");
            screen.target("Continue");
            // Both choices are shown, and Cancel sends no mail request.
            screen.tap("Cancel");
            assertEquals(0, mailRequests(requests));

            screen.tap("@ic_send").tap("Continue");
            // Continue mails without sending the unsent lead, so the dot stays red.
            assertEquals(1, mailRequests(requests));
            assertEquals("The leads were mailed to anna@example.com.", message(screen));
            assertEquals("red", screen.syncDot());

            screen.tap("OK").tap("@ic_send").tap("Send now");
            // Send now syncs the lead without a second mail request: the count stays at 1 and the
            // dot turns green.
            assertEquals(1, mailRequests(requests));
            assertEquals("green", screen.syncDot());
        }
    }

    @Test
    public void aUserWithoutAnAddressIsToldTheMailFailed() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("ben@example.com", "booth").tap("Workshop Hamburg").tap("@ic_send");
            assertEquals("The leads could not be mailed.", message(screen));
            // The mail request carries the user id but no address.
            assertFalse(backend.read("received/mails.json").contains("\"Address\": \"ben"));
            assertTrue(backend.read("received/mails.json").contains("\"UserId\": 8"));
        }
    }
}
