package flipboard.activities

import androidx.lifecycle.ViewModel

/**
 * Base of the view models that belong to one screen: the state they hold outlives the
 * screen's re-creation (rotation and the like) and ends when the screen finishes.
 */
abstract class ActivityViewModel : ViewModel()
