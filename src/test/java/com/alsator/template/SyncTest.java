/*
 * Tests the project sync that follows sign-in and each resume. A RequestLeadsPackage without a
 * file checks the package version, and one with a file downloads the archive, which is unpacked
 * under the app's content folder. A RequestResource fetches each media file. The tests edit the
 * backend's package data to raise the version, break downloads or strip parts of the package. They
 * then inspect the recorded requests and the files left on disk.
 */
package com.alsator.template;

import static com.alsator.template.LeadsTest.leads;
import static com.alsator.template.SignInTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsator.template.valueObjects.RequestLeadsPackage;
import com.alsator.template.valueObjects.RequestResource;
import com.alsator.template.view.templates.NewMailButtonsTemplate;

import host.Backend;
import host.Files;
import host.Screen;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Path of a file under the content folder in the app's private files directory.
     */
    static File content(Screen screen, String path) {
        return new File(screen.activity().getFilesDir(), "content/" + path);
    }

    /**
     * Lists the downloads among recorded requests, in order: "package" for each
     * RequestLeadsPackage that carries a file, and the property's base name for each
     * RequestResource. Version checks without a file are left out, so a run with one archive
     * download and one media fetch gives two entries, "package" first.
     */
    static List<String> downloads(List<Object> requests) {
        return requests.stream().filter(r -> r instanceof RequestLeadsPackage && ((RequestLeadsPackage) r).getFile() != null
                || r instanceof RequestResource).map(r -> r instanceof RequestResource
                ? ((RequestResource) r).getProperty().getBaseName() : "package").collect(Collectors.toList());
    }

    @Test
    public void theFirstSyncUnpacksThePackageFetchesTheMediaAndBuildsTheForm() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            // The package's three XML files must be unpacked into the project's folder.
            for (String name : new String[]{"project.xml", "system.xml", "data.xml"}) {
                assertTrue(name, content(screen, "projects/1/" + name).isFile());
            }
            // The fetched banner must match the backend's media file byte for byte.
            assertArrayEquals(java.nio.file.Files.readAllBytes(backend.file("projects/1/media/banner.png").toPath()),
                    java.nio.file.Files.readAllBytes(content(screen, "files/banner.png").toPath()));
            assertTrue(content(screen, "files/product.png").isFile());
            // After the first sync the project store's file list is empty.
            assertTrue(screen.model().getProjectStore().getFiles().isEmpty());

            screen.tap("@ic_create");
            screen.field("First name");
            screen.field("Company");
            screen.target("Product");
        }
    }

    @Test
    public void anUnchangedTimestampDownloadsNothingAndANewOneDownloadsAgain() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            List<Object> requests = screen.requests();
            // A resume with the version unchanged still sends a check but downloads nothing.
            screen.resume();
            assertTrue(requests.stream().anyMatch(r -> r instanceof RequestLeadsPackage));
            assertEquals(List.of(), downloads(requests));

            // Raising the Version attribute and retitling the Company field makes the next check
            // see a newer package, whose form shows the new title.
            Files.replace(backend.file("projects/1/package/data.xml"), "Version=\"1765000000\"", "Version=\"1765000500\"");
            Files.replace(backend.file("projects/1/package/data.xml"), "Title=\"Company\"", "Title=\"Organisation\"");
            requests.clear();
            screen.resume();
            assertEquals(List.of("package"), downloads(requests));
            // The resume sends exactly one version check, not one per download.
            assertEquals("one check", 1, requests.stream().filter(r -> r instanceof RequestLeadsPackage && ((RequestLeadsPackage) r).getFile() == null).count());
            // The new Version is stored as the project's timestamp, as a Double.
            assertEquals(Double.valueOf(1765000500), screen.model().getProjectStore().getTimestamp());
            screen.tap("@ic_create");
            screen.field("Organisation");
        }
    }

    @Test
    public void aMissingMediaFileIsFetchedAlone() throws Exception {
        try (Backend backend = Backend.fresh()) {
            Screen screen = leads(backend);
            // Deleting banner.png and stamping product.png with a known modification time lets the
            // restart show which files were fetched again.
            assertTrue(content(screen, "files/banner.png").delete());
            assertTrue(content(screen, "files/product.png").setLastModified(1000000000000L));
            screen.restart();
            assertEquals(150, content(screen, "files/banner.png").length());
            // product.png keeps its stamp, so only the missing file was downloaded.
            assertEquals("not fetched again", 1000000000000L, content(screen, "files/product.png").lastModified());
        }
    }

    @Test
    public void aFailedCheckOrDownloadOrABrokenArchiveEndsTheRunAndTheNextResumeStartsAgain() throws Exception {
        try (Backend backend = Backend.fresh()) {
            // Signs in only; the tap on the project below starts that project's sync.
            Screen screen = signIn("anna@example.com", "fair2026");
            // an earlier attempt broke off and left part of its download
            java.nio.file.Files.write(new File(screen.activity().getCacheDir(), "leads_1.zip.download").toPath(), "PK".getBytes());
            File served = backend.file("projects/1/package/data.xml");
            File hidden = backend.file("projects/1/data.xml.hidden");
            // Counters held in arrays so the listeners can update them.
            int[] queuedDownloads = {0}, answeredDownloads = {0};
            // When the first archive download is queued, the served data.xml is hidden, so that
            // run ends without a data.xml in the content folder.
            screen.watch(queued -> {
                if (queued instanceof RequestLeadsPackage && ((RequestLeadsPackage) queued).getFile() != null && queuedDownloads[0]++ == 0) {
                    served.renameTo(hidden);
                }
            }, answered -> {
                // The counter reaches 1 before the increment only on the second answered download;
                // that archive is cut to 1000 bytes, so unpacking it fails.
                if (answered instanceof RequestLeadsPackage && ((RequestLeadsPackage) answered).getFile() != null && answeredDownloads[0]++ == 1) {
                    try (java.io.RandomAccessFile archive = new java.io.RandomAccessFile(((RequestLeadsPackage) answered).getFile(), "rw")) {
                        archive.setLength(1000);
                    } catch (java.io.IOException e) {
                        throw new AssertionError(e);
                    }
                }
            });
            screen.tap("Trade fair Berlin");
            assertFalse(content(screen, "projects/1/data.xml").exists());
            // Restoring data.xml lets a later run fetch a complete package.
            assertTrue(hidden.renameTo(served));

            // The failed first run does not block a new one: this resume downloads again, and its
            // archive is the truncated one.
            screen.resume();
            assertEquals("the archive broke off", 2, answeredDownloads[0]);
            // The third run succeeds and unpacks data.xml at the size served.
            screen.resume();
            assertEquals(served.length(), content(screen, "projects/1/data.xml").length());
            screen.tap("@ic_create");
            screen.field("First name");

            // With the backend stopped, the resume's check fails. After the backend starts again
            // on the same port, the next resume sees the raised Version and stores it.
            backend.stop();
            Files.replace(served, "Version=\"1765000000\"", "Version=\"1765000500\"");
            screen.resume();
            backend.start();
            screen.resume();
            assertEquals(Double.valueOf(1765000500), screen.model().getProjectStore().getTimestamp());
        }
    }

    @Test
    public void aPackageWithAnEmptyImageNoSystemDeclarationsOrNoFormStillLoads() throws Exception {
        try (Backend backend = Backend.fresh()) {
            File data = backend.file("projects/1/package/data.xml");
            // An image row with an empty Value has no file to fetch, yet the form still shows
            // Product.
            Files.replace(data, "Value=\"Product.png\"", "Value=\"\"");
            Screen screen = leads(backend).tap("@ic_create");
            screen.target("Product");
            // Cancel, then OK, leaves the form so that a new one can be opened after the next
            // sync.
            screen.tap("Cancel").tap("OK");

            // Replaces system.xml with an empty System element and raises the Version, so the next
            // resume downloads a package without system declarations.
            java.nio.file.Files.write(backend.file("projects/1/package/system.xml").toPath(), "<System />".getBytes());
            Files.replace(data, "Version=\"1765000000\"", "Version=\"1765000500\"");
            screen.resume().tap("@ic_create");
            screen.field("Last name");
            screen.tap("Cancel").tap("OK");

            // Replaces data.xml with a bare Leads element that has a new Version and no form.
            java.nio.file.Files.write(data.toPath(), "<Leads Version=\"1765000900\" />".getBytes());
            screen.resume();
            // The package is still unpacked; the content copy has the served file's size.
            assertEquals(data.length(), content(screen, "projects/1/data.xml").length());
            List<Object> requests = screen.requests();
            // A package without a form is not kept as the current one, so this resume downloads it
            // again. The app shows NewMailButtonsTemplate instead of a form.
            screen.resume();
            assertEquals("the run went on, and a package without a form is no current one", List.of("package"), downloads(requests));
            assertTrue(screen.top() instanceof NewMailButtonsTemplate);
        }
    }
}
