/*
 * Wraps one PermissionGroup as a list item that PermissionsViewHolder.bind casts and renders as
 * chips.
 */
package app.installer.ui;

import permissions.PermissionGroup;

public final class PermissionsItem {

    public final PermissionGroup permissions;

    public PermissionsItem(PermissionGroup permissions) {
        this.permissions = permissions;
    }
}
