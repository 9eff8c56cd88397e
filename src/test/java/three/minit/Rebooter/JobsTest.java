/*
 * Drives each user-facing job end to end under Robolectric. It launches the app the way the
 * launcher would, presses a button, works the resulting dialog, and checks what lands in the
 * result view. The static helpers click, names and shown are reused by RulesTest, and each runs
 * the main looper so posted work finishes before assertions read the screen. Files the pickers
 * should list are created under the emulated external storage before the dialog opens, because the
 * dialogs read the folder when they are built.
 */
package three.minit.Rebooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** One test for each job of the app, run from its start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private final File sd = Environment.getExternalStorageDirectory();
    private Activity app;

    @Before
    public void start() throws Exception {
        // Goes through the manifest's launch intent rather than naming MainActivity, so a wrong
        // launcher entry fails every test here.
        app = Start.launch();
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs click handlers and dialog work that was posted rather than
        // run inline; without it, later checks would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Folder pickers hold File items and are compared by plain name, while other lists
            // fall back to toString, e.g. the backup option labels.
            names.add(item instanceof File ? ((File)item).getName() : item.toString());
        }
        return names;
    }

    /**
     * Returns the most recently shown dialog. After several dialogs, only the last one is
     * returned.
     */
    static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog open(int button) {
        app.findViewById(button).performClick();
        return shown();
    }

    private String result() {
        return ((TextView)app.findViewById(R.id.result)).getText().toString();
    }

    @Test
    public void startShowsAButtonForEachDialogAndTheLastResult() {
        int[] buttons = {R.id.backup, R.id.name, R.id.folder, R.id.restore, R.id.flash_zip};
        List<String> labels = new ArrayList<>();
        for (int id : buttons) {
            labels.add(((TextView)app.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("Backup", "Name", "Folder", "Restore", "Flash ZIP"), labels);
        // The result view is blank until a dialog hands something back.
        assertEquals("", result());
    }

    @Test
    public void backupOptionsHandTheTickedCodesOn() {
        AlertDialog dialog = (AlertDialog)open(R.id.backup);
        ListView list = dialog.getListView();
        assertEquals(Arrays.asList("System", "Data", "Cache", "Recovery", "Boot"), names(list));
        // By default only the first two rows, System and Data, are ticked.
        assertEquals("{0=true, 1=true}", list.getCheckedItemPositions().toString());
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(0);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Unticking System removes its code and ticking Cache adds one, so only Data's and Cache's
        // codes remain, in the order [D, C].
        assertEquals("[D, C]", result());
    }

    @Test
    public void nameInputHandsTheTextOn() {
        AlertDialog dialog = (AlertDialog)open(R.id.name);
        EditText input = (EditText)dialog.findViewById(R.id.input);
        // The field is prefilled with today's date in the same pattern MainActivity uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), input.getText().toString());
        input.setText("nightly");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("nightly", result());
    }

    @Test
    public void folderPickerWalksTheFoldersAndHandsOneOn() {
        new File(sd, "b/inner").mkdirs();
        new File(sd, "a").mkdirs();
        new File(sd, ".hidden").mkdirs();
        Dialog dialog = open(R.id.folder);
        ListView list = (ListView)dialog.findViewById(R.id.listView);
        // The hidden dot folder is left out and the rest are sorted by name, even though "b" was
        // made before "a".
        assertEquals(Arrays.asList("a", "b"), names(list));
        shadowOf(list).performItemClick(1);
        // The dialog title follows the current folder, so it shows the full path after stepping
        // into "b".
        assertEquals(sd + "/b", shadowOf(dialog).getTitle());
        assertEquals(Arrays.asList("inner"), names(list));
        // The up arrow returns to the parent, and its title equals the absolute storage path.
        click(dialog.findViewById(R.id.imageView));
        assertEquals(sd.getAbsolutePath(), shadowOf(dialog).getTitle());
        // A long press, not a tap, picks a folder; a tap on row 0 would only have entered "a".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(sd + "/a", result());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restorePickerHandsABackupOn() {
        // Backups are looked for in a folder named after the device serial, one subfolder per
        // backup.
        File backup = new File(sd, "TWRP/BACKUPS/" + Build.SERIAL + "/2026-12-01");
        backup.mkdirs();
        Dialog dialog = open(R.id.restore);
        ListView list = (ListView)dialog.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026-12-01", ((TextView)row.findViewById(R.id.text)).getText().toString());
        // The second row field holds the storage folder's name rather than the backup's.
        assertEquals(sd.getName(), ((TextView)row.findViewById(R.id.name)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(backup.getAbsolutePath(), result());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void zipPickerListsFoldersAndZipsAndHandsAZipOn() throws Exception {
        new File(sd, "roms").mkdirs();
        for (String name : new String[]{"b.zip", "a.zip", "notes.txt", "c"}) {
            new File(sd, "roms/" + name).createNewFile();
        }
        Dialog dialog = open(R.id.flash_zip);
        ListView list = (ListView)dialog.findViewById(R.id.listView);
        View tab = ((ViewGroup)dialog.findViewById(R.id.tab_holder)).getChildAt(0);
        assertEquals(R.drawable.file_picker_item_selected, shadowOf(tab.getBackground()).getCreatedFromResId());
        // At the start only folders holding or able to hold zips appear; the four files sit inside
        // "roms", not at the top.
        assertEquals(Arrays.asList("roms"), names(list));
        shadowOf(list).performItemClick(0);
        // Inside "roms" the text file and the extensionless "c" are dropped, and the zips are
        // sorted by name.
        assertEquals(Arrays.asList("a.zip", "b.zip"), names(list));
        click(dialog.findViewById(R.id.back));
        click(dialog.findViewById(R.id.back));
        // The first back leaves "roms"; the second leaves the list at the start folder's entries.
        assertEquals(Arrays.asList("roms"), names(list));
        shadowOf(list).performItemClick(0);
        // Row 1 is b.zip after sorting, so its full path is handed on and the dialog closes.
        shadowOf(list).performItemClick(1);
        assertEquals(sd + "/roms/b.zip", result());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void widgetShowsTheAppNameAndOpensTheApp() throws Exception {
        // Adds the widget through the provider that the manifest registers for update broadcasts,
        // as a home screen would.
        View widget = Start.addWidget();
        assertEquals("Rebooter", ((TextView)widget.findViewById(R.id.widget)).getText().toString());
        widget.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
