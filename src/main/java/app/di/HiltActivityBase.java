package app.di;

/**
 * No members of its own; concrete subclasses must implement every listed interface.
 */
public abstract class HiltActivityBase implements fh.b_2, dagger.hilt.android.internal.managers.a_2.a_3,
	dagger.hilt.android.internal.managers.b_2.d_2, mh.a_2{
}
