/*
 * Gathers the activity-level injector interfaces into one abstract type: an inject hook per listed
 * activity, the view-model factory entry point and the component markers. ActivityComponentImpl in
 * AppComponent extends it, and ActivityComponentBuilder.build returns it.
 */
package app.di;

import app.components.ActivityComponent;
import app.factories.ViewModelFactories;
import app.generated.GeneratedComponent;

import com.flipboard.branch.BranchLaunchActivityInjector;

import flipboard.activities.AccountLoginActivityInjector;
import flipboard.activities.FirstLaunchCoverActivityInjector;
import flipboard.activities.FlipboardLocalTvActivityInjector;
import flipboard.activities.HostActivityInjector;
import flipboard.activities.LaunchActivityInjector;
import flipboard.activities.RecommendedFollowActivityInjector;
import flipboard.activities.SectionActivityInjector;
import flipboard.activities.TopicPickerActivityInjector;
import flipboard.gui.board.HomeCarouselActivityInjector;

/**
 * Declares no members of its own, so a concrete subclass must implement every method inherited
 * from the listed interfaces.
 */
public abstract class ActivityInjector implements BranchLaunchActivityInjector, ActivityComponent, ViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.f_2.a_2, GeneratedComponent, AccountLoginActivityInjector, FirstLaunchCoverActivityInjector, FlipboardLocalTvActivityInjector, HostActivityInjector, LaunchActivityInjector, RecommendedFollowActivityInjector, SectionActivityInjector, TopicPickerActivityInjector, HomeCarouselActivityInjector {
}
