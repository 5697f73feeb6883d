/*
 * Routes boxed Float writes to the abstract primitive setFloat; unboxing a null value throws
 * NullPointerException.
 */
package app.property;

public abstract class FloatProperty<T> extends Property<T, Float> {
  public FloatProperty(String name) {
    super(Float.class, name);
  }

  @Override
  public final void setValue(T object, Float value) {
    setFloat(object, value);
  }

  public abstract void setFloat(T object, float value);
}
