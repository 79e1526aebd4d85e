// Stand-in for pl.tajchert:nammu: not served by any registry here; the callback the app implements.
// Told whether the permission asked for was granted or refused.
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
