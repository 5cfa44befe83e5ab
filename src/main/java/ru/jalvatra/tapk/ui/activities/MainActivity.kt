/*
 * Hosts the main screen, where a bottom navigation bar switches between installer, backup, update
 * and settings screens through a FilterState navigator. A collapsing app bar is shown only for
 * settings, and compactLayout (landscape or the isTvDevice check) sets its height and title
 * placement. onCreate wires views, preferences, shortcuts, a consent overlay, analytics and a
 * version check, then acts on the launch intent; onNewIntent repeats the intent handling for later
 * intents. Incoming file URIs go straight to the installer fragment, or are parked in pendingUri
 * and previewed on the overlay while consent is pending.
 */
package ru.jalvatra.tapk.ui.activities

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.emoji2.text.v_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.jalnorix.AnalyticsReporter
import app.jalnorix.AndroidUtils
import app.jalnorix.AppPreferences
import app.listeners.ActionClickListener2
import app.listeners.FocusRunnable
import app.listeners.MultiCallback
import app.listeners.PendingInstallTask
import app.listeners.ReportActivity
import app.listeners.TaskRunnable2
import app.listeners.UpdatesFragment
import app.settings.DeferredActionRunnable
import app.settings.InstallerFragment
import app.settings.UriHandler
import app.tv.server.TaskRunnable
import app.util.TypedHolder

import app.settings.filter.FilterState

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView

import backup.BackupInfo

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.impl.lp

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import androidx.core.app.NotificationManagerCompat

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import ru.jalvatra.tapk.R

import state.Settings

import androidx.core.view.ViewCompat

import theme.StringFormatter
import preferences.SharedPrefs
import androidx.core.content.pm.ShortcutManagerCompat
import storage.BackupDirectory

@Suppress("DEPRECATION")
class MainActivity : ReportActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    val navigationEnabled: Boolean = true
    /**
     * Number of times onCreate has run, read from and written back to the launchTimes preference;
     * reportSettings sends it as the launch_count event.
     */
    var launchCount: Int = 0
    lateinit var bottomNav: BottomNavigationView
    /**
     * True in landscape or when the isTvDevice check passes; selects the 64dp bar with the title
     * on the compact toolbar instead of the 144dp bar with a collapsing title.
     */
    var compactLayout: Boolean = false
    var appBar: AppBarLayout? = null
    var toolbar: MaterialToolbar? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var mainContainer: View? = null
    /**
     * Keeps the current fragment in signatureMode and does every screen switch by tag; it is built
     * in onCreate before any navigation call.
     */
    lateinit var fragmentNavigator: FilterState
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Fragment found under the installer tag, or created by handleIncomingUri when none exists;
     * onConfigurationChanged only touches it when it is an InstallerFragment.
     */
    var installerFragment: UriHandler? = null
    @JvmField
    var loadingFile = false
    @JvmField
    var pendingUri: Uri? = null
    /**
     * A single worker thread, so pending-file tasks run one at a time in submission order;
     * onDestroy shuts it down.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    var loadRequestId = 0
    @JvmField
    var pendingFlag = false
    @JvmField
    var pendingInstall: Settings? = null

    /**
     * Showing the bar attaches ScrollingViewBehavior to the main container so its content is laid
     * out below the bar; hiding removes the behavior so the content fills the space. Does nothing
     * until onCreate has found both views, and the container's layout params must be
     * CoordinatorLayout params or the cast throws.
     */
    fun setAppBarVisible(isVisible: Boolean) {
        val appBar = this.appBar
        val mainContainer = this.mainContainer
        if (appBar != null && mainContainer != null) {
            val params =
                mainContainer.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = if (isVisible) AppBarLayout.ScrollingViewBehavior() else null
            params.behavior = behavior
            mainContainer.layoutParams = params
            appBar.visibility = if (isVisible) View.VISIBLE else View.GONE
            // The title is refreshed on show so it matches the current compactLayout.
            if (isVisible) {
                updateToolbarTitle()
            }
        }
    }

    /**
     * Sizes the app bar for the current compactLayout and moves the settings title between the
     * collapsing toolbar and the compact toolbar; onCreate and onConfigurationChanged call it
     * after setting compactLayout.
     */
    fun updateToolbarHeight() {
        val appBar = this.appBar
        val collapsingToolbar = this.collapsingToolbar
        if (appBar == null || collapsingToolbar == null) return

        val targetHeightDp = if (compactLayout) 64 else 144
        // Converts dp to pixels with the screen density; at density 2.75 the compact bar is 176px
        // and the full bar 396px.
        val targetHeightPx = Math.round(
            targetHeightDp * resources.displayMetrics.density
        )

        val layoutParams = appBar.layoutParams
        layoutParams.height = targetHeightPx
        appBar.layoutParams = layoutParams

        collapsingToolbar.collapsedTitleGravity = Gravity.CENTER_VERTICAL or Gravity.START

        // Compact mode puts the title on the plain toolbar and turns off the collapsing title;
        // full mode does the reverse and anchors the expanded title bottom-left, 16dp (44px at
        // density 2.75) above the edge.
        if (compactLayout) {
            collapsingToolbar.isTitleEnabled = false
            // The compact toolbar must exist whenever both app bar views do.
            toolbar!!.title = getString(R.string.settings_screen_title)
            collapsingToolbar.expandedTitleGravity = Gravity.CENTER_VERTICAL or Gravity.START
            collapsingToolbar.expandedTitleMarginBottom = 0
            collapsingToolbar.setExpandedTitleTextAppearance(
                R.style.TextAppearance_Tapk_SettingsToolbar_Collapsed
            )
        } else {
            collapsingToolbar.isTitleEnabled = true
            toolbar!!.title = null
            collapsingToolbar.expandedTitleGravity = Gravity.START or Gravity.BOTTOM
            collapsingToolbar.expandedTitleMarginBottom = Math.round(
                16f * resources.displayMetrics.density
            )
            collapsingToolbar.setExpandedTitleTextAppearance(
                R.style.TextAppearance_Tapk_SettingsToolbar_Expanded
            )
        }
    }

    /**
     * Switches to the tab named by the OPEN_TAB extra and consumes the extra; returns false when
     * the extra is missing and true whenever it was present, even if no matching menu item was
     * found.
     */
    fun handleOpenTabExtra(intent: Intent): Boolean {
        val tab = intent.getStringExtra("ru.jalvatra.tapk.extra.OPEN_TAB") ?: return false
        val navigator = fragmentNavigator
        val navigation = bottomNav
        if (navigator == null || navigation == null) return false

        // Known values are settings, update and backup; any other string, for example "files",
        // opens the installer tab. Each item is checked before dispatch so the bar's highlight
        // matches the shown screen.
        when {
            "settings" == tab -> openSettingsTab()
            "update" == tab -> navigation.menu.findItem(R.id.menu_update)
                ?.also { it.isChecked = true; onNavigationItemSelected(it) }
            "backup" == tab -> navigation.menu.findItem(R.id.menu_backup)
                ?.also { it.isChecked = true; onNavigationItemSelected(it) }
            else -> navigation.menu.findItem(R.id.menu_installer)
                ?.also { it.isChecked = true; onNavigationItemSelected(it) }
        }

        // Removing the extra keeps a later pass over the same intent from switching tabs again.
        intent.removeExtra("ru.jalvatra.tapk.extra.OPEN_TAB")
        return true
    }

    /**
     * Uses the menu path so the settings item is highlighted; if the inflated menu has no settings
     * item, it shows the app bar and navigates directly.
     */
    fun openSettingsTab() {
        val settingsMenuItem = bottomNav.menu.findItem(R.id.menu_settings)
        if (settingsMenuItem != null) {
            settingsMenuItem.isChecked = true
            onNavigationItemSelected(settingsMenuItem)
        } else {
            setAppBarVisible(true)
            fragmentNavigator.navigateTo("settings")
        }
    }

    /**
     * Places the settings title in exactly one spot, the collapsing toolbar in full mode or the
     * compact toolbar in compact mode, matching updateToolbarHeight.
     */
    fun updateToolbarTitle() {
        val collapsingToolbar = this.collapsingToolbar ?: return
        collapsingToolbar.title = getString(R.string.settings_screen_title)
        collapsingToolbar.isTitleEnabled = !compactLayout
        val toolbar = this.toolbar
        if (toolbar != null) {
            toolbar.title = if (compactLayout) getString(R.string.settings_screen_title) else null
        }
    }

    /**
     * Persists read access only when the intent actually granted read permission, so the URI stays
     * readable beyond this intent's grant. A URI that can't be persisted raises SecurityException,
     * which is logged so the caller still goes on to open the URI.
     */
    fun takeUriPermission(uri: Uri, intent: Intent) {
        if ((intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                Log.d(
                    "URI_PERMISSION",
                    "Read permission granted for URI: $uri"
                )
            } catch (e: SecurityException) {
                Log.e(
                    "URI_PERMISSION",
                    "Failed to take persistable URI permission: ${e.message}"
                )
            }
        }
    }

    /**
     * On a TV, a D-pad up press while the bottom navigation holds focus is handled here instead of
     * by the default focus search: focus moves to the focusable leaf view nearest above the
     * current focus. Any other key, or the same key elsewhere, goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val navigation = bottomNav
            val mainContainer = this.mainContainer
            if (navigation != null && navigation.hasFocus() && mainContainer != null && com.bumptech.glide.f.isTvDevice(
                    this
                )
            ) {
                // Moves focus from the bottom navigation to the nearest focusable leaf view above it
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    val currentBounds = Rect()
                    currentFocus.getGlobalVisibleRect(currentBounds)

                    // Searches the backup storage setup container when it exists and is on screen,
                    // otherwise the whole main container.
                    var searchRoot: View =
                        mainContainer.findViewById<View?>(R.id.fragment_container_backup_storage_setup)
                            ?: mainContainer
                    if (!searchRoot.isShown) {
                        searchRoot = mainContainer
                    }

                    var bestCandidate: View? = null
                    var bestBottom = Int.MIN_VALUE
                    var bestOffsetX = Int.MAX_VALUE
                    val tempRect = Rect()
                    val currentCenterX = currentBounds.centerX()

                    for (candidate in searchRoot.getFocusables(View.FOCUS_UP)) {
                        // A candidate must be shown, at least partly visible, and start strictly
                        // above the focused view's top edge.
                        if (candidate !== searchRoot && candidate.isShown && candidate.getGlobalVisibleRect(
                                tempRect
                            ) && tempRect.top < currentBounds.top
                        ) {
                            // Groups that hold a shown focusable descendant are skipped, so only
                            // leaf views are picked.
                            if (candidate is ViewGroup) {
                                var hasNested = false
                                for (nested in candidate.getFocusables(View.FOCUS_UP)) {
                                    if (nested !== candidate && nested.isShown && nested.getGlobalVisibleRect(
                                            Rect()
                                        )
                                    ) {
                                        hasNested = true
                                        break
                                    }
                                }
                                if (hasNested) continue
                            }

                            val offsetX = kotlin.math.abs(tempRect.centerX() - currentCenterX)
                            val candidateBottom = tempRect.bottom
                            // The highest bottom edge wins, and ties go to the smallest horizontal
                            // center distance. Example: focus centered at x=540; A and B both end
                            // at y=900 with centers at 100 and 500, and C ends at 600; A is 440
                            // off and B 40 off, so B is chosen.
                            if (candidateBottom > bestBottom || candidateBottom == bestBottom && offsetX < bestOffsetX) {
                                bestBottom = candidateBottom
                                bestOffsetX = offsetX
                                bestCandidate = candidate
                            }
                        }
                    }

                    bestCandidate?.requestFocus()
                }
                // The key is consumed even when nothing took focus, so the default search never
                // runs for it.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Recomputes compactLayout and resizes the toolbar; the installer fragment gets the same
     * landscape-or-TV flag, re-applies its layout, and a deferred action is posted to its list
     * view's queue instead of running at once.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        compactLayout = isLandscape || com.bumptech.glide.f.isTvDevice(this)
        updateToolbarHeight()

        val installerFragment = installerFragment
        if (installerFragment is InstallerFragment) {
            val fragment: InstallerFragment = installerFragment
            // Only a fragment that is attached and has built both its list and adapter is updated.
            if (fragment.listAdapter != null && fragment.listView != null && fragment.isAdded) {
                fragment.compactMode =
                    fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                            com.bumptech.glide.f.isTvDevice(
                                fragment.requireContext()
                            )
                fragment.applyLayoutMode(false)
                fragment.listView!!.post(DeferredActionRunnable(fragment, 0))
            }
        }
    }

    /**
     * Order matters here: views are looked up before the toolbar helpers run, launchCount is
     * stored before reportSettings reads it, and the navigator is built before any intent handling
     * navigates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        appBar = findViewById<AppBarLayout>(R.id.settings_toolbar)
        collapsingToolbar = findViewById<CollapsingToolbarLayout>(
            R.id.settings_toolbar_content
        )
        toolbar = findViewById<MaterialToolbar>(R.id.settings_toolbar_compact)
        mainContainer = findViewById<View>(R.id.container_main)
        compactLayout =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || com.bumptech.glide.f.isTvDevice(
                this
            )
        updateToolbarHeight()
        updateToolbarTitle()
        // Starts with the app bar hidden; only the settings screen shows it.
        setAppBarVisible(false)

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager != null) {
            // Removes every notification this app has posted.
            notificationManager.cancelAll()
        }

        BackupInfo.initialize(this)

        // Applies the saved language, with ru when none is stored.
        AndroidUtils.applyLocale(
            getSharedPreferences(
                SharedPrefs.getPrefsName(this),
                MODE_PRIVATE
            ).getString(
                "lang",
                "ru"
            )
        )

        // Two dynamic launcher shortcuts, id1 and id2, each built from resource title, label, icon
        // and link; pushing the same ids on a later start updates them instead of adding more.
        val playstoreGames = AndroidUtils.buildShortcut(
            this,
            "id1",
            getString(R.string.installer_download_apks_games),
            getString(R.string.installer_download_games),
            R.drawable.app_menu_install_1,
            getString(R.string.installer_download_apks_link_games)
        )
        val playstore = AndroidUtils.buildShortcut(
            this,
            "id2",
            getString(R.string.installer_download_apks),
            getString(R.string.installer_download_apps),
            R.drawable.app_menu_install_2,
            getString(R.string.installer_download_apks_link)
        )

        val entries = arrayOf(playstoreGames, playstore)
        for (entry in entries) {
            ShortcutManagerCompat.pushDynamicShortcut(this, entry)
        }

        val sharedPreferences = getSharedPreferences(SharedPrefs.getPrefsName(this), 0)
        var launchTimes = sharedPreferences.getInt("launchTimes", 0)
        // Grows by one per onCreate; for example a stored 4 becomes 5, is saved asynchronously
        // with apply and kept in launchCount.
        launchTimes++
        sharedPreferences.edit().putInt("launchTimes", launchTimes).apply()
        launchCount = launchTimes

        bottomNav = findViewById<BottomNavigationView>(R.id.bottomnav_main)!!
        val navPadding = lp(3)
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, navPadding)
        // The menu is cleared and re-inflated from the dark or light variant by night mode; both
        // variants need the same item order, since onNewIntent takes the update item at index 2
        // and handleIncomingUri the installer at index 0.
        bottomNav.menu.clear()
        val resId = if (com.bumptech.glide.e_2.isNightMode(
                this
            )
        ) R.menu.bottom_navigation_old_dark else R.menu.bottom_navigation_old
        bottomNav.inflateMenu(resId)
        bottomNav.setOnNavigationItemSelectedListener(this)
        // A null tint list shows the menu icons in their own colors.
        bottomNav.setItemIconTintList(null)
        val cookiesOverlay = findViewById<View>(R.id.cookies_overlay)!!
        val cookiesButton = findViewById<Button>(R.id.btnAcceptCookies)!!
        val cookiesText = findViewById<TextView>(R.id.cookies_text)!!
        val prefs = AppPreferences.getInstance(this)
        val darkBg = "#80000000"
        val lightBg = "#80FFFFFF"
        // The overlay is half-transparent black in night mode and half-transparent white
        // otherwise.
        val bgColor = if (com.bumptech.glide.e_2.isNightMode(
                this
            )
        ) darkBg else lightBg
        cookiesOverlay.setBackgroundColor(Color.parseColor(bgColor))
        // The first text has no pending-install note; handleIncomingUri rewrites it with the note.
        setCookiesText(cookiesText, false)

        cookiesButton.setText(getString(R.string.accept))
        // Focusable in touch mode as well, so the posted focus request can land on it.
        cookiesButton.isFocusable = true
        cookiesButton.isFocusableInTouchMode = true

        // The overlay stays hidden after acceptance, on TVs and on devices without a touchscreen;
        // only a shown overlay gives the button its click listener.
        if (!shouldShowCookies(prefs)) {
            cookiesOverlay.setVisibility(View.GONE)
        } else {
            cookiesOverlay.setVisibility(View.VISIBLE)
            cookiesButton.setOnClickListener(
                ActionClickListener2(
                    this,
                    prefs,
                    cookiesOverlay,
                    0
                )
            )
            cookiesButton.post(FocusRunnable(cookiesButton, 0))
        }

        val localPrefs = AppPreferences.getInstance(this)
        // Runs after launchCount is set, so the launch event carries this start's count.
        reportSettings(localPrefs)

        val fragmentManager = supportFragmentManager
        // The navigator gets the fragment manager in sortOrder and this activity in betaMode;
        // sortAscending must be true, since the check below, onResume and the update tab all throw
        // when it is false.
        val nav = FilterState()
        nav.sortOrder = fragmentManager
        nav.betaMode = this
        nav.sortAscending = true
        // On recreation the fragment saved by onSaveInstanceState is looked up by tag and made
        // current again, so onResume won't replace it with the installer.
        if (savedInstanceState != null) {
            val savedFragmentTag =
                savedInstanceState.getString("fragment_navigator_current_fragment", null)
            if (savedFragmentTag != null) {
                nav.signatureMode = fragmentManager.findFragmentByTag(savedFragmentTag)
                Log.d(
                    "beb",
                    "restored current fragment from bundle : " + (nav.signatureMode as Fragment?)!!.tag
                )
            }
        }
        fragmentNavigator = nav
        if (!nav.sortAscending) throw IllegalStateException("Please call restoreState before using this FragmentNavigator")
        // Null until a fragment has been added under the installer tag.
        installerFragment = fragmentManager.findFragmentByTag("installer") as UriHandler?

        if (savedInstanceState != null &&
            "settings" == savedInstanceState.getString("fragment_navigator_current_fragment")
        ) {
            // A restored settings screen needs its item checked and the app bar shown, since no
            // navigation call runs for it here.
            bottomNav.menu.findItem(R.id.menu_settings)?.isChecked = true
            setAppBarVisible(true)
        }

        AndroidUtils.cancelReminders()

        val intent = intent
        val action = intent.action

        // A file opened from another app: access is persisted, the URI is handed on, then the data
        // is cleared so the same URI isn't handled again from this intent.
        if (Intent.ACTION_VIEW == action && intent.data != null) {
            val uri = intent.data!!
            takeUriPermission(uri, intent)
            handleIncomingUri(uri, null)
            intent.data = null
        }

        val versionCheckClient = v_2(this)
        val versionCallback = MultiCallback(1, this)
        // Queries the version endpoint with a fixed version_code query parameter of 7592; the call
        // is enqueued on OkHttp's dispatcher and answered through the callback holder, away from
        // the UI thread.
        val versionHttpUrl = AndroidUtils.serverUrl("https://apkstore.example/client_version.php").toHttpUrl()
            .newBuilder()
            .addQueryParameter("version_code", 7592.toString())
            .build()
        val httpRequest = Request.Builder()
            .url(versionHttpUrl)
            .build()
        (versionCheckClient.c as OkHttpClient).newCall(httpRequest).enqueue(
            TypedHolder(
                13,
                versionCheckClient,
                versionCallback,
                false
            )
        )

        // On a fresh start with extras, only an update extra matters, and its task is posted 500ms
        // later. Without extras, or on recreation, the background task starts instead, and only
        // when both updates and badge are enabled. This check runs before handleOpenTabExtra
        // removes OPEN_TAB, so an OPEN_TAB value of update counts here too.
        if (intent.extras != null && savedInstanceState == null) {
            if (hasUpdateExtra(intent)) {
                val runnable = TaskRunnable(9, this)
                mainHandler.postDelayed(runnable, 500L)
            }
        } else if (localPrefs.isShowUpdates && localPrefs.isBadgeEnabled) {
            val backgroundTask = TaskRunnable2(
                this,
                0,
                localPrefs
            )
            Thread(backgroundTask).start()
        }

        handleOpenTabExtra(intent)

        // The update check is scheduled on every create while both switches are on.
        if (localPrefs.isShowUpdates && localPrefs.isBadgeEnabled) {
            AndroidUtils.scheduleUpdateCheck(this)
        }
    }

    /**
     * shutdownNow drops queued pending-file tasks and tries to interrupt a running one before the
     * activity is torn down.
     */
    override fun onDestroy() {
        executor.shutdownNow()
        super.onDestroy()
    }

    /**
     * setIntent makes getIntent return the newer intent. An OPEN_TAB extra takes priority and ends
     * handling; otherwise an update extra selects the update tab and a VIEW intent is handled as
     * in onCreate, and both can happen in the same call.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        AndroidUtils.cancelReminders()
        if (handleOpenTabExtra(intent)) {
            return
        }
        if (hasUpdateExtra(intent)) {
            // Picked by position, so index 2 must be the update item in both menu variants.
            val updateMenuItem = bottomNav.menu.getItem(2)
            updateMenuItem.isChecked = true
            onNavigationItemSelected(updateMenuItem)
            // Also removes the untagged notification with id 111.
            NotificationManagerCompat.from(this).cancel(null, 111)
        }
        if (Intent.ACTION_VIEW == intent.action &&
            intent.data != null
        ) {
            val uri = intent.data!!
            takeUriPermission(uri, intent)
            Log.d("INTENT", "4")
            handleIncomingUri(uri, null)
            intent.data = null
        }
    }

    /**
     * Shows the installer as the first screen whenever nothing is current, as on a fresh start; a
     * restored or already chosen screen is left alone.
     */
    override fun onResume() {
        super.onResume()
        val navigator = fragmentNavigator
        if (!navigator.sortAscending) {
            throw IllegalStateException("Please call restoreState before using this FragmentNavigator")
        }
        if ((navigator.signatureMode as Fragment?) == null) {
            navigator.navigateTo("installer")
        }
    }

    /**
     * Saves the current fragment's tag, or null when there is none, under the key onCreate reads
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val currentFragment = fragmentNavigator.signatureMode as Fragment?
        outState.putString(
            "fragment_navigator_current_fragment",
            currentFragment?.tag
        )
    }

    /**
     * Always returns true, so the tapped item stays selected; a destroyed activity ignores the
     * selection. Every tab except settings hides the app bar first.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (!isDestroyed) {
            when (item.itemId) {
                R.id.menu_installer -> {
                    setAppBarVisible(false)
                    fragmentNavigator.navigateTo("installer")
                    return true
                }

                R.id.menu_backup -> {
                    setAppBarVisible(false)
                    fragmentNavigator.navigateTo("backup")
                }

                R.id.menu_update -> {
                    setAppBarVisible(false)
                    val navigator = fragmentNavigator
                    if (!navigator.sortAscending) {
                        throw IllegalStateException("Please call restoreState before using this FragmentNavigator")
                    }
                    // If the update fragment already exists, its update check is restarted before
                    // navigating; any failure is only logged, so the switch still happens.
                    if ((navigator.sortOrder as FragmentManager).findFragmentByTag("update") != null) {
                        try {
                            UpdatesFragment.instance.startUpdateCheck()
                        } catch (e: Exception) {
                            Log.w(
                                "StartUpdate",
                                "MainActivity",
                                e
                            )
                        }
                    }
                    fragmentNavigator.navigateTo("update")
                    return true
                }

                R.id.menu_settings -> {
                    setAppBarVisible(true)
                    fragmentNavigator.navigateTo("settings")
                    return true
                }
            }
            return true
        }
        return true
    }

    /**
     * Sends nothing while consent is still pending. Activation is guarded by the enabled flag,
     * which is checked again under a lock on AnalyticsReporter's class so two callers can't both
     * activate. After that, if analytics is enabled, one settings_snapshot event with current
     * preference values and one app_launch event with launchCount are sent.
     */
    fun reportSettings(prefs: AppPreferences) {
        if (shouldShowCookies(prefs)) return
        Log.i("ANAL", prefs.preferences.getBoolean("do_anal", true).toString())
        if (!AnalyticsReporter.enabled &&
            AppPreferences.getInstance(this).preferences.getBoolean("do_anal", true)
        ) {
            synchronized(AnalyticsReporter::class.java) {
                if (!AnalyticsReporter.enabled &&
                    AppPreferences.getInstance(this).preferences.getBoolean("do_anal", true)
                ) {
                    val configuration =
                        AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                            .withLocationTracking(true)
                            .build()
                    AppMetrica.activate(applicationContext, configuration)
                    AnalyticsReporter.enabled = true
                }
            }
        }

        // Each entry comes from AppPreferences or BackupDirectory, with defaults such as true for
        // the boolean switches and quiet for notification_sound_mode.
        if (AnalyticsReporter.isAnalyticsEnabled(this)) {
            val settingsSnapshot: HashMap<String, Any> = HashMap()
            val appPrefs = AppPreferences.getInstance(this)
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "newtheme",
                StringFormatter.formatTheme(appPrefs.theme)
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "lang",
                appPrefs.language
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "installer",
                appPrefs.installer
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "show_installer_dialogs",
                appPrefs.preferences.getBoolean("show_installer_dialogs", true)
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "show_app_features",
                appPrefs.preferences.getBoolean("show_app_features", true)
            )
            // Read from the raw map, so a missing key yields null instead of a default.
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "enable_apk_action_view",
                appPrefs.preferences.getAll()["enable_apk_action_view"]
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "show_recent_apk_files",
                appPrefs.recentApkFilesCount
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "use_brute_parser",
                appPrefs.preferences.getBoolean("use_brute_parser", true)
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "show_updates",
                appPrefs.isShowUpdates
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "badge",
                appPrefs.isBadgeEnabled
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "freq",
                appPrefs.updatesFrequency
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "notification_sound_mode",
                appPrefs.preferences.getString(
                    "notification_sound_mode",
                    "quiet"
                )
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "install_location",
                appPrefs.installLocation
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "limit",
                appPrefs.preferences.getInt("limit", 0)
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "file_picker_sort_raw",
                appPrefs.filePickerSortRaw
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "show_beta",
                appPrefs.isShowBeta
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "do_anal",
                appPrefs.preferences.getBoolean("do_anal", true)
            )
            val backupDirectory = BackupDirectory.get(this)
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "backup_dir_uri",
                backupDirectory.uri
            )
            AnalyticsReporter.putSetting(
                settingsSnapshot,
                "backup_file_name_format",
                backupDirectory.preferences.getString(
                    "backup_file_name_format",
                    "PACKAGE_VERSION_CODE"
                )
            )
            // Sent only when putSetting stored at least one entry.
            if (!settingsSnapshot.isEmpty()) {
                AppMetrica.reportEvent(
                    "settings_snapshot",
                    settingsSnapshot as Map<String, Any?>
                )
            }
        }

        val launches = launchCount
        if (AnalyticsReporter.isAnalyticsEnabled(
                this
            )
        ) {
            val launchEvent: MutableMap<String, Any> = HashMap()
            // Carries the count set in onCreate, for example 5 on the fifth start.
            launchEvent["launch_count"] = launches
            AppMetrica.reportEvent("app_launch", launchEvent)
        }
    }

    /**
     * Builds the consent text as HTML with a link to the privacy policy; with
     * includePendingOpenInfo a blank line and the pending-install note are added. Android N and
     * later use the legacy parsing mode and older versions the one-argument call;
     * LinkMovementMethod makes the link tappable.
     */
    fun setCookiesText(textView: TextView, includePendingOpenInfo: Boolean) {
        var text = getString(R.string.cookies_n) +
                " <a href='" + getString(R.string.about_policy_link) + "'>" +
                getString(R.string.confidentional_link) + "</a>"
        if (includePendingOpenInfo) {
            text = text + "<br/><br/>" + getString(R.string.cookies_install_pending)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(
                text, Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            textView.text = Html.fromHtml(text)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    // The consent overlay is only shown on touch devices that are not TVs, until accepted
    fun shouldShowCookies(prefs: AppPreferences): Boolean {
        val isTelevision = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_TELEVISION
        val hasTouchscreen = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
        // Acceptance is read from the accepted preference, which counts as false until set.
        return !isTelevision && hasTouchscreen && !prefs.preferences.getBoolean("accepted", false)
    }

    /**
     * While consent is pending, the URI is parked; content and file URIs also get an overlay
     * preview built from the last path segment and a loading version line, handed to a task on the
     * executor together with the views. After consent, tapk URIs are only logged and toasted, and
     * every other URI selects the first tab, navigates to the installer and is opened with the
     * given settings.
     */
    fun handleIncomingUri(uri: Uri, settings: Settings?) {
        if (shouldShowCookies(AppPreferences.getInstance(this))) {
            pendingUri = uri
            pendingInstall = null
            val scheme = uri.scheme
            // Other schemes stay parked without a preview.
            if (!("content".equals(scheme) || "file".equals(scheme))) return

            val cookiesText = findViewById<TextView>(R.id.cookies_text)!!
            setCookiesText(cookiesText, true)
            val installInfo = findViewById<View>(R.id.cookies_install_app_info)!!
            val installIcon = findViewById<ImageView>(R.id.cookies_install_icon)!!
            val installTitle = findViewById<TextView>(R.id.cookies_install_title)!!
            val installVersion = findViewById<TextView>(R.id.cookies_install_version)!!
            installInfo.visibility = View.VISIBLE
            installIcon.setImageResource(R.drawable.ic_launcher_playstore)
            val lastSegment = uri.lastPathSegment
            // A missing or empty segment, as for a URI ending in a slash, shows the unknown-file
            // text.
            if (lastSegment != null && !lastSegment.isEmpty()) {
                installTitle.text = lastSegment
            } else {
                installTitle.setText(R.string.cookies_install_unknown_file)
            }
            installVersion.setText(R.string.cookies_install_loading_version)
            installVersion.visibility = View.VISIBLE
            // Pre-increment: the first load uses id 1 and the next id 2, so each task gets a
            // distinct id.
            val currentRequestId = ++loadRequestId
            loadingFile = true

            executor.execute(
                PendingInstallTask(
                    this,
                    lastSegment,
                    applicationContext,
                    uri,
                    currentRequestId,
                    installTitle,
                    installVersion,
                    installIcon
                )
            )
            return
        }

        if ("tapk".equals(uri.scheme)) {
            Log.d("URI", uri.toString())
            // Shown with the long toast duration (1); the toast below uses the short one (0).
            Toast.makeText(this, uri.toString(), 1).show()
            return
        }
        if (!navigationEnabled) {
            Toast.makeText(this, R.string.main_navigation_disabled, 0).show()
            return
        }

        // Index 0 must be the installer item in both menu variants.
        bottomNav.menu.getItem(0).isChecked = true
        fragmentNavigator.navigateTo("installer")

        var fragment = installerFragment
        // Created here when nothing was found under the installer tag, and kept for later URIs.
        if (fragment == null) {
            fragment = InstallerFragment()
            installerFragment = fragment
        }
        fragment.openUri(uri, settings)
    }

    companion object {
        const val DEFAULT_TAB_INDEX = 0

        @JvmStatic
        fun hasUpdateExtra(intent: Intent): Boolean {
            val extras = intent.extras ?: return false
            for (key in extras.keySet()) {
                val value = extras.get(key)
                if (value != null && value.toString() == "update") {
                    return true
                }
            }
            return false
        }
    }
}
