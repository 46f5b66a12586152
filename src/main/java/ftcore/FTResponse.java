/*
 * Reads the status and the message from the response's keyed values.
 */
package ftcore;

import serialization.SerializableObject;

/**
 * A response from the backend. Its one status code is 0 for success, else one of
 * RequestBase.SyncState's values; a response that carries none counts as success.
 */
public class FTResponse extends SerializableObject {

    private static final String STATUS = "Status";

    public final int getStatus() {
        // getInteger converts any number, so a status that arrived as -1.0 still reads as -1.
        Integer status = getInteger(STATUS);
        return status != null ? status : 0;
    }

    public final void setStatus(int status) {
        setValue(STATUS, status);
    }

    /**
     * The server's text.
     */
    public final String getMessage() {
        // Null when the response has no Message; any other stored value comes back as its
        // toString.
        return getString("Message");
    }
}
