// Stand-in for com.chootdev:csnackbar: not served by any registry here; the one duration the app uses.
// LONG maps to material Snackbar's LENGTH_LONG.
package com.chootdev.csnackbar;

public enum Duration {
    LONG(com.google.android.material.snackbar.Snackbar.LENGTH_LONG);

    final int length;

    Duration(int length) {
        this.length = length;
    }
}
