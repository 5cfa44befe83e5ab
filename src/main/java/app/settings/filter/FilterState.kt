/*
 * Keeps one object that serves several roles, with its four fields holding different types per
 * role and each method casting them as it needs. Built from SharedPreferences, it holds a sort
 * order, direction and two tri-state choices, which buildFilterConfig turns into a
 * ComplexFilterConfig. Built from a DiskCache and CacheEntry, it acts as an editor for that entry
 * through getEditFile and abortEdit. When its fields hold per-table arrays, acquire and release
 * count observers and getChanges reports transitions. When they hold a FragmentManager, a
 * MainActivity and the current Fragment, navigateTo switches screens.
 */
package app.settings.filter

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.listeners.UpdatesFragment
import app.settings.BackupFragment
import app.settings.InstallerFragment
import app.settings.MainSettingsFragment
import app.jalnorix.AppPreferences
import app.updates.FilterChoice
import app.updates.SortOrder
import java.io.File
import java.io.IOException
import ru.jalvatra.tapk.R
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfig
import ru.jalvatra.tapk.flexfilter.builtin.filter.singlechoice.SingleChoiceFilterConfigOption
import ru.jalvatra.tapk.flexfilter.builtin.filter.sort.SortFilterConfig
import ru.jalvatra.tapk.flexfilter.config.core.ComplexFilterConfig
import ru.jalvatra.tapk.flexfilter.config.core.FilterConfig
import ru.jalvatra.tapk.ui.activities.MainActivity

// The fields hold different data depending on which constructor created the instance.
class FilterState {
    /**
     * A SortOrder from preferences, the edited CacheEntry, a LongArray of per-table observer
     * counts, or a FragmentManager, depending on role.
     */
    @JvmField
    var sortOrder: Any? = null
    /**
     * The sort direction from preferences, the pending-change flag that acquire and release set
     * and getChanges clears, or the readiness flag navigateTo requires.
     */
    @JvmField
    var sortAscending: Boolean = false
    /**
     * A FilterChoice for beta, per-value written flags or null for a cache edit, the last reported
     * per-table states, or the MainActivity.
     */
    @JvmField
    var betaMode: Any? = null
    /**
     * A FilterChoice for signature mismatch, the owning DiskCache, the reusable change-code array,
     * or the Fragment currently shown.
     */
    @JvmField
    var signatureMode: Any? = null

    /**
     * Works only on an instance from the preferences constructor and adds the sort, beta and
     * signature filters in that order.
     */
    fun buildFilterConfig(context: Context): ComplexFilterConfig {
        val currentSort = sortOrder as SortOrder
        val filterConfigs = mutableListOf<FilterConfig>()

        filterConfigs.add(
            SortFilterConfig(
                KEY_SORT,
                context.getString(R.string.backup_filter_sort)
            )
                .addOption(
                    SORT_KEY_DEFAULT,
                    context.getString(R.string.update_filter_sort_option_default)
                )
                .addOption(
                    SORT_KEY_NAME,
                    context.getString(R.string.backup_filter_sort_option_name)
                )
                .addOption(
                    SORT_KEY_PACKAGE_NAME,
                    context.getString(R.string.update_filter_sort_option_package)
                )
                .addOption(
                    SORT_KEY_VERSION_CODE_DELTA,
                    context.getString(R.string.update_filter_sort_option_version_code_delta)
                )
                .also { sortFilterConfig ->
                    for (option in sortFilterConfig.options()) {
                        // Every option starts ascending so that only the selected one carries the
                        // stored direction.
                        option.setAscending(true)
                    }
                    // The first option is the default sort, whose direction cannot be flipped.
                    sortFilterConfig.options()[0]!!.setSortDirectionChangeEnabled(
                        false
                    )
                    // Options are looked up by SortOrder ordinal, so the addOption calls above
                    // must stay in the order of SortOrder entries.
                    val selectedOption =
                        sortFilterConfig.options()[currentSort.ordinal]!!
                    selectedOption.setSelected()
                    // DEFAULT is always ascending; NAME with sortAscending false ends up
                    // descending.
                    selectedOption.setAscending(currentSort == SortOrder.DEFAULT || sortAscending)
                }
        )

        // When beta is hidden, the filter is disabled and option 0 is selected whatever betaMode
        // holds.
        val isShowBeta = AppPreferences.getInstance(context).isShowBeta()
        filterConfigs.add(
            createTriStateFilter(context, KEY_BETA, context.getString(R.string.update_filter_beta))
                .setEnabled(isShowBeta)
                .also { betaFilter ->
                    (betaFilter.options()[if (isShowBeta) (betaMode as FilterChoice).ordinal else 0]
                            as SingleChoiceFilterConfigOption).setSelected()
                }
        )

        // Always enabled, with its option picked directly by the stored FilterChoice ordinal.
        filterConfigs.add(
            createTriStateFilter(
                context,
                KEY_SIGNATURE_MISMATCH,
                context.getString(R.string.update_filter_signature_mismatch)
            ).run {
                (options()[(signatureMode as FilterChoice).ordinal] as SingleChoiceFilterConfigOption).setSelected()
                // run returns this so the configured filter itself is added to the list.
                this
            }
        )

        return ComplexFilterConfig(filterConfigs)
    }

    /**
     * Missing keys read as index 0 and ascending true; a stored index outside the enum, such as
     * sort 7, falls back to DEFAULT or WHATEVER.
     */
    constructor(prefs: SharedPreferences) {
        val sortIndex = prefs.getInt(KEY_SORT, 0)
        sortOrder = if (sortIndex < 0 || sortIndex >= SortOrder.entries.size) {
            SortOrder.DEFAULT
        } else {
            SortOrder.entries[sortIndex]
        }
        sortAscending = prefs.getBoolean(KEY_SORT_ASCENDING, true)
        val betaIndex = prefs.getInt(KEY_BETA, 0)
        betaMode = if (betaIndex < 0 || betaIndex >= FilterChoice.entries.size) {
            FilterChoice.WHATEVER
        } else {
            FilterChoice.entries[prefs.getInt(KEY_BETA, 0)]
        }
        val signatureIndex = prefs.getInt(KEY_SIGNATURE_MISMATCH, 0)
        signatureMode = if (signatureIndex < 0 || signatureIndex >= FilterChoice.entries.size) {
            FilterChoice.WHATEVER
        } else {
            FilterChoice.entries[signatureIndex]
        }
    }

    constructor(cache: DiskCache, entry: CacheEntry) {
        signatureMode = cache
        sortOrder = entry
        // Readable entries need no per-value written flags
        betaMode = if (entry.readable) null else BooleanArray(cache.valueCount)
    }

    /**
     * Leaves every field null and sortAscending false, so the fields must be assigned before any
     * method that casts them is called.
     */
    constructor()

    /**
     * Ends the edit through DiskCache.completeEdit with false as its last argument; an IOException
     * from it propagates.
     */
    @Throws(IOException::class)
    fun abortEdit() {
        DiskCache.completeEdit(signatureMode as DiskCache, this, false)
    }

    /**
     * Locks the cache so the editor check and the written flag change together, and throws if this
     * object is no longer the entry's current editor.
     */
    fun getEditFile(): File {
        val cache = signatureMode as DiskCache
        return synchronized(cache) {
            val entry = sortOrder as CacheEntry
            if (entry.currentEditor !== this) {
                throw IllegalStateException()
            }
            // A not yet readable entry gets value 0 marked as written.
            if (!entry.readable) {
                (betaMode as BooleanArray)[0] = true
            }
            val file = entry.dirtyFiles[0]
            (signatureMode as DiskCache).directory.mkdirs()
            file
        }
    }

    /**
     * Returns null unless a count crossed zero since the last call; otherwise it codes each table
     * against its last reported state.
     */
    fun getChanges(): IntArray? {
        synchronized(this) {
            if (!sortAscending) {
                return null
            } else {
                val states = betaMode as BooleanArray
                val changes = signatureMode as IntArray
                var i = 0
                for (ref in sortOrder as LongArray) {
                    // A count of 2 is active; with a stored state of false it yields code 1.
                    val isActive = ref > 0L
                    // 1 = table started being observed, 2 = stopped, 0 = unchanged
                    if (isActive != states[i]) {
                        changes[i] = if (isActive) 1 else 2
                    } else {
                        changes[i] = 0
                    }

                    states[i] = isActive
                    i++
                }

                // Cleared so that a second call returns null until acquire or release flags
                // another transition.
                sortAscending = false
                // A copy is returned so callers cannot alter the array reused on the next call.
                return (signatureMode as IntArray).clone()
            }
        }
    }

    /**
     * Returns true if any table's count went from 0 to 1; acquire(2, 2) on a zero count leaves 2
     * and reports true once.
     */
    fun acquire(vararg tableIds: Int): Boolean {
        synchronized(this) {
            var startedWatching = false
            val counts = sortOrder as LongArray

            for (tableId in tableIds) {
                if (counts[tableId]++ == 0L) {
                    startedWatching = true
                    sortAscending = true
                }
            }

            return startedWatching
        }
    }

    fun release(vararg tableIds: Int): Boolean {
        synchronized(this) {
            var stoppedWatching = false
            val counts = sortOrder as LongArray

            for (tableId in tableIds) {
                // Only a drop from 1 to 0 counts, so releasing a zero count leaves -1 with no flag
                // set.
                if (counts[tableId]-- == 1L) {
                    stoppedWatching = true
                    sortAscending = true
                }
            }

            return stoppedWatching
        }
    }

    fun navigateTo(id: String) {
        val fragmentManager = sortOrder as FragmentManager
        // The flag must already be true, which the message ties to restoreState.
        if (!sortAscending) {
            throw IllegalStateException("Please call restoreState before using this FragmentNavigator")
        }
        val prevFragment = signatureMode as Fragment?
        if (prevFragment != null && id == prevFragment.tag) {
            return
        }

        val tx = fragmentManager.beginTransaction()
        if (prevFragment != null) {
            tx.hide(prevFragment)
        }

        val newFragment: Fragment
        // A fragment added earlier under this tag is shown again instead of being recreated.
        val existingFragment: Fragment? = fragmentManager.findFragmentByTag(id)
        if (existingFragment != null) {
            newFragment = existingFragment
            tx.show(existingFragment)
        } else {
            val activity = betaMode as MainActivity
            newFragment = when (id) {
                "update" -> UpdatesFragment()
                "installer" -> activity.installerFragment
                    ?: InstallerFragment().also {
                        activity.installerFragment = it
                    }

                "backup" -> BackupFragment()
                "settings" -> MainSettingsFragment()
                else -> throw IllegalArgumentException("Unknown fragment tag: $id")
            }

            // The id becomes the tag, which lets later calls find this fragment by tag.
            tx.add(R.id.container_main, newFragment, id)
        }

        // Recorded as current before commit, so the next call hides it.
        signatureMode = newFragment
        tx.commit()
    }

    companion object {
        /**
         * Preference keys; KEY_SORT, KEY_BETA and KEY_SIGNATURE_MISMATCH double as the filter
         * keys.
         */
        private const val KEY_SORT = "sort"
        private const val KEY_SORT_ASCENDING = "sort_ascending"
        private const val KEY_BETA = "beta"
        private const val KEY_SIGNATURE_MISMATCH = "signature_mismatch"

        /**
         * Keys of the sort options, added in SortOrder entry order.
         */
        private const val SORT_KEY_DEFAULT = "default"
        private const val SORT_KEY_NAME = "name"
        private const val SORT_KEY_PACKAGE_NAME = "package"
        private const val SORT_KEY_VERSION_CODE_DELTA = "version_code_delta"

        /**
         * buildFilterConfig selects these options by FilterChoice ordinal, so whatever, yes and no
         * must follow the order of FilterChoice entries.
         */
        @JvmStatic
        fun createTriStateFilter(
            context: Context,
            key: String,
            name: String
        ): SingleChoiceFilterConfig {
            return SingleChoiceFilterConfig(key, name)
                .addOption(
                    "whatever",
                    context.getString(R.string.backup_filter_common_option_doesnt_matter)
                )
                .addOption(
                    "yes",
                    context.getString(R.string.backup_filter_common_option_yes)
                )
                .addOption(
                    "no",
                    context.getString(R.string.no)
                )
        }
    }
}
