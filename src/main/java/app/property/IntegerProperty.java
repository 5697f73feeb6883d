/*
 * Routes boxed Integer writes to the abstract int overload; a null value throws
 * NullPointerException when unboxed.
 */
package app.property;

public abstract class IntegerProperty<T> extends Property<T, Integer> {
  public IntegerProperty(String name) {
    super(Integer.class, name);
  }

  @Override
  public final void setValue(T object, Integer value) {
    setValue(object, value.intValue());
  }

  public abstract void setValue(T object, int value);
}
