package app.listeners;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's shared base activity.
 */
public class ReportActivity extends AppCompatActivity {
}
