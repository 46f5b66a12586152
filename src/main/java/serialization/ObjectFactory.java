/*
 * Serializer calls this for each JSON object that carries a Type name.
 */
package serialization;

/**
 * Makes the object that a response's type name stands for.
 */
public interface ObjectFactory {
    SerializableObject createResponse(String typeName);
}
