/*
 * The two visibility values that keyboardAsState publishes.
 */
package timeutil

enum class KeyboardState { Opened, Closed }
