package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.android.material.color.DynamicColors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import ru.jalvatra.tapk.R;
import theme.StringFormatter;

/**
 * The app's shared base activity. Every screen takes the stored language ("lang") and theme
 * ("newtheme") here, when it is created.
 */
public class ReportActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(prefs.getString("lang", "ru")));
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Modes 1..5: auto, day, night, seasonal, dynamic; all but day and night follow the system.
        // Seasonal and dynamic lay their colours over the screen's own theme.
        int theme = StringFormatter.parseTheme(PreferenceManager.getDefaultSharedPreferences(this).getString("newtheme", "auto"));
        getDelegate().setLocalNightMode(theme == 2 ? AppCompatDelegate.MODE_NIGHT_NO
                : theme == 3 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (theme == 5) {
            DynamicColors.applyToActivityIfAvailable(this);
        } else if (theme == 4) {
            getTheme().applyStyle(R.style.Theme_Tapk_Seasonal, true);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves an exported HTML report in the public Downloads folder, where a file manager or a
     * browser finds it, and tells the user the path.
     */
    public final void saveToStorage(String html, String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, fileName);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
            Toast.makeText(this, getString(R.string.app_info_saved, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }
}
