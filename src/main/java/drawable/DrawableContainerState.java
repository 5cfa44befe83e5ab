/*
 * Holds the shared constant state of a state-based drawable container: its children, their state
 * sets, cached sizes and padding, and the tint, filter, alpha and fade settings. A copy built from
 * another state keeps each child that has a ConstantState only as that state and inflates it on
 * demand, either through getChild for one index or createChildren for all. Children without one
 * are reused as the same objects. Children are appended with addChild, and indexOfStateSet picks
 * the child whose state set matches a drawable state. newDrawable builds a StateDrawable over this
 * state, so every such drawable shares it.
 */
package drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.StateSet;

import arrays.ArrayUtils;
import compat.ThemeCompat;
import r.IntSparseArray;
import r.Sentinel;

public final class DrawableContainerState extends Drawable.ConstantState {
        /**
         * Receives invalidation callbacks from every child attached through this state.
         */
        public final DrawableContainer owner;

        public Resources resources;

        /**
         * The density the cached sizes and padding belong to. It is 160 when neither the resources
         * nor the source state give one.
         */
        public int densityDpi;
        public int changingConfigurations;
        public int childChangingConfigurations;
        public boolean needsConstants;

        public boolean hasCopiedState;

        public ColorFilter colorFilter;
        public boolean hasColorFilter;
        public ColorStateList tintList;
        public PorterDuff.Mode tintMode;
        public boolean hasTintMode;
        public boolean autoMirrored;
        public boolean hasLayoutDirection;
        public int layoutDirection;

        public Drawable[] drawables;
        public boolean constantsComputed;
        public int intrinsicWidth;
        public int intrinsicHeight;
        public int minimumWidth;
        public int minimumHeight;

        public boolean hasVariablePadding = false;
        public Rect padding;
        public boolean paddingValid;

        public boolean constantSize = false;
        public boolean dither = true;
        public int alpha;
        public boolean hasAlpha;
        public boolean hasOpaque;

        public int enterFadeDuration = 0;
        public int exitFadeDuration = 0;

        public int[][] stateSets;
        /**
         * Children not yet inflated, keyed by their index. It becomes null once all of them have
         * been created.
         */
        public SparseArray constantStates;
        public r.g_2 stateCache;
        public IntSparseArray indexMap;
        public int childCount;

        public DrawableContainerState(DrawableContainerState orig, StateDrawable owner, Resources res) {
            this.owner = owner;
            // The given resources win over the source's, and density follows the same order; for
            // example, a source at 320 with new resources at 480 yields 480.
            resources = res != null ? res : (orig != null ? orig.resources : null);
            int density = orig != null ? orig.densityDpi : 0;
            if (res != null) {
                density = res.getDisplayMetrics().densityDpi;
            }
            densityDpi = density == 0 ? 160 : density;

            if (orig != null) {
                changingConfigurations = orig.changingConfigurations;
                childChangingConfigurations = orig.childChangingConfigurations;

                hasVariablePadding = orig.hasVariablePadding;
                constantSize = orig.constantSize;
                dither = orig.dither;

                layoutDirection = orig.layoutDirection;
                enterFadeDuration = orig.enterFadeDuration;
                exitFadeDuration = orig.exitFadeDuration;

                autoMirrored = orig.autoMirrored;
                colorFilter = orig.colorFilter;
                hasColorFilter = orig.hasColorFilter;
                tintList = orig.tintList;
                tintMode = orig.tintMode;
                hasTintMode = orig.hasTintMode;
                hasLayoutDirection = orig.hasLayoutDirection;

                needsConstants = true;

                hasCopiedState = true;

                // Padding and sizes depend on density, so they are reused only when density is
                // unchanged. Otherwise they stay invalid and are computed again.
                if (orig.densityDpi == densityDpi) {
                    if (orig.paddingValid) {
                        padding = orig.padding != null ? new Rect(orig.padding) : null;
                        paddingValid = true;
                    }
                    if (orig.constantsComputed) {
                        intrinsicWidth = orig.intrinsicWidth;
                        intrinsicHeight = orig.intrinsicHeight;
                        minimumWidth = orig.minimumWidth;
                        minimumHeight = orig.minimumHeight;
                        constantsComputed = true;
                    }
                }

                if (orig.hasAlpha) {
                    alpha = orig.alpha;
                    hasAlpha = true;
                }
                if (orig.hasOpaque) {
                    hasOpaque = true;
                }

                // The array gets the source's capacity, not just childCount, so later addChild
                // calls still have room.
                drawables = new Drawable[orig.drawables.length];
                childCount = orig.childCount;

                SparseArray<Drawable.ConstantState> origConstantStates = orig.constantStates;
                if (origConstantStates != null) {
                    // The source's pending states are copied, so inflating children here leaves
                    // the source's map untouched. Each live child with a ConstantState then adds
                    // its own entry, while a child without one is shared by reference with the
                    // source.
                    constantStates = origConstantStates.clone();
                } else {
                    constantStates = new SparseArray(childCount);
                }

                int count = childCount;
                for (int i = 0; i < count; i++) {
                    final Drawable orgChild = orig.drawables[i];
                    if (orgChild != null) {
                        Drawable.ConstantState constantState = orgChild.getConstantState();
                        if (constantState != null) {
                            constantStates.put(i, constantState);
                        } else {
                            drawables[i] = orig.drawables[i];
                        }
                    }
                }
            } else {
                drawables = new Drawable[10];
                childCount = 0;
            }
            // State sets, the state cache and the index map are shared by reference with the
            // source, not copied, so changes made through either state are seen by both.
            if (orig != null) {
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[drawables.length][];
            }

            if (orig != null) {
                stateCache = orig.stateCache;
                indexMap = orig.indexMap;
            } else {
                stateCache = new r.g_2();
                indexMap = new IntSparseArray();
            }
        }

        @Override
        public final int getChangingConfigurations() {
            // Reports the configuration changes of the container and of every child added so far
            // as one mask.
            return changingConfigurations | childChangingConfigurations;
        }

        public final void computeConstantSize() {
            // All pending children are inflated first, because entries still held in
            // constantStates are null in drawables.
            constantsComputed = true;

            createChildren();
            int N = childCount;
            final Drawable[] drawables = this.drawables;
            // Width and height start at -1, the value meaning no intrinsic size, so they stay -1
            // only if every child reports none; for example, child widths 24, -1 and 48 give 48.
            intrinsicWidth = -1;
            intrinsicHeight = -1;
            minimumWidth = 0;
            minimumHeight = 0;

            for (int i = 0; i < N; i++) {
                final Drawable drawable = drawables[i];
                final int width = drawable.getIntrinsicWidth();
                if (width > intrinsicWidth) {
                    intrinsicWidth = width;
                }
                final int height = drawable.getIntrinsicHeight();
                if (height > intrinsicHeight) {
                    intrinsicHeight = height;
                }
                final int minWidth = drawable.getMinimumWidth();
                if (minWidth > minimumWidth) {
                    minimumWidth = minWidth;
                }
                final int minHeight = drawable.getMinimumHeight();
                if (minHeight > minimumHeight) {
                    minimumHeight = minHeight;
                }
            }
        }

        public final void createChildren() {
            if (constantStates != null) {
                final int N = constantStates.size();
                for (int i = 0; i < N; i++) {
                    int index = constantStates.keyAt(i);
                    final Drawable.ConstantState cs = (Drawable.ConstantState) constantStates.valueAt(i);

                    final Drawable clone = cs.newDrawable(resources);
                    int currentLayoutDir =  layoutDirection;
                    if (Build.VERSION.SDK_INT >= 23) {
                        com.bumptech.glide.f.K(clone, currentLayoutDir);
                    }
                    // mutate() keeps changes to this child from reaching other drawables built
                    // from the same ConstantState, and the callback routes its invalidations to
                    // the owner.
                    final Drawable childDrawable = clone.mutate();
                    childDrawable.setCallback(owner);
                    drawables[index] = childDrawable;
                }
                // Clearing the map marks every child as created, so getChild skips the map from
                // now on.
                constantStates = null;
            }
        }

        public final int addChild(Drawable dr) {
            final int pos = childCount;
            // When full, both arrays grow by 10 slots together so that a child's index stays valid
            // in stateSets; for example, adding the eleventh child grows both from 10 to 20.
            if (pos >= drawables.length) {
                int newSize = pos + 10;
                Drawable[] newDrawables = new Drawable[newSize];
                if (drawables != null) {
                    System.arraycopy(drawables, 0, newDrawables, 0, pos);
                }
                drawables = newDrawables;

                int[][] newStateSets = new int[newSize][];
                System.arraycopy(this.stateSets, 0, newStateSets, 0, pos);
                stateSets = newStateSets;
            }

            dr.mutate();
            dr.setVisible(false, true);
            dr.setCallback(owner);
            drawables[pos] = dr;
            childCount++;
            childChangingConfigurations |= dr.getChangingConfigurations();

            // A new child can change opacity, padding and sizes, so those cached values are
            // dropped and computed again later.
            hasAlpha = false;
            hasOpaque = false;

            padding = null;
            paddingValid = false;
            constantsComputed = false;
            needsConstants = false;

            // Returns the new child's index, which equals the previous childCount.
            return pos;
        }

        @Override
        public final boolean canApplyTheme() {
            // Returns true if any child can apply a theme. Live children are checked directly, and
            // empty slots are checked through their pending ConstantState.
            int N = childCount;
            Drawable[] drawables = this.drawables;
            int i = 0;
            while (i < N) {
                Drawable d = drawables[i];
                if (d != null) {
                    if (ThemeCompat.canApplyTheme(d)) {
                        return true;
                    }
                } else {
                    final Drawable.ConstantState entry = (Drawable.ConstantState) constantStates.get(i);
                    if (entry != null && entry.canApplyTheme()) {
                        return true;
                    }
                }
                i = i + 1;
            }
            return false;
        }

        public final Drawable getChild(int index) {
            // Returns the live child if there is one. Otherwise it inflates the child from its
            // pending state, removes that entry and clears the map once it is empty. It returns
            // null when the index has neither.
            Drawable result = drawables[index];
            if (result != null) {
                return result;
            }

            if (constantStates != null) {
                final int keyIndex = constantStates.indexOfKey(index);
                if (keyIndex >= 0) {
                    final Drawable dr = ((Drawable.ConstantState) constantStates.valueAt(keyIndex))
                        .newDrawable(resources);
                    int currentLayoutDir = layoutDirection;
                    if (Build.VERSION.SDK_INT >= 23) {
                        com.bumptech.glide.f.K(dr, currentLayoutDir);
                    }
                    final Drawable clone = dr.mutate();
                    clone.setCallback(owner);
                    drawables[index] = clone;
                    constantStates.removeAt(keyIndex);
                    if (constantStates.size() == 0) {
                        constantStates = null;
                    }
                    return clone;
                }
            }

            return null;
        }

        public final int getMappedValue(int value) {
            // Negative keys, keys not in the map and removed entries all map to 0; for example,
            // with {5 → 2}, 5 gives 2 and 7 gives 0. Stored values must be Integers.
            if (value < 0) return 0;

            var map = indexMap;
            Object mapped = 0;
            int[] keys = map.keys;
            int keyIndex = ArrayUtils.binarySearch(map.size, value, keys);
            if (keyIndex >= 0) {
                Object stored = map.values[keyIndex];
                // Removed entries keep a marker instead of a value
                if (stored != Sentinel.DELETED) {
                    mapped = stored;
                }
            }
            return (Integer) mapped;
        }

        public final int indexOfStateSet(int[] stateSet1) {
            // Returns the first matching child, so earlier children win. For example, sets
            // [pressed] and [] against state [pressed, enabled] give 0; if only the empty set
            // matched, the result would be 1. -1 means no child matches.
            final int[][] stateSets = this.stateSets;
            final int N = childCount;
            // noinspection ForLoopReplaceableByForEach
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet1)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public final Drawable newDrawable() {
            // Each call returns a new StateDrawable over this same state object, here with null
            // resources.
            return new StateDrawable(this, null);
        }

        @Override
        public final Drawable newDrawable(Resources res) {
            return new StateDrawable(this, res);
        }
    }
