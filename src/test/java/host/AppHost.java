/*
 * Runs the app under Robolectric for hand-driven exploration. The single test starts a Backend on
 * the repository's data folder unless backend.url is already set. It then starts the app and
 * applies each step from the "steps" property through Screen, printing Screen.describe after it.
 * Screenshots are written by Screen.shot into the folder named by the "shots" property.
 */
package host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host, Robolectric: launches MainActivity as Android would, waits for
 * the first screen, then runs the steps given in the system property "steps" (separated by ";"):
 * type NAME=TEXT, tap LABEL (a text, a dialog button, or @image), choose OPTION (in an open
 * dropdown), back, scan CODE, scan-cancel,
 * grant-camera, deny-camera, resume, restart, shot, files (lists the app's content folder),
 * wait SECONDS (time to change the stand-in's data by hand). It
 * prints what each step leaves on screen and writes a PNG at the start and for each shot,
 * printing its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // When backend.url is already set, the app talks to that backend and none is started.
        // Otherwise Backend.on serves stubs/backend/data itself, not a copy, so what the app sends
        // stays there after the run.
        Backend backend = System.getProperty("backend.url") == null ? Backend.on(new File("stubs/backend/data")) : null;
        try {
            run(Screen.start());
        } finally {
            if (backend != null) backend.close();
        }
    }

    private void run(Screen screen) throws Exception {
        int shots = 0;
        // The start screenshot is screen-0, and each shot step takes the next number.
        report("start", screen, screen.shot("screen-" + shots++).getPath());
        // An unset property gives an empty string, which splits into one empty step that is
        // skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            // Splits at the first space only, so an argument may contain spaces, as in a tap on a
            // multi-word label.
            String[] parts = step.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                // The name ends at the first '=', so the text may contain more '='. A step without
                // '=' makes substring(0, -1) throw.
                case "type": screen.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                case "tap": screen.tap(arg); break;
                case "choose": screen.choose(arg); break;
                case "back": screen.back(); break;
                case "scan": screen.scan(arg); break;
                case "scan-cancel": screen.scan(null); break;
                case "grant-camera": Permissions.answer(screen, true); break;
                case "deny-camera": Permissions.answer(screen, false); break;
                // wait, files and shot skip the report at the end of the loop, since they print
                // their own line and change nothing on screen.
                case "wait":
                    System.out.println("== " + step + ": the stand-in's data may be changed now");
                    Thread.sleep(1000L * Integer.parseInt(arg));
                    continue;
                case "resume": screen.resume(); break;
                case "restart": screen.restart(); break;
                case "files": listFiles(new File(screen.activity().getFilesDir(), "content"), "  "); continue;
                case "shot": report(step, screen, screen.shot("screen-" + shots++).getPath()); continue;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            report(step, screen, null);
        }
    }

    /**
     * Prints the tree depth-first with children sorted, adding two spaces per level. listFiles
     * returns null for a plain file or a missing folder, which ends the recursion there.
     */
    private static void listFiles(File file, String indent) {
        System.out.println(indent + file.getName() + (file.isFile() ? " (" + file.length() + " bytes)" : "/"));
        File[] children = file.listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) listFiles(child, indent + "  ");
        }
    }

    /**
     * png is null for ordinary steps, so only the start and shot steps print a path.
     */
    private static void report(String step, Screen screen, String png) {
        System.out.println("== " + step + (png != null ? "  -> PNG " + png : ""));
        System.out.print(screen.describe());
    }
}
