/*
 * Replaces text in a data file in place, which is how tests change what the backend serves. Every
 * occurrence is replaced, and the file is read and written as UTF-8. A search string that is not
 * in the file fails the test with an AssertionError, instead of silently changing nothing.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Edits the stand-in's data files, as whoever runs the backend would. */
public final class Files {
    private Files() {
    }

    public static void replace(File file, String from, String to) throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (!text.contains(from)) throw new AssertionError(from + " is not in " + file);
        java.nio.file.Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
