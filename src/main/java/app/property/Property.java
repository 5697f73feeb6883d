/*
 * Describes a named, typed value on objects of type T: subclasses supply getValue, and setValue
 * throws unless overridden.
 */
package app.property;

public abstract class Property<T, V> {
  private final String name;
  private final Class<V> valueType;

  public Property(Class<V> cls, String name) {
    this.name = name;
    this.valueType = cls;
  }

  public abstract V getValue(T object);

  public String getName() {
    return this.name;
  }

  public void setValue(T t, V v) {
    throw new UnsupportedOperationException("Property " + getName() + " is read-only");
  }
}
