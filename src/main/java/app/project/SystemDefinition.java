package app.project;

/**
 * All types and properties are defined by the system.
 * The whole collection is represented in this class.
 * 
 */
public class SystemDefinition {
  
  /**
   * Each array stays null when system.xml has no top-level properties or no types, because the
   * parser sets only non-empty lists.
   */
  private Property[] properties;
  private TypeDefinition[] types;
  
  /**
   * Default constructor, object will be filled from the xml document.
   */
  public SystemDefinition() {
    
  }
  
  /**
   * Gets the system properties.
   */
  public Property[] getProperties() {
    return properties;
  }
  
  /**
   * Gets the available folder types.
   */
  public TypeDefinition[] getTypes() {
    return types;
  }
  
  /**
   * Sets the system properties.
   */
  void setProperties(Property[] value) {
    properties = value;
  }

  /**
   * Sets the types for the system.
   */
  void setTypes(TypeDefinition[] value) {
    types = value;
  }
}
