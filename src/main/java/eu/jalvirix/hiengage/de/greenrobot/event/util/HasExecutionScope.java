/*
 * Declares a paired setter and getter for an untyped execution-scope object.
 */
package eu.jalvirix.hiengage.de.greenrobot.event.util;

public interface HasExecutionScope {
    
    void setExecutionScope(Object executionScope);

    Object getExecutionScope();
}
