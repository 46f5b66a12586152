package com.alsator.template.valueObjects;

import app.project.DropZoneProperty;

public final class RequestResource extends RequestBaseFile {

    /**
     * The media property whose file this request fetches. A plain field like the files, so it is
     * not among the request's keyed values.
     */
    private DropZoneProperty property;

    public final DropZoneProperty getProperty() {
        return property;
    }

    public final void setProperty(DropZoneProperty property) {
        this.property = property;
    }

    /**
     * Write-only key. It is stored as a keyed value, not as one of the inherited file fields.
     */
    public final void setHashWithExtension(String hashWithExtension) {
        setValue("HashWithExtension", hashWithExtension);
    }
}
