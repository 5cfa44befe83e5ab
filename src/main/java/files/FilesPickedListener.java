package files;

/**
 * Receives the paths chosen in a file picker; an empty array means nothing was chosen.
 */
public interface FilesPickedListener {
    void onFilesPicked(String[] paths);
}
