package app.rx

/**
 * Wrapper around a single value.
 */
class Value<T>(val value: T)
