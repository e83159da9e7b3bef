/*
 * Declares one callback that receives a class, a target object and a data object.
 */
package app.notice;

public interface EventCallback {
    void onEvent(Class<?> klass, Object target, Object data);
}
