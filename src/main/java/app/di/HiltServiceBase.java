package app.di;

import model.Subscriber;

/**
 * No members of its own; concrete subclasses must implement every listed interface.
 */
public abstract class HiltServiceBase implements gh.a_2.a_3,
	dagger.hilt.android.internal.managers.b_2.b_3,mh.a_2,ApplicationInjector,Subscriber.SubscriberProvider{
}
