// Smallest declaration of a library internal (open and close callbacks of a resource) that the
// merged library code in app.common.AppServices implements; the app's own jobs never run that role.
package resource;

public interface Releasable {
    void onClose(Resource resource, boolean released);

    boolean onOpen(Resource resource);
}
