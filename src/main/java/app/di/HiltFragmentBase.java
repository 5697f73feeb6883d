package app.di;

import flipboard.gui.FragmentInjector;

import app.preference.internal.r1_2;
import app.preference.internal.v2_2;

/**
 * No members of its own; concrete subclasses must implement every listed interface.
 */
public abstract class HiltFragmentBase implements h6.h_2
	,m6.d_2,fh.c_2,jh.a_2.b_2,mh.a_2,
	xh.w_2,FragmentInjector,r1_2,v2_2{
}
