package app.di;

/**
 * No members of its own; concrete subclasses must implement every listed interface.
 */
public abstract class HiltViewBase implements fh.d_2,jh.d_2.b_2,
	mh.a_2{
}
