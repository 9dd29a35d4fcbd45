/*
 * Robolectric tests for three dialog-style activities: DeletePackageDialog listing installed
 * packages from its "packageList" extra, BluetoothDialogActivity saving its check box under a key
 * and opening the next screen, and AlertDialogActivity closing on OK. Helpers install fake
 * packages in the shadow package manager and build each activity with the extras it reads. The
 * tests press buttons and idle the main looper so posted work runs before they assert.
 */
package com.samsung.android.app.watchmanagerstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with a non-localized label, so the delete dialog can show a name without
     * any resources.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private DeletePackageDialog deleteDialog(String... packages) {
        // packageList is a String array extra; names that are not installed are expected to be
        // left out of the list.
        Intent intent = new Intent(app, DeletePackageDialog.class).putExtra("packageList", packages);
        return Robolectric.buildActivity(DeletePackageDialog.class, intent).setup().get();
    }

    @Test
    public void deleteDialogListsInstalledPackagesAndClosesWithItsButton() {
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        // Of the three names one is not installed, so the list holds two rows in the order given:
        // Alpha, then Beta.
        DeletePackageDialog activity = deleteDialog("com.example.alpha", "com.example.gone", "com.example.beta");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.package_list)).getAdapter();
        assertEquals(2, adapter.getCount());
        // Adapter items are the labels, not the package names.
        assertEquals("Alpha", adapter.getItem(0));
        TextView row = adapter.getView(1, null, null).findViewById(R.id.app_name);
        assertEquals("Beta", row.getText().toString());

        // A custom positive button in the dialog's layout; pressing it must dismiss the dialog and
        // finish the activity.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteDialogWithNothingInstalledFinishesAtOnce() {
        // With every listed package absent there is nothing to show, so the activity is already
        // finishing after setup.
        assertTrue(deleteDialog("com.example.gone").isFinishing());
    }

    private AlertDialog bluetoothDialog(Intent intent) {
        // bodyId and titleId pass string resource ids, and key names the preference that stores
        // the check box.
        intent.setClass(app, BluetoothDialogActivity.class)
                .putExtra("bodyId", R.string.dialog_connect_wearable_via_bluetooth)
                .putExtra("titleId", R.string.notice).putExtra("key", "bt_notice");
        Robolectric.buildActivity(BluetoothDialogActivity.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void bluetoothNoticeStoresTheBoxAndLaunchesTheManager() {
        AlertDialog dialog = bluetoothDialog(new Intent()
                .putExtra("btAddress", "00:11:22:33:44:55").putExtra("postName", "watchmanager"));
        assertEquals(app.getString(R.string.notice), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.dialog_connect_wearable_via_bluetooth),
                ((TextView) dialog.findViewById(R.id.bluetooth_data_body)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.bluetooth_data_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the preference and the started activity are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The checked box is saved as true under the key.
        assertTrue(Utilities.getPreference(app, "bt_notice"));
        // the manager is not installed, so the main screen opens
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bluetoothNoticeWithoutAddressOnlyStoresTheFlag() {
        // No btAddress extra this time, so there is no device to go on to.
        AlertDialog dialog = bluetoothDialog(new Intent().putExtra("postName", "watchmanager"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Utilities.getPreference(app, "bt_notice"));
        // The value reads false, but the key exists, so the box state was written rather than left
        // absent.
        assertTrue(app.getSharedPreferences("bt_notice", 0).contains("bt_notice"));
        // Without an address no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alertScreenShowsItsMessageAndOkClosesIt() {
        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class,
                new Intent(app, AlertDialogActivity.class)).setup().get();
        // The activity exposes its AlertDialog field, so the test reads it directly rather than
        // through the shadow's latest dialog.
        AlertDialog dialog = activity.alertDialog;
        assertEquals(app.getString(R.string.alert_message_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.alert_message), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
