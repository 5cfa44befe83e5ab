package installstate;

/**
 * One state of one install, as the session list shows it. status: 2 waiting, 3 working (with
 * progressText), 4 success, 5 failure (errorMessage and errorDetails).
 */
public final class InstallLogEntry {
    public String sessionId;
    public int status;
    public long updatedAt;
    public String packageName;
    public String installPath;
    public String progressText;
    public String errorMessage;
    public String errorDetails;
    public Object packageMeta;
    public boolean wireless;
}
