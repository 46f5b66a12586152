package app.project;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the property for a {@link ContainerNode container node} from one of {@link TypeDefinition
 * definitions}.
 * 
 */
public class Property {
    
  /**
   * For properties read from data.xml, this is copied from the matching system template.
   */
  private int index;
  private String name;
  private String title;
  private String description;
  private PropertyType type;
  private String defaultValue;
  private String target;
  private String value;

  /**
   * Starts empty; the parser replaces it only when the element carries MinLength, MaxLength,
   * Regex, Filter or Text.
   */
  private Map attributes = new HashMap();

  public Property() {

  }

  /**
   * Instantiates the runtime class, so a DropZoneProperty clones as one; returns null if that
   * fails. The attributes map is shared with the source, not copied, so a change to one map shows
   * in both.
   */
  public Property clone() {
    Property clone;
    try
    {
      clone = (Property) getClass().newInstance();
    }
    catch (Exception ex)
    {
      return null;
    }
    clone.setIndex(getIndex());
    clone.setName(getName());
    clone.setTitle(getTitle());
    clone.setDescription(getDescription());
    clone.setType(getType());
    clone.setDefaultValue(getDefaultValue());
    clone.setTarget(getTarget());
    clone.setValue(getValue());
    clone.setAttributes(getAttributes());
    
    return clone;
  }
  
  /**
   * The default value for the property on {@link ContainerNode}.
   */
  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * The description of the property or null.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Extra attributes like MinLength, MaxLength, Regex, Filter or Text.
   */
  public Map getAttributes() {
    return attributes;
  }

  /**
   * The short name of the property on {@link ContainerNode}.
   */
  public String getName() {
    return name;
  }

  /**
   * The index of the property.
   */
  public int getIndex() {
    return index;
  }

  public String getTarget() {
    return target;
  }

  /**
   * The long name for the name as title or null if no title is defined.
   */
  public String getTitle() {
    return title;
  }

  /**
   * The type of the property.
   */
  public PropertyType getType() {
    return type;
  }

  /**
   * The property value on {@link ContainerNode}.
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the default value for the property.
   */
  void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Sets the description of the property.
   */
  void setDescription(String description) {
    this.description = description;
  }

  /**
   * Sets the extra attributes of the property.
   */
  void setAttributes(Map attributes) {
    this.attributes = attributes;
  }

  /**
   * Sets the name of the property.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the index of the property.
   */
  void setIndex(int index) {
    this.index = index;
  }

  void setTarget(String target) {
    this.target = target;
  }

  void setTitle(String title) {
    this.title = title;
  }

  /**
   * Sets the type of the property.
   */
  void setType(PropertyType type) {
    this.type = type;
  }

  /**
   * Sets the value of the property.
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Possible property type values.
   */
  public enum PropertyType {
    /**
     * The parser never assigns Unknown. A missing Type attribute leaves the type null, and so does
     * an unrecognized name.
     */
    Unknown, String, DropZone, Boolean, Integer, Color, Text, Target, Information, SingleSelection, Password
  }
}
