/*
 * Shows a non-cancelable dialog listing the apps whose package names arrive in the intent's
 * "packageList" string-array extra, each with its label and icon. onCreate builds the dialog,
 * resolves each name through PackageManager and keeps only packages with a non-empty label. If
 * none remain, the activity finishes and removes its task without showing anything; otherwise
 * ItemAdapter binds the list to a ListView and the positive button gets a click listener. mDialog
 * is created in onCreate and dismissed in onDestroy.
 */
package com.samsung.android.app.watchmanagerstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import event.ActionClickListener;
import app.stub.ItemAdapter;
import app.stub.ListItem;
import app.stub.WatchManagerUtils;

public class DeletePackageDialog extends Activity {
    public ArrayList<ListItem> mPackageItems;
    public ListView mListView;
    public TextView mPositiveButton;
    public Dialog mDialog;

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i("JalveLia:DeletePackageDialog", "Oncreate: ");
        // The list is drawn in a separate Dialog with a theme chosen by WatchManagerUtils, not in
        // the activity's own window.
        int dialogTheme = WatchManagerUtils.getDialogTheme(this);
        Dialog dialog = new Dialog(this, dialogTheme);
        this.mDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDialog.setContentView(R.layout.delete_package_dialog);
        // Outside touches and cancelling can't close the dialog.
        this.mDialog.setCanceledOnTouchOutside(false);
        this.mDialog.setCancelable(false);
        this.mPackageItems = new ArrayList<>();
        // A missing extra gives null, which skips the loop and leads to the empty-list exit below.
        String[] packageNames = getIntent().getStringArrayExtra("packageList");
        if (packageNames != null) {
            for (int i = 0; i < packageNames.length; i++) {
                String packageName = packageNames[i];
                PackageManager packageManager = getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo;
                try {
                    // An unknown package throws NameNotFoundException, leaving applicationInfo
                    // null.
                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("JalveLia:DeletePackageDialog", "Exception Occuered When analize package = " + e);
                    applicationInfo = null;
                }
                // An unresolved package gets an empty label, which the next check drops.
                String packageDisplayName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
                // Example: for {"a.b", "x.y"} where only "a.b" is installed, one item is added.
                if (packageDisplayName != null && !packageDisplayName.equals("")) {
                    Log.i("JalveLia:DeletePackageDialog", "Delete pacakge name : " + packageDisplayName);
                    Drawable appIcon = null;
                    try {
                        // The icon is looked up again by package name; if that fails, the item
                        // keeps a null icon.
                        appIcon = getPackageManager().getApplicationIcon(packageNames[i]);
                    } catch (PackageManager.NameNotFoundException e) {
                        // the item is shown without an icon
                    }
                    ListItem listItem = new ListItem();
                    listItem.label = packageDisplayName;
                    listItem.icon = appIcon;
                    this.mPackageItems.add(listItem);
                }
            }
        }
        // With nothing to list, finishAndRemoveTask closes the activity and removes its task from
        // recents instead of showing an empty dialog.
        if (this.mPackageItems.size() == 0) {
            Log.i("JalveLia:DeletePackageDialog", "Delete pacakge is null, clear Task");
            finishAndRemoveTask();
            return;
        }
        Log.i("JalveLia:DeletePackageDialog", "List :  " + this.mPackageItems.toString());
        ItemAdapter itemAdapter = new ItemAdapter(this, this.mPackageItems);
        ListView listView = (ListView) this.mDialog.findViewById(R.id.package_list);
        this.mListView = listView;
        // Passing null removes the separators between rows.
        listView.setDivider(null);
        this.mPositiveButton = (TextView) this.mDialog.findViewById(R.id.btn_positive);
        this.mListView.setAdapter(itemAdapter);
        // ActionClickListener gets the code 5 and this activity, and handles taps on the positive
        // button.
        this.mPositiveButton.setOnClickListener(new ActionClickListener(5, this));
        this.mDialog.show();
    }

    public DeletePackageDialog() {
        new Intent("android.samsung.watchmanagerstub.DELETE_PACKAGE_CONFIRMED");
        this.mListView = null;
        this.mPositiveButton = null;
        this.mDialog = null;
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // mDialog is always assigned in onCreate before its early return, so it is non-null here,
        // and dismissing it keeps the dialog from outliving its activity.
        this.mDialog.dismiss();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back finishes the activity; both branches return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return false;
    }
}
