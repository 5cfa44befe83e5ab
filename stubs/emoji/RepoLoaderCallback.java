// Smallest declaration of a library internal (emoji2 EmojiCompat.MetadataRepoLoaderCallback) that
// the merged library code in app.tv.server.TaskRunnable compiles against; the app's own jobs never
// run that branch.
package emoji;

public interface RepoLoaderCallback {
    void onLoaded(Object metadata);

    void onFailed(Throwable error);
}
