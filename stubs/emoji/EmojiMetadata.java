// Smallest declaration of a library internal (emoji2 MetadataList) that the merged library code in
// app.tv.server.TaskRunnable compiles against; the app's own jobs never run that branch.
package emoji;

public class EmojiMetadata {
}
