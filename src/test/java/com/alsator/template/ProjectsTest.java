/*
 * Tests the project list and what surrounds it: loading while the backend answers, keeping the
 * chosen project across a restart and refreshing its title on resume, the two sign-out paths, and
 * how back and the status bar arrow pop the screen stack. Each test starts from a fresh backend
 * and signs in through SignInTest.
 */
package com.alsator.template;

import static com.alsator.template.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.alsator.template.valueObjects.RequestProjects;
import com.alsator.template.view.templates.ContainerFolderTemplate;
import com.alsator.template.view.templates.LoginFormTemplate;
import com.alsator.template.view.templates.NewMailButtonsTemplate;

import host.Backend;
import host.Files;
import host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    @Test
    public void theProjectListAsksTheBackendAndShowsLoadingUntilTheAnswer() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = Screen.start().type("Identifier", "anna@example.com").type("Password", "fair2026");
            boolean[] loadingWhenAnswered = {false};
            screen.watch(queued -> { }, answered -> {
                // Runs when a projects request is answered and records whether a progress bar was
                // still on the top screen at that moment.
                if (answered instanceof RequestProjects) loadingWhenAnswered[0] = !Screen.find(screen.top(), ProgressBar.class).isEmpty();
            });
            screen.tap("Sign in");
            assertTrue(loadingWhenAnswered[0]);
            // Once the answer is in, the progress bar is gone and both projects are listed.
            assertTrue(Screen.find(screen.top(), ProgressBar.class).isEmpty());
            screen.target("Trade fair Berlin");
            screen.target("Workshop Hamburg");
        }
    }

    @Test
    public void aChosenProjectIsStoredOpensTheLeadsAndIsAskedForAgainOnResume() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("anna@example.com", "fair2026").tap("Workshop Hamburg");
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            // The second project is stored by its id, 2.
            assertEquals(Integer.valueOf(2), screen.model().getProjectStore().getProjectId());

            // A restart goes straight back to the leads list, using the stored project.
            screen.restart();
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            assertEquals("Workshop Hamburg", screen.model().getProjectStore().getTitle());
            Files.replace(backend.file("projects.json"), "Workshop Hamburg", "Workshop Altona");
            // Resuming asks the backend again, so the title edited in the backend's file replaces
            // the stored one.
            screen.resume();
            assertEquals("Workshop Altona", screen.model().getProjectStore().getTitle());
        }
    }

    @Test
    public void signOutIsAtOnceOnTheProjectListAndAskedOnTheLeads() throws Exception {
        try (Backend backend = Backend.fresh()) {
            // On the project list, sign-out needs no confirmation.
            Screen screen = signIn("anna@example.com", "fair2026").tap("@ic_logout");
            assertTrue(screen.top() instanceof LoginFormTemplate);

            screen = signIn("anna@example.com", "fair2026").tap("Trade fair Berlin").tap("@ic_logout");
            // On the leads list the first tap only asks, and No keeps the list.
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            screen.tap("No");
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            screen.tap("@ic_logout").tap("Sign out");
            assertTrue(screen.top() instanceof LoginFormTemplate);
            screen.restart();
            assertTrue("the Users row is cleared", screen.top() instanceof LoginFormTemplate);
        }
    }

    @Test
    public void backPopsAPushedScreenButNotTheBottomOne() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = signIn("anna@example.com", "fair2026").tap("Trade fair Berlin");
            screen.tap("@ic_create");
            // Creating a lead pushes the form, which makes two screens on the stack.
            assertEquals(2, screen.model().getScreenStack().size());
            assertTrue(screen.top() instanceof ContainerFolderTemplate);
            screen.tap("@status_back");
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            // Device back pops the form just as the status bar arrow does, and the activity keeps
            // running.
            screen.tap("@ic_create").back();
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
            assertFalse(screen.activity().isFinishing());

            // With one screen left, back no longer pops a screen but finishes the activity.
            screen.back();
            assertEquals(1, screen.model().getScreenStack().size());
            assertTrue("back on the bottom screen leaves the app", screen.activity().isFinishing());
        }
    }
}
