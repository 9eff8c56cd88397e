/*
 * Lists TWRP backups found on every storage volume in a dialog and reports the path of the one
 * tapped. setup scans each volume's TWRP/BACKUPS folder for this device. It fills the shared files
 * list with RecoveryItem entries that pair a backup entry with its volume name, and the anonymous
 * adapter renders them. Selecting a row passes the backup's absolute path to the listener and
 * closes the dialog.
 */
package three.minit.Rebooter.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import three.minit.Rebooter.R;

public class RecoveryPicker {
    private ArrayList<RecoveryItem> files = new ArrayList<>();
    private Context context;
    private Dialog dialog;
    private OnItemSelected clickListener;
    ListView listView;

    /**
     * setup runs and shows the dialog before context and listener are assigned; both are read only
     * from later row rendering and click callbacks.
     */
    public RecoveryPicker(Context context, OnItemSelected listener){
        setup(context);
        this.context = context;
        this.clickListener = listener;
    }

    private void setup(Context mContext){
        View root = LayoutInflater.from(mContext).inflate(R.layout.recovery_picker, null);
        listView = (ListView)root.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener!=null){
                    // With no listener, a tap leaves the dialog open.
                    clickListener.onSelected(files.get(position).getFile().getAbsolutePath());
                    dialog.dismiss();
                }
            }
        });

        TextView noBackups = (TextView)root.findViewById(R.id.no_backups);
        // Backups are looked up under Build.SERIAL first, then Build.PRODUCT when that folder is
        // missing. If neither exists, listFiles returns null and nothing is added.
        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/TWRP/BACKUPS/"+ Build.SERIAL);
        if (!backupDir.exists())
        {
            backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/TWRP/BACKUPS/"+ Build.PRODUCT);
        }

        File[] backups = backupDir.listFiles();
        if (backups != null) {
            for (File f: backups){
                // Entries from primary storage are labelled with the name of its directory, shown
                // beside each backup.
                files.add(new RecoveryItem(f, Environment.getExternalStorageDirectory().getName()));
            }
        }

        File f = new File("/storage");
        if (f.exists()) {
            for (File storage : f.listFiles()) {
                // Skips unreadable entries, plain files and empty folders under /storage, the same
                // rule FilePicker uses for its tabs.
                if (!storage.canRead()||!storage.isDirectory()||storage.listFiles().length==0)
                    continue;
                backupDir = new File(storage.getAbsolutePath()+"/TWRP/BACKUPS/"+ Build.SERIAL);
                if (!backupDir.exists())
                {
                    backupDir = new File(storage.getAbsolutePath()+"/TWRP/BACKUPS/"+ Build.PRODUCT);
                }

                backups = backupDir.listFiles();
                if (backups != null) {
                    for (File file: backups){
                        files.add(new RecoveryItem(file, storage.getName()));
                    }
                }
            }
        }

        // The adapter is attached only when something was found; otherwise the list has no adapter
        // and the no-backups view keeps the visibility its layout gives it.
        if (!files.isEmpty()) {
            listView.setAdapter(adapter);
            noBackups.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder build = new AlertDialog.Builder(mContext);
        build.setTitle(R.string.restore);
        // The positive button is labelled Cancel and has no listener, so pressing it only closes
        // the dialog.
        build.setPositiveButton(android.R.string.cancel, null);
        build.setView(root);
        dialog = build.create();
        dialog.show();
    }

    public interface OnItemSelected{
        void onSelected(String path);
    }

    /**
     * Pairs a backup entry with the name of the storage volume it was found on.
     */
    private class RecoveryItem{
        private String sdname;
        private File file;
        public RecoveryItem(File file, String sdname){
            this.file = file;
            this.sdname = sdname;
        }

        public File getFile(){
            return file;
        }

        public String getSdname(){
            return sdname;
        }

        public void setFile(File value){
            file = value;
        }

        public void setSdname(String value){
            sdname = value;
        }
    }

    /**
     * Initialised with the other fields before the constructor body runs, so it is ready when
     * setup attaches it.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both texts are set on every call so no stale values
            // remain.
            View root;
            if (convertView!=null){
                root = convertView;
            }else{
                root = LayoutInflater.from(context).inflate(R.layout.recovery_picker_item, null);
            }
            TextView name = (TextView)root.findViewById(R.id.text);
            name.setText(files.get(position).getFile().getName());
            TextView sdname = (TextView)root.findViewById(R.id.name);
            sdname.setText(files.get(position).getSdname());
            return root;
        }
    };
}
