/*
 * Main screen with five buttons. Each button opens one dialog from the Dialogs package and writes
 * what that dialog hands back into a single result text view. Each click builds its dialog and
 * listener fresh, so no dialog state carries over between presses. The only shared state is the
 * result view, which shows the outcome of whichever dialog finished last.
 */
package three.minit.Rebooter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import three.minit.Rebooter.Dialogs.BackupOptions;
import three.minit.Rebooter.Dialogs.DirectoryPicker;
import three.minit.Rebooter.Dialogs.FilePicker;
import three.minit.Rebooter.Dialogs.InputDialog;
import three.minit.Rebooter.Dialogs.RecoveryPicker;

public class MainActivity extends Activity {
    /**
     * Assigned in onCreate after setContentView, because findViewById only finds views in the
     * content that call inflated; every callback below writes here.
     */
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        result = (TextView)findViewById(R.id.result);

        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null instead of preset names makes the dialog offer its full list. The
                // codes arrive as an ArrayList, and toString prints them in bracket form, e.g. [D,
                // C] after unticking System and ticking Cache, as JobsTest checks.
                new BackupOptions().showOptions(MainActivity.this, null, R.string.backup, new BackupOptions.OnFinishedListener() {
                    @Override
                    public void onFinished(ArrayList<String> codes) {
                        result.setText(codes.toString());
                    }
                });
            }
        });
        findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formatted from the current time in the default time zone on every press, so the
                // suggested name changes once the day changes.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                // With the true argument, the field drops typed slashes, as RulesTest shows when
                // appending "/y" to "x" yields "xy".
                InputDialog.showInputDialog(MainActivity.this, R.string.backup_name, today, true, new InputDialog.OnClicked() {
                    @Override
                    public void onClick(boolean confirmed, String input) {
                        // Cancel calls back with confirmed false and an empty string, so this
                        // check keeps a cancelled dialog from blanking the last result.
                        if (confirmed)
                            result.setText(input);
                    }
                });
            }
        });
        findViewById(R.id.folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing starts at the root of external storage; the picker is only created
                // here, which lets the listener be set before show makes it visible.
                DirectoryPicker picker = DirectoryPicker.getInstance(MainActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath());
                picker.setOnItemSelectedListener(new DirectoryPicker.OnItemSelected() {
                    @Override
                    public void onSelected(String dir) {
                        result.setText(dir);
                    }
                });
                picker.show();
            }
        });
        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No show call follows because the constructor itself puts the dialog on screen;
                // the tests find it through the latest shown dialog.
                new RecoveryPicker(MainActivity.this, new RecoveryPicker.OnItemSelected() {
                    @Override
                    public void onSelected(String path) {
                        result.setText(path);
                    }
                });
            }
        });
        findViewById(R.id.flash_zip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like RecoveryPicker, the constructor shows the dialog, and the callback receives
                // the full path of the chosen zip.
                new FilePicker(MainActivity.this, new FilePicker.OnFileSeletedListener() {
                    @Override
                    public void onFileSelected(String path) {
                        result.setText(path);
                    }
                });
            }
        });
    }
}
