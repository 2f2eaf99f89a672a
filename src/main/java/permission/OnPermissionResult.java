package permission;

/**
 * Told whether a permission the user was sent to grant is held now.
 */
public interface OnPermissionResult {
    void onResult(boolean hasPermission);
}
