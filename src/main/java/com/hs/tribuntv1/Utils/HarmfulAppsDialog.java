/*
 * Checks a list of package names against the installed apps and, if any are installed, shows a
 * dark alert that cannot be cancelled. Its text is the set message followed by those names, one
 * per line, and its OK button finishes the activity. show and shouldContinue each query the
 * package manager again. Title, message and packages start empty, so with no packages set the
 * dialog never appears.
 */
package com.hs.tribuntv1.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Error dialog shown only when one of the given packages is installed; it names them, and its OK
 * button closes the activity.
 */
public class HarmfulAppsDialog {
    private final Activity activity;
    private String title = "";
    private String message = "";
    private String[] packages = new String[0];

    public HarmfulAppsDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPackages(String[] packages) {
        this.packages = packages;
    }

    /**
     * Keeps the order of packages. For example, with packages {a, b, c} where only c is installed,
     * the result is [c].
     */
    private List<String> installedPackages() {
        List<String> installed = new ArrayList<>();
        for (String packageName : packages) {
            if (AppUtils.isPackageInstalled(activity, packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    public void show() {
        List<String> installed = installedPackages();
        if (installed.isEmpty()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        dialog.setTitle(title);
        // For example, the message "Remove:" with two installed apps becomes "Remove:", then a
        // blank line, then one package name per line.
        dialog.setMessage(message + "\n\n" + TextUtils.join("\n", installed));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        // Back presses and outside touches cannot dismiss it, so OK, which finishes the activity,
        // is the only way out.
        dialog.setCancelable(false);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's button can only be fetched once it is showing, which is why it is
                // coloured in the show listener.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppUtils.errorColor);
            }
        });
        alertDialog.show();
    }

    /**
     * True when none of the packages is installed. The result does not depend on show having been
     * called.
     */
    public boolean shouldContinue() {
        return installedPackages().isEmpty();
    }
}
