package app.project;

/**
 * The implementation of the ContainerNode that represents a project.
 */
public class Project extends ContainerNode {

  /**
   * The parser's built-in factory creates this for containers of type "Project".
   */
  public Project() {
    super();
  }

}
