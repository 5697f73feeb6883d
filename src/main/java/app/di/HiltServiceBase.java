/*
 * Adds no members; bundles the fragment context-fix and retained-component builder entry points
 * with ApplicationInjector and the subscriber provider, so one concrete subclass must satisfy
 * every one of them.
 */
package app.di;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import model.Subscriber;

public abstract class HiltServiceBase implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
	HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,GeneratedComponent,ApplicationInjector,Subscriber.SubscriberProvider{
}
