/*
 * Adds no members; joins the Hilt view-model component and its factories entry point in one
 * abstract type.
 */
package app.di;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class HiltViewBase implements ViewModelComponent,HiltViewModelFactory.ViewModelFactoriesEntryPoint,
	GeneratedComponent{
}
