package app.project;

/**
 * The factory interface to instantiate a container node object.
 */
public interface NodeFactory {

  /**
   * Create an instance for the container node specified by the type string.
   * 
   * @param type The unique node type identifier.
   * @return Returns a new {@link ContainerNode} instance or null for not implemented node types.
   */
  ContainerNode createNode(String type);

}
