// Smallest declaration of a library internal (Gson's ObjectConstructor, under this short name)
// that the merged library code in app.listeners.MultiCallback implements; the app's own jobs never
// run that branch.
package app.reflect;

public interface InstanceFactory {
    Object newInstance();
}
