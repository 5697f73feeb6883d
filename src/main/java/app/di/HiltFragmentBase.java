/*
 * Adds no members; gathers the Hilt fragment component, the view-model factory entry point,
 * FragmentInjector and several other interfaces into one abstract type for a single
 * implementation.
 */
package app.di;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import flipboard.gui.FragmentInjector;

import app.preference.internal.r1_2;
import app.preference.internal.v2_2;

public abstract class HiltFragmentBase implements h6.h_2
	,m6.d_2,FragmentComponent,DefaultViewModelFactories.FragmentEntryPoint,GeneratedComponent,
	xh.w_2,FragmentInjector,r1_2,v2_2{
}
