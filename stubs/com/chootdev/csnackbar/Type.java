// Stand-in for com.chootdev:csnackbar: not served by any registry here; the one snackbar type the app uses.
// CUSTOM: the background is the colour given with it.
package com.chootdev.csnackbar;

public enum Type {
    CUSTOM
}
