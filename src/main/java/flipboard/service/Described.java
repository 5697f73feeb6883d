/*
 * Declares a contract for objects that expose a description string and an integer priority.
 */
package flipboard.service;

public interface Described {
    String getDescription();

    int getPriority();
}
