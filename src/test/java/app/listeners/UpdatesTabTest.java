package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.f0_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.update.UpdatesRig;
import ru.jalvatra.tapk.R;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTabTest {
    private UpdateServer server;

    @After
    public void tearDown() {
        server.close();
    }

    private UpdatesFragment openTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdatesFragment tab = new UpdatesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The tab lists the newest catalogue version of the installed app; ignoring it dims the row. */
    @Test
    public void listsUpdatesOfInstalledApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, UpdatesRig.CATALOGUE);
        UpdatesFragment tab = openTab();
        UpdatesRig.await(() -> tab.updatesContainer.getChildCount() > 0 && !tab.refreshing.get());

        assertEquals(1, tab.updatesContainer.getChildCount());
        View row = tab.updatesContainer.getChildAt(0);
        assertEquals("One", text(row, R.id.appname));
        assertEquals("2.0", text(row, R.id.versions));
        assertEquals("1.0", text(row, R.id.versions_old));
        assertEquals(View.GONE, row.findViewById(R.id.beta_button).getVisibility());

        UpdateMenuListener menu = (UpdateMenuListener) shadowOf((View) row.findViewById(R.id.download)).getOnClickListener();
        new f0_2(9, menu).onMenuItemClick(new RoboMenuItem(R.id.menu_ignore_version));
        assertEquals(1, context.getSharedPreferences("ignored_versions", 0).getInt("com.example.one___20", 0));
        assertEquals(0.3f, tab.updatesContainer.getChildAt(0).getAlpha(), 0.001f);
    }

    /** Refusals and HTTP errors of the server show the words the tab maps them to. */
    @Test
    public void showsServerErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, "{\"status\":\"TIMING\"}");
        UpdatesFragment tab = openTab();
        TextView err = tab.getView().findViewById(R.id.err);
        UpdatesRig.await(() -> err.getVisibility() == View.VISIBLE && !tab.refreshing.get());
        assertEquals(context.getString(R.string.updater_timing), err.getText().toString());

        System.setProperty("tapk.server", server.url() + "/gone");
        tab.startUpdateCheck();
        UpdatesRig.await(() -> err.getText().toString().equals(context.getString(R.string.updater_404)) && !tab.refreshing.get());

        // Nothing listens on port 1.
        System.setProperty("tapk.server", "http://127.0.0.1:1");
        tab.startUpdateCheck();
        UpdatesRig.await(() -> err.getText().toString().equals(context.getString(R.string.updater_failed_connect)));
    }
}
