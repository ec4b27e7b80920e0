/*
 * One-method callback that hands its implementer a single boolean result, isOk.
 */
package almefen.ecarinsusale.utils;

public interface PermissionCallback {
    void OnPermissionCallback(boolean isOk);
}
