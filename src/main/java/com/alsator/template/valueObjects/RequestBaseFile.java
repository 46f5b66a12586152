/*
 * Adds a local file and a preview file, held as plain fields outside the keyed request values.
 * Only the main file has a setter here.
 */
package com.alsator.template.valueObjects;

import java.io.File;

public class RequestBaseFile extends RequestBase {

    private File file;
    private File previewFile;

    public final void setFile(File file) {
        this.file = file;
    }

    public final File getFile() {
        return file;
    }

    public final File getPreviewFile() {
        return previewFile;
    }
}
