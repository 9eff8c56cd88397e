/*
 * Shows a multi-choice dialog of backup parts and reports the one-letter codes of the ticked ones.
 * Each code is the first letter of an option label. The codes start from the initially ticked
 * boxes and are then added or removed as boxes are toggled. The whole list goes to the listener
 * when OK is pressed.
 */
package three.minit.Rebooter.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;

public class BackupOptions {
    /**
     * Used when no options are passed; the two arrays are index-aligned, so System and Data start
     * ticked.
     */
    final String allOptions[] = {"System", "Data", "Cache", "Recovery", "Boot"};
    final boolean checkedDefault[] = {true, true, false, false, false};
    private String options[];
    private ArrayList<String> codes = new ArrayList<>();

    public void showOptions(Context context, String[] options, int title, final OnFinishedListener listener) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(title);
        boolean[] checked;

        // The seeded codes must match the initial ticks: by default "S" and "D", otherwise every
        // passed option starts ticked and contributes its first letter.
        if (options == null){
            this.options = allOptions;
            checked = checkedDefault;
            codes.add("S");
            codes.add("D");
        }else{
            this.options = options;
            checked = new boolean[options.length];
            Arrays.fill(checked, true);

            for (int i = 0;i<this.options.length;i++){
                codes.add(this.options[i].substring(0, 1));
            }
        }

        build.setMultiChoiceItems(this.options, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked){
                    codes.add(BackupOptions.this.options[which].substring(0, 1));
                }else{
                    // ArrayList.remove(Object) drops only the first matching code, so labels
                    // sharing a first letter each hold their own entry while ticked.
                    codes.remove(BackupOptions.this.options[which].substring(0, 1));
                }
            }
        });
        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener!=null)
                    listener.onFinished(codes);
            }
        });
        build.create().show();
    }

    public interface OnFinishedListener{
        void onFinished(ArrayList<String> codes);
    }
}
