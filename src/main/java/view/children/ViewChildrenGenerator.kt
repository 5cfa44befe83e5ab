package view.children

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/**
 * Generates a sequence with the receiver view followed by all of its descendants.
 *
 * Contains only the receiver view if it is not a view group.
 */
internal val View.allViews: Sequence<View>
    get() = sequence {
        // The receiver comes first, ahead of any descendant.
        yield(this@allViews)
        // The sequence is lazy, so descendants are visited only as far as the consumer iterates.
        if (this@allViews is ViewGroup) {
            yieldAll(this@allViews.descendants)
        }
    }
