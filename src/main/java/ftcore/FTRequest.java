/*
 * Keeps the request's client-side state beside its serialized values: the response set on it, an
 * untyped container object and a map of named parameters.
 */
package ftcore;

import java.util.HashMap;
import java.util.Map;

import serialization.SerializableObject;

/**
 * A request to the backend: its keyed values are what is sent. The response, the container it
 * came from and the named parameters stay on the client.
 */
public class FTRequest extends SerializableObject {

    private FTResponse response;
    private Object container;
    private final Map<String, Object> parameters = new HashMap<>();

    public final FTResponse getResponse() {
        return response;
    }

    public final void setResponse(FTResponse response) {
        this.response = response;
    }

    public final Object getContainer() {
        return container;
    }

    public final void setContainer(Object container) {
        this.container = container;
    }

    /**
     * The cast is unchecked, so a parameter of another type fails only where the caller uses it as
     * T; an unknown name gives null.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getParameter(String name) {
        return (T) parameters.get(name);
    }

    public final void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
