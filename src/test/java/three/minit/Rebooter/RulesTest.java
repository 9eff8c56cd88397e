/*
 * Checks the edge cases the jobs rely on, one test per dialog class plus the widget update. Each
 * test builds MainActivity only as a host context and calls the dialog classes directly. Results
 * are gathered in got rather than the result view, so the exact values and their types can be
 * compared. It borrows JobsTest's helpers for looper idling and finding the shown dialog.
 */
package three.minit.Rebooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import three.minit.Rebooter.Dialogs.BackupOptions;
import three.minit.Rebooter.Dialogs.DirectoryPicker;
import three.minit.Rebooter.Dialogs.FilePicker;
import three.minit.Rebooter.Dialogs.InputDialog;
import three.minit.Rebooter.Dialogs.RecoveryPicker;
import three.minit.Rebooter.Providers.MasterWidgetProvider;

/** The rules and branches that the jobs rest on, grouped by class. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Built per test instance, so each test has a fresh activity to host dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final File sd = Environment.getExternalStorageDirectory();
    /**
     * Collects whatever a callback hands over; it holds booleans as well as strings so the input
     * dialog's pair can be checked.
     */
    private final ArrayList<Object> got = new ArrayList<>();

    @Test
    public void backupOptionsGivenAreAllTickedAndUntickingRemovesTheirCode() {
        new BackupOptions().showOptions(activity, new String[]{"Data", "Boot"}, R.string.backup, new BackupOptions.OnFinishedListener() {
            @Override
            public void onFinished(ArrayList<String> codes) {
                got.addAll(codes);
            }
        });
        AlertDialog dialog = (AlertDialog)JobsTest.shown();
        // Preset names are all ticked, whatever their position in the full list.
        assertEquals("{0=true, 1=true}", dialog.getListView().getCheckedItemPositions().toString());
        shadowOf(dialog.getListView()).performItemClick(0);
        JobsTest.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Unticking Data leaves only Boot's code.
        assertEquals(Arrays.asList("B"), got);
    }

    @Test
    public void inputDialogFilenameFieldDropsSlashesAndCancelGivesNothing() {
        InputDialog.showInputDialog(activity, R.string.backup_name, "x", true, new InputDialog.OnClicked() {
            @Override
            public void onClick(boolean confirmed, String input) {
                got.addAll(Arrays.asList(confirmed, input));
            }
        });
        AlertDialog dialog = (AlertDialog)JobsTest.shown();
        EditText input = (EditText)dialog.findViewById(R.id.input);
        // Appending goes through the field's filter, so the slash is dropped and "x" becomes "xy".
        input.getText().append("/y");
        assertEquals("xy", input.getText().toString());
        JobsTest.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Cancel reports false with an empty string, not the "xy" typed, which is why MainActivity
        // checks confirmed.
        assertEquals(Arrays.asList(false, ""), got);
    }

    @Test
    public void directoryPickerBackStopsAtTheRoot() {
        DirectoryPicker picker = DirectoryPicker.getInstance(activity, sd.getAbsolutePath());
        picker.show();
        // Presses up once for each path segment that split yields, at least as many as the depth,
        // to show extra presses stay at "/".
        for (int i = sd.getAbsolutePath().split("/").length; i > 0; i--) {
            JobsTest.click(picker.findViewById(R.id.imageView));
        }
        assertEquals("/", shadowOf(picker).getTitle());
    }

    @Test
    public void recoveryPickerSaysWhenThereAreNoneAndTakesTheSerialFolderFirst() {
        // A null listener is passed since only the dialog's content is checked, not a selection.
        new RecoveryPicker(activity, null);
        assertEquals(View.VISIBLE, JobsTest.shown().findViewById(R.id.no_backups).getVisibility());
        new File(sd, "TWRP/BACKUPS/" + Build.PRODUCT + "/old").mkdirs();
        // Both folders exist, but only the serial one is listed, so the single row is "new".
        new File(sd, "TWRP/BACKUPS/" + Build.SERIAL + "/new").mkdirs();
        new RecoveryPicker(activity, null);
        Dialog dialog = JobsTest.shown();
        assertEquals(View.GONE, dialog.findViewById(R.id.no_backups).getVisibility());
        ListView list = (ListView)dialog.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("new", ((TextView)row.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void pickersShowNothingWhereAFolderCannotBeListed() throws Exception {
        File serial = new File(sd, "TWRP/BACKUPS/" + Build.SERIAL);
        serial.getParentFile().mkdirs();
        // A plain file where the serial folder should be cannot be listed, and the picker shows
        // its empty-state message.
        serial.createNewFile();
        new RecoveryPicker(activity, null);
        assertEquals(View.VISIBLE, JobsTest.shown().findViewById(R.id.no_backups).getVisibility());
        // Deleted deepest first because File.delete removes only empty folders; deleting sd leaves
        // no storage folder for the other pickers.
        for (File f : new File[]{serial, serial.getParentFile(), new File(sd, "TWRP"), sd}) {
            f.delete();
        }
        DirectoryPicker picker = DirectoryPicker.getInstance(activity, sd.getAbsolutePath());
        // With the start folder gone, both pickers show an empty list.
        assertEquals(0, ((ListView)picker.findViewById(R.id.listView)).getCount());
        new FilePicker(activity, null);
        assertEquals(0, ((ListView)JobsTest.shown().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void widgetUpdateWithNoIdsUpdatesNoWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // The widget is made with a layout that lacks the widget id, so a lookup finds null unless
        // an update replaced its view.
        int Id = widgets.createWidget(AppWidgetProvider.class, R.layout.tab_item);
        // An empty id array gives the update nothing to apply, so the layout above stays in place.
        MasterWidgetProvider.onUpdate(activity, manager, new int[0]);
        assertNull(widgets.getViewFor(Id).findViewById(R.id.widget));
    }
}
