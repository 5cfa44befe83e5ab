/*
 * Robolectric tests of the updates tab. Each test starts an update server through UpdatesRig,
 * either with a named catalogue or with a raw JSON body, then attaches an UpdatesFragment to a
 * bare activity. It polls until the rows or the error view are filled and the refreshing flag is
 * off, and only then asserts. Row actions are sent through the download button's click listener,
 * and the tab's own menu through its popup and a confirmation dialog. Results are read from the
 * view tree, shared preferences, the notification manager and the widget.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.f0_2;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.update.UpdatesRig;
import ru.jalvatra.tapk.R;
import ru.jalvatra.tapk.common.YourBackgroundService;
import ru.jalvatra.tapk.widgets.AvailableUpdatesWidgetProvider;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTabTest {
    /**
     * Set by each test from UpdatesRig.start; tearDown closes it after every test.
     */
    private UpdateServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds and sets up a plain AppCompatActivity, then adds the fragment with commitNow so its
     * view exists when this returns; waiting for the update load is left to the caller.
     */
    private UpdatesFragment openTab() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdatesFragment tab = new UpdatesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the row's download menu. */
    private static void rowMenu(UpdatesFragment tab, int row, int item) {
        // Takes the click listener of the download button in the child at position row and hands
        // it to f0_2 with 9. It then sends a RoboMenuItem carrying the item id, so the entry is
        // chosen without a real popup menu being shown.
        View download = tab.updatesContainer.getChildAt(row).findViewById(R.id.download);
        new f0_2(9, shadowOf(download).getOnClickListener()).onMenuItemClick(new RoboMenuItem(item));
    }

    /** The tab lists the newest catalogue version of the installed app; ignoring it dims the row. */
    @Test
    public void listsUpdatesOfInstalledApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, UpdatesRig.CATALOGUE);
        UpdatesFragment tab = openTab();
        // Waits for a row and for the refresh to end, so the assertions do not read a list that is
        // still being filled.
        UpdatesRig.await(() -> tab.updatesContainer.getChildCount() > 0 && !tab.refreshing.get());

        assertEquals(1, tab.updatesContainer.getChildCount());
        View row = tab.updatesContainer.getChildAt(0);
        assertEquals("One", text(row, R.id.appname));
        assertEquals("2.0", text(row, R.id.versions));
        assertEquals("1.0", text(row, R.id.versions_old));
        assertEquals(View.GONE, row.findViewById(R.id.beta_button).getVisibility());

        // Goes the same way as rowMenu, but the cast also checks that the download button's
        // listener is an UpdateMenuListener.
        UpdateMenuListener menu = (UpdateMenuListener) shadowOf((View) row.findViewById(R.id.download)).getOnClickListener();
        new f0_2(9, menu).onMenuItemClick(new RoboMenuItem(R.id.menu_ignore_version));
        // The ignore stores 1 in the "ignored_versions" preferences under the package name, three
        // underscores and 20.
        assertEquals(1, context.getSharedPreferences("ignored_versions", 0).getInt("com.example.one___20", 0));
        // The row is fetched from the container again; an ignored row stays listed but at alpha
        // 0.3, compared within 0.001.
        assertEquals(0.3f, tab.updatesContainer.getChildAt(0).getAlpha(), 0.001f);
    }

    /** The menu button's "Reset ignored", once confirmed, lists an ignored version and an untracked app as updates again. */
    @Test
    public void resetIgnoredBringsUpdatesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, UpdatesRig.THREE_UPDATES);
        UpdatesFragment tab = openTab();
        // With THREE_UPDATES and nothing else installed the tab shows two rows, against three in
        // the notification test, which installs com.example.three first.
        UpdatesRig.await(() -> tab.updatesContainer.getChildCount() == 2 && !tab.refreshing.get());
        // Both entries go to the first row, the one then checked as dimmed.
        rowMenu(tab, 0, R.id.menu_ignore_version);
        rowMenu(tab, 0, R.id.menu_untrack);
        assertEquals(0.3f, tab.updatesContainer.getChildAt(0).getAlpha(), 0.001f);

        // Opens the tab's menu. Robolectric records the popup on the application shadow, and its
        // content view is the ListView of entries.
        tab.getView().findViewById(R.id.button_update_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 0 opens the confirmation dialog; the reset happens only when its positive
        // button is clicked.
        menu.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the list is rebuilt before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Both rows are back at alpha 1, which covers both the ignored version and the untracked
        // app.
        assertEquals(2, tab.updatesContainer.getChildCount());
        assertEquals(1f, tab.updatesContainer.getChildAt(0).getAlpha(), 0.001f);
        assertEquals(1f, tab.updatesContainer.getChildAt(1).getAlpha(), 0.001f);
    }

    /** A search that finds nothing offers a web search for the query alone. */
    @Test
    public void emptySearchLinksToWebSearch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, UpdatesRig.CATALOGUE);
        UpdatesFragment tab = openTab();
        UpdatesRig.await(() -> tab.updatesContainer.getChildCount() > 0 && !tab.refreshing.get());
        ((EditText) tab.getView().findViewById(R.id.search_update)).setText("no such app");
        // Moves the main looper's clock on by 300 ms, so delayed search work posted after the text
        // change gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // With no match, the first child is the web search entry. Tapping it starts an activity
        // whose data is the search address with the query, its spaces encoded as plus signs.
        tab.updatesContainer.getChildAt(0).performClick();
        assertEquals("https://duckduckgo.com/?q=no+such+app",
                shadowOf(tab.requireActivity()).getNextStartedActivity().getDataString());
    }

    /** A version ignored in the tab counts neither in the next background check's notification nor in the widget. */
    @Test
    public void ignoredInTabLeavesNotificationAndWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = UpdatesRig.start(context, UpdatesRig.THREE_UPDATES);
        // Installing com.example.three at 1.0, code 10, adds a third update, so three rows are
        // awaited below.
        UpdatesRig.install(context, "com.example.three", "1.0", 10);
        // The widget is registered with the light layout before the background check, so the check
        // has a widget to update.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(AvailableUpdatesWidgetProvider.class, R.layout.widget_available_updates_light);
        UpdatesFragment tab = openTab();
        UpdatesRig.await(() -> tab.updatesContainer.getChildCount() == 3 && !tab.refreshing.get());
        // Ignoring the first of the three rows leaves two updates that still count.
        rowMenu(tab, 0, R.id.menu_ignore_version);

        // Builds the service and runs onHandleWork directly on the test thread, so the
        // notification and the widget update are done when it returns.
        Robolectric.buildService(YourBackgroundService.class).create().get()
                .onHandleWork(new Intent(context, YourBackgroundService.class));
        // Looks the notification up by id 111; its title counts only the two versions that were
        // not ignored.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(111);
        assertEquals("2 updates available", shadowOf(notification).getContentTitle().toString());
        // The widget's count view shows the same number, 2.
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        assertEquals("2", text(widget, R.id.widget_updates_count));
    }

    /** Refusals and HTTP errors of the server show the words the tab maps them to. */
    @Test
    public void showsServerErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server is started with a body whose status is TIMING instead of a catalogue, which
        // the tab shows as the updater_timing text.
        server = UpdatesRig.start(context, "{\"status\":\"TIMING\"}");
        UpdatesFragment tab = openTab();
        TextView err = tab.getView().findViewById(R.id.err);
        // Waits for the error view to be visible and for the refresh to end before comparing the
        // text.
        UpdatesRig.await(() -> err.getVisibility() == View.VISIBLE && !tab.refreshing.get());
        assertEquals(context.getString(R.string.updater_timing), err.getText().toString());

        // The tapk.server property points the next check at the /gone path of the same server; the
        // wait then expects the text for a 404.
        System.setProperty("tapk.server", server.url() + "/gone");
        tab.startUpdateCheck();
        UpdatesRig.await(() -> err.getText().toString().equals(context.getString(R.string.updater_404)) && !tab.refreshing.get());

        // Nothing listens on port 1.
        System.setProperty("tapk.server", "http://127.0.0.1:1");
        tab.startUpdateCheck();
        // Only the text is awaited here; the refreshing flag is not checked after the connection
        // failure.
        UpdatesRig.await(() -> err.getText().toString().equals(context.getString(R.string.updater_failed_connect)));
    }
}
