package app.project;

/**
 * Defines the properties of a certain {@link ContainerNode container node} type.
 * 
 */
public class TypeDefinition {
  
  private String name;
  private String title;
  private String description;
  private String icon;
  /**
   * Null when the type declares no nested types. After the document ends, each entry is the
   * top-level type with the same name, and unmatched names are dropped, so the array can be empty
   * but non-null.
   */
  private TypeDefinition[] nestedTypes;
  /**
   * Null when the type declares no properties.
   */
  private Property[] properties;
  
  /**
   * Default constructor. Attributes will be filled from the xml document.
   */
  public TypeDefinition() {
    
  }
  
  /**
   * The base name (unique) of the type.
   */
  public String getName() {
    return name;
  }

  /**
   * A list of all {@link TypeDefinition objects} to describe nested types as property.
   * 
   * @return Null if no nested types are defined.
   */
  public TypeDefinition[] getNestedTypes() {
    return nestedTypes;
  }
  
  /**
   * Sets the description of the type.
   */
  void setDescription(String value) {
    description = value;
  }
  
  /**
   * Sets the icon for the type.
   */
  void setIcon(String value) {
    icon = value;
  }
  
  /**
   * Sets the name (unique) of the type.
   */
  void setName(String value) {
    name = value;
  }
 
  /**
   * Sets the properties of the type.
   */
  void setProperties(Property[] value) {
    properties = value;
  }

  /**
   * Sets all nested {@link TypeDefinition types} of this type.
   */
  void setNestedTypes(TypeDefinition[] value) {
    nestedTypes = value;
  }
  
  /**
   * Sets the title of the type.
   */
  void setTitle(String value) {
    title = value;
  }
  
}
