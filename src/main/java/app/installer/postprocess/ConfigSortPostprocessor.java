/*
 * Sorts the category list and then reorders the children of the locale and density categories;
 * every other category keeps its item order.
 */
package app.installer.postprocess;

import app.backup.BackgroundTask;
import app.listeners.SortComparator;

import comparators.ComparatorAdapter;

import filetree.ConfigKind;
import filetree.Folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 配置分类及其条目的排序后处理器。
 */
public final class ConfigSortPostprocessor implements Postprocessor {

    @Override
    public final void postprocess(BackgroundTask task) {
        // 所有分类
        ArrayList categories = (ArrayList) task.categories;
        // 先对分类本身排序
        Collections.sort(categories, new SortComparator(3));

        // Runs after the category sort, so it visits the categories in their new order; each
        // per-folder sort only touches that folder's children.
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            Folder folder = (Folder) it.next();
            ConfigKind configKind = folder.root;
            ArrayList items = folder.children;
            if (configKind == ConfigKind.CONFIG_LOCALE) {
                // 语言分类内的条目再排序
                Collections.sort(items, new SortComparator(4, this));
            } else if (configKind == ConfigKind.CONFIG_DENSITY) {
                // 密度分类内的条目再排序
                Collections.sort(items, new ComparatorAdapter(1, this));
            }
        }
    }

}
