package app.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Basic implementation of a container node, also the base of {@link Project}.
 */
public class ContainerNode extends ChangeNotifier {

  private int idDb;
  private String id;
  private String title;
  private TypeDefinition type;
  private double version;
  private boolean hidden;

  private ContainerNode parent;

  private Map propertyCache = new HashMap();
  private ArrayList children = new ArrayList();
  private ArrayList properties = new ArrayList();

  public ContainerNode() {

  }

  /**
   * Makes the copy through the no-argument constructor of the runtime class, so a Project clones
   * as a Project; returns null if that fails. Id, title, type and parent are shared with the
   * source; idDb, version and hidden are not copied.
   */
  public ContainerNode clone() {
    ContainerNode clone;
    try {
      clone = (ContainerNode) getClass().newInstance();
    } catch (Exception ex) {
      return null;
    }

    clone.setId(getId());
    clone.setTitle(getTitle());
    clone.setType(getType());
    clone.setParent(getParent());

    if (getProperties() != null && getProperties().size() > 0) {
      ArrayList newProps = new ArrayList();
      for (Property prop : (ArrayList<Property>) getProperties()) {
        newProps.add(prop.clone());
      }
      clone.setProperties(newProps);
    }

    // Cached values go through setProperty, so each one fires a change event on the copy.
    for (String key : (Set<String>) propertyCache.keySet()) {
      clone.setProperty(key, (String) propertyCache.get(key));
    }

    if (getChildren() != null) {
      for (ContainerNode child : (ArrayList<ContainerNode>) getChildren()) {
        ContainerNode cloneChild = child.clone();
        // Deep-cloned children are re-parented to the copy, not left pointing at the source node.
        cloneChild.setParent(clone);
        clone.getChildren().add(cloneChild);
      }
    }


    return clone;
  }

  /**
   * Get the child nodes from the folder.
   */
  public ArrayList getChildren() {
    return children;
  }

  /**
   * Gets the folder type definition. Contain all properties of the types.
   */
  public TypeDefinition getType() {
    return type;
  }

  /**
   * The id of the folder.
   */
  public String getId() {
    return id;
  }

  /**
   * Is the object hidden.
   */
  public boolean isHidden() {
    return hidden;
  }

  /**
   * The parent container node or null if no direct parent available.
   */
  public ContainerNode getParent() {
    return parent;
  }

  /**
   * Gets the properties of the folder.
   */
  public ArrayList getProperties() {
    return properties;
  }

  /**
   * Gets the title of the folder or null.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the version of the folder.
   */
  public double getVersion() {
    return version;
  }

  /**
   * A cached value wins over the properties list; otherwise the first property with that name
   * gives its value. Null means neither holds the name.
   */
  public String getProperty(String name) {
    if (propertyCache.containsKey(name)) {
      return (String) propertyCache.get(name);
    }
    for (Property p : (ArrayList<Property>) properties) {
      if (p.getName().equals(name))
        return p.getValue();
    }
    return null;
  }

  public void setIdDb(int value) {
    idDb = value;
  }

  /**
   * Sets the folder type definition.
   */
  public void setType(TypeDefinition value) {
    type = value;
  }

  /**
   * Sets the id of the folder.
   */
  public void setId(String value) {
    id = value;
  }

  /**
   * Sets whether the object is hidden.
   */
  public void setHidden(Boolean value) {
    hidden = value;
  }

  /**
   * Sets the parent node.
   */
  public void setParent(ContainerNode value) {
    parent = value;
  }

  /**
   * Sets the properties of the folder.
   */
  public void setProperties(ArrayList value) {
    properties = value;
  }

  /**
   * No event fires when the value is unchanged. A null value drops the cache entry, so later reads
   * fall back to the properties list.
   */
  public void setProperty(String name, String value) {
    String old = getProperty(name);
    if ((old == null && value == null) || (old != null && old.equals(value)))
      return;
    if (value == null)
      propertyCache.remove(name);
    else
      propertyCache.put(name, value);
    fireChange(name, old, value);
  }

  /**
   * Sets the title of the folder.
   */
  public void setTitle(String value) {
    // This compares references, so an equal but distinct string still fires an event, and that
    // event carries no old or new value.
    if (value == title)
      return;
    title = value;
    firePropertyChanged("title");
  }

  /**
   * Sets the version of the folder.
   */
  public void setVersion(double value) {
    version = value;
  }

}
