// Stand-in for the support library's (obfuscated) permission-result callback type.
package android.support.v4.app;

public interface c_2 {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
