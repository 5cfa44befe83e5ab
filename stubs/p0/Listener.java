// Smallest declaration of the library listener type (obfuscated package p0) that the merged library
// interfaces compat.CallbackRegistrar and compat.LifecycleObserver hand around; no member of it is
// called and nothing in the app uses those interfaces.
package p0;

public interface Listener {
}
