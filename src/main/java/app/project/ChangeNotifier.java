/*
 * Lets a node announce its own property changes to registered PropertyChangeListener objects.
 * Because it is itself a listener, one notifier can be registered on another, and it passes on
 * what it receives to its own listeners.
 */
package app.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ChangeNotifier implements PropertyChangeListener {

  private PropertyChangeSupport changeSupport;

  public ChangeNotifier() {
    changeSupport = new PropertyChangeSupport(this);
  }

  public void addChangeListener(PropertyChangeListener listener) {
    // Held once, like the listeners of the other observable types: adding it again changes nothing.
    changeSupport.removePropertyChangeListener(listener);
    changeSupport.addPropertyChangeListener(listener);
  }

  public void firePropertyChanged(String property) {
    fireChange(property, null, null);
  }

  protected void fireChange(String property, Object oldValue, Object newValue) {
    // The event is built with this object as its source. It is routed through propertyChange, so a
    // subclass that overrides propertyChange also sees its own events.
    propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
  }

  public void removeChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  public void propertyChange(PropertyChangeEvent event) {
    changeSupport.firePropertyChange(event);
  }
}
