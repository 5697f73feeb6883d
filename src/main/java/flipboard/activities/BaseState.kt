package flipboard.activities

import androidx.lifecycle.ViewModel

/**
 * State a screen keeps across configuration changes; its scope ends when the screen is finished.
 */
open class BaseState : ViewModel()
