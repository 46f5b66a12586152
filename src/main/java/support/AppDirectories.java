/*
 * Holds the app's storage directories and device type as static state behind a singleton. init
 * derives every directory from an Android Context; before that runs, each directory getter throws
 * through throwUninitializedPropertyAccessException instead of returning null. The build type is
 * fixed at Live when the class loads, and the device type stays Unknown until init reads it.
 */
package support;

import kotlin.enums.EnumEntries;

import enums.EnumEntriesKt;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;
import static kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException;

import android.content.Context;

import com.alsator.template.R;

import java.io.File;

public final class AppDirectories  {
    public static final AppDirectories INSTANCE;

    public final File getCacheDir() {
        File dir = cacheDir;
        if (dir == null) {
            throwUninitializedPropertyAccessException("directoryCache");
        }
        return dir;
    }

    public static File contentDir;

    public final File getContentDir() {
        File dir = contentDir;
        if (dir == null) {
            throwUninitializedPropertyAccessException("directoryContent");
        }
        return dir;
    }

    public static File filesDir;

    public final File getFilesDir() {
        File dir = filesDir;
        if (dir == null) {
            throwUninitializedPropertyAccessException("directoryFiles");
        }
        return dir;
    }

    public static File projectsDir;

    public final File getProjectsDir() {
        File dir = projectsDir;
        if (dir == null) {
            throwUninitializedPropertyAccessException("directoryProjects");
        }
        return dir;
    }

    private static final BuildType buildType;

    public final BuildType getBuildType() {
        return buildType;
    }

    private static DeviceType deviceType;

    public final void init(Context context) {
        checkNotNullParameter(context, "context");
        // Tablet when the isTablet boolean resource is true for the current configuration, else
        // Phone.
        deviceType =
                context.getResources().getBoolean(R.bool.isTablet)
                        ? DeviceType.Tablet : DeviceType.Phone;
        File filesDir = context.getFilesDir();
        // Content must be set first, because projects and files are built from getContentDir,
        // which would throw if it were still unset.
        setContentDir(new File(filesDir, "content"));
        // If the Context files dir is F, content is F/content, projects is F/content/projects and
        // files is F/content/files, so getFilesDir differs from Context.getFilesDir.
        setProjectsDir(new File(getContentDir(), "projects"));
        setFilesDir(new File(getContentDir(), "files"));
        // The cache dir is the Context's own, not one under content.
        setCacheDir(context.getCacheDir());
    }

    public final void setCacheDir(File file) {
        checkNotNullParameter(file, "<set-?>");
        cacheDir = file;
    }

    public static File cacheDir;

    public final void setContentDir(File file) {
        checkNotNullParameter(file, "<set-?>");
        contentDir = file;
    }

    public final void setFilesDir(File file) {
        checkNotNullParameter(file, "<set-?>");
        filesDir = file;
    }

    public final void setProjectsDir(File file) {
        checkNotNullParameter(file, "<set-?>");
        projectsDir = file;
    }

    private AppDirectories() {}

    public static enum DeviceType {
        Unknown,
        Phone,
        Tablet;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    public static enum BuildType {
        Debug,
        Test,
        Live;

        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    static {
        AppDirectories instance = new AppDirectories();
        INSTANCE = instance;
        buildType = BuildType.Live;
        deviceType = DeviceType.Unknown;
    }
}
