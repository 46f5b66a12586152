/*
 * Holds a four-part numeric version and orders versions part by part. The nested parser splits
 * text on dots and fills major, minor, patch and build from the first four parts. Extra parts are
 * ignored and missing ones stay 0, so "2.5" becomes 2.5.0.0. compareTo delegates to
 * compareVersion, which returns -1, 0 or 1 from the first part that differs.
 */
package forms;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Структура‑версия. Используется для сравнения версий. Парсер принимает строки
 * "major.minor.patch.build"; отсутствующие части остаются равными 0.
 *
 * @see VersionParser#parse
 * @see #compareVersion
 */
public final class Version implements Comparable {
    public static final VersionParser PARSER = new VersionParser(null);
    private int major;
    private int minor;
    private int patch;
    private int build;

    public static final class VersionParser {
        private VersionParser() {
        }

        public VersionParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Null input gives null rather than a zero version. A part that is not an integer, such as
         * the empty part in "1..2", makes Integer.parseInt throw NumberFormatException.
         */
        public final Version parse(String text) {
            if (text == null) {
                return null;
            }
            // A limit of 0 means no cap on the number of parts, so "1.2.3.4.5" yields five parts,
            // of which only four are read.
            List parts = StringsKt.split(text, new char[]{'.'}, false, 0);
            Version version = new Version();
            if (!parts.isEmpty()) {
                version.setMajor(Integer.parseInt((String) parts.get(0)));
            }
            if (parts.size() > 1) {
                version.setMinor(Integer.parseInt((String) parts.get(1)));
            }
            if (parts.size() > 2) {
                version.setPatch(Integer.parseInt((String) parts.get(2)));
            }
            if (parts.size() > 3) {
                version.setBuild(Integer.parseInt((String) parts.get(3)));
            }
            return version;
        }
    }

    @Override
    public int compareTo(Object other) {
        // The argument is cast without a check, so a non-Version argument throws
        // ClassCastException.
        return compareVersion((Version) other);
    }

    /**
     * Parts compare as integers, not text. For 1.2.10 against 1.2.9, major and minor are equal and
     * patch 10 > 9 gives 1, whereas a string comparison would rank "10" below "9".
     */
    public int compareVersion(Version version) {
        Intrinsics.checkNotNullParameter(version, "other");
        int major = this.major;
        int otherMajor = version.major;
        if (major != otherMajor) {
            return major < otherMajor ? -1 : 1;
        }
        int minor = this.minor;
        int otherMinor = version.minor;
        if (minor != otherMinor) {
            return minor < otherMinor ? -1 : 1;
        }
        int patch = this.patch;
        int otherPatch = version.patch;
        if (patch != otherPatch) {
            return patch < otherPatch ? -1 : 1;
        }
        int build = this.build;
        int otherBuild = version.build;
        if (build != otherBuild) {
            return build < otherBuild ? -1 : 1;
        }
        return 0;
    }

    /**
     * No range check is made, so negative values are stored and rank below 0.
     */
    public final void setBuild(int build) {
        this.build = build;
    }

    public final void setMajor(int major) {
        this.major = major;
    }

    public final void setMinor(int minor) {
        this.minor = minor;
    }

    public final void setPatch(int patch) {
        this.patch = patch;
    }
}
