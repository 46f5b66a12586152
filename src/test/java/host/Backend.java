/*
 * Manages a Python server process that acts as the app's backend in tests. start launches it,
 * reads the URL it prints as its first output line, and publishes that URL in backend.url, from
 * which the app takes its address. stop ends the process but keeps the port, so a later start
 * comes back at the same URL. close ends the process and clears the property. fresh copies the
 * data folder first, so each test edits its own files.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Runs the backend stand-in (stubs/backend/server.py) on a free loopback port and points the app
 * at it through the system property backend.url.
 */
public final class Backend implements AutoCloseable {

    public final File data;
    private Process process;
    /**
     * "0" lets the server pick a free port on the first start; start then replaces it with the
     * port the server reports.
     */
    private String port = "0";

    private Backend(File data) throws IOException {
        this.data = data;
        start();
    }

    /** Starts the stand-in, on the port it had before if it ran already. */
    public void start() throws IOException {
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", port, "--data", data.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line; only standard output is read, and
        // standard error goes to the test's console.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("backend.url=")) throw new IOException("the backend stand-in did not start");
        String url = line.substring("backend.url=".length());
        port = url.replaceAll(".*:(\\d+)/.*", "$1");
        System.setProperty("backend.url", url);
    }

    /** Stops the stand-in: the app's requests then find no backend. */
    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** The stand-in on the given data folder, which keeps what it receives. */
    public static Backend on(File data) throws IOException {
        return new Backend(data);
    }

    /** The stand-in on a fresh copy of stubs/backend/data, for a test. */
    public static Backend fresh() throws IOException {
        Path copy = Files.createTempDirectory("backend");
        Path source = Path.of("stubs/backend/data");
        // Files.walk visits a directory before its contents, so each folder exists before the
        // files in it are copied.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = copy.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new Backend(copy.toFile());
    }

    public File file(String name) {
        return new File(data, name);
    }

    /** What the stand-in has written to one of its files. */
    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        // Unlike stop, this does not wait for the process to end.
        process.destroy();
        System.clearProperty("backend.url");
    }
}
