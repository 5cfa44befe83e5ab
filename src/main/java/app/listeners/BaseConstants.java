package app.listeners;

import android.content.Intent;
import android.os.Bundle;

import ru.jalvatra.tapk.ui.activities.MainActivity;

/**
 * The VIEW target for APK and split-APK files ("ApkProxyActivity"; settings can switch it off):
 * hands the file to MainActivity's installer tab and finishes.
 */
public class BaseConstants extends ReportActivity {
    /**
     * Always 0; it is set once in the static initializer.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            startActivity(new Intent(this, MainActivity.class).setAction(Intent.ACTION_VIEW)
                    .setDataAndType(getIntent().getData(), getIntent().getType())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        finish();
    }
}
