// Smallest declaration of a library internal (the resource handed to the open and close callbacks
// of the merged image-loading code in app.common.AppServices); the app's own jobs never run that
// role.
package resource;

public interface Resource {
}
