// Stand-in for com.chootdev:csnackbar: not served by any registry here; the calls the app makes, kept as they are.
// Collects type colour, message and duration statically, then shows them with material's Snackbar (a Toast off an Activity).
package com.chootdev.csnackbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class Snackbar {

    private static Context context;
    private static ViewGroup parent;
    private static int colour;
    private static String message;
    private static Duration duration;

    public static void with(Context ctx, ViewGroup viewGroup) {
        context = ctx;
        parent = viewGroup;
    }

    public static void type(Type type, int color) {
        colour = color;
    }

    public static void message(String msg) {
        message = msg;
    }

    public static void duration(Duration d) {
        duration = d;
    }

    public static void show() {
        if (parent == null && !(context instanceof Activity)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            View view = parent != null ? parent : ((Activity) context).findViewById(android.R.id.content);
            com.google.android.material.snackbar.Snackbar bar =
                    com.google.android.material.snackbar.Snackbar.make(view, message, duration.length);
            bar.getView().setBackgroundColor(colour);
            bar.show();
        }
        // the screen is not kept once shown
        context = null;
        parent = null;
    }
}
