/*
 * Shows a one-field text prompt and reports through OnClicked whether it was confirmed, together
 * with the typed text.
 */
package three.minit.Rebooter.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import three.minit.Rebooter.R;

public class InputDialog {
    public static void showInputDialog(Context context, int message, final String defaultTxt, boolean filename, final OnClicked onClick){
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        View root;
        // filename selects a separate layout; both layouts must provide the input and message
        // views used below.
        if (filename) {
            root = LayoutInflater.from(context).inflate(R.layout.input_dialog_filename, null);
        }else{
            root = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
        }
        final EditText et = (EditText)root.findViewById(R.id.input);
        et.setText(defaultTxt);
        TextView txt = (TextView)root.findViewById(R.id.message);
        // message is a string resource id, not literal text.
        txt.setText(message);
        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onClick is called without a null check, so callers must pass one; OK sends the
                // field's current text unchanged, even when empty.
                onClick.onClick(true, et.getText().toString());
            }
        });
        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel always reports an empty string, never the typed or default text.
                onClick.onClick(false, "");
            }
        });
        build.setView(root);
        build.create().show();
    }

    public interface OnClicked{
        void onClick(boolean confirmed, String input);
    }
}
