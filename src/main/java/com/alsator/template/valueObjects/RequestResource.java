package com.alsator.template.valueObjects;

public final class RequestResource extends RequestBaseFile {

    /**
     * Write-only key. It is stored as a keyed value, not as one of the inherited file fields.
     */
    public final void setHashWithExtension(String hashWithExtension) {
        setValue("HashWithExtension", hashWithExtension);
    }
}
