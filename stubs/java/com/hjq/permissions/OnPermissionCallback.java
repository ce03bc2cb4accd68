// Stand-in for XXPermissions' result callback (not served by any registry).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called with the permissions granted; all tells whether every asked permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the permissions denied; never tells whether one was denied for good. */
    void onDenied(List<String> permissions, boolean never);
}
