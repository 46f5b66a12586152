/*
 * File request that adds an IsFileRequest flag as a keyed value. Its response exposes the
 * "Timestamp" key as a Double.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

public final class RequestLeadsPackage extends RequestBaseFile {

    public final void setIsFileRequest(Boolean isFileRequest) {
        setValue("IsFileRequest", isFileRequest);
    }

    public final Boolean getIsFileRequest() {
        return getBoolean("IsFileRequest");
    }

    public static final class ResponseLeadsPackage extends FTResponse {

        public final Double getTimestamp() {
            return getDouble("Timestamp");
        }
    }
}
