/*
 * Shows a dialog for browsing storage to pick a zip file, with one tab per storage root. Tabs come
 * from primary external storage plus each readable, non-empty directory under /storage, and the
 * first tab starts selected. The files list, shared with the adapter, is refilled by populateArray
 * whenever the user opens a folder, goes back or switches tab. curDir tracks the folder shown and
 * startDir the current tab root, which back will not go above. Tapping a zip reports its absolute
 * path to the listener and closes the dialog.
 */
package three.minit.Rebooter.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import three.minit.Rebooter.R;

public class FilePicker {
    private static final int REQUEST_READ_STORAGE = 112;
    /**
     * Holds the current folder's readable subdirectories and .zip files, sorted by name;
     * FilePickerAdapter renders straight from this list.
     */
    private ArrayList<File> files = new ArrayList<>();
    private ArrayList<View> tabs = new ArrayList<>();
    private FilePickerAdapter adapter = new FilePickerAdapter();
    private String startDir;
    private String curDir;
    private OnFileSeletedListener onFileSelectedListener;
    private LinearLayout tabHolder;
    private ImageView back;
    private Context context;
    private Dialog dialog;

    public FilePicker(Context context, OnFileSeletedListener listener){
        this.context = context;
        this.onFileSelectedListener = listener;
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setTitle(R.string.choose_file);
        // The back key and outside touches do not close the dialog; Cancel or choosing a file
        // does.
        build.setCancelable(false);
        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.file_picker, null);
        tabHolder = (LinearLayout)root.findViewById(R.id.tab_holder);
        back = (ImageView)root.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the tab root, so "/storage/emulated/0/Download" goes back to
                // "/storage/emulated/0" and no further when that is startDir.
                if (!curDir.equals(startDir)){
                    curDir = curDir.substring(0, curDir.lastIndexOf("/"));
                    populateArray(new File(curDir).listFiles());
                }

            }
        });
        build.setView(root);
        addTab(Environment.getExternalStorageDirectory().getName(), Environment.getExternalStorageDirectory().getAbsolutePath());
        File f = new File("/storage");
        if (f.exists()) {
            for (File storage : f.listFiles()) {
                if (storage.canRead() && storage.isDirectory() && storage.listFiles().length != 0) {
                    addTab(storage.getName(), storage.getAbsolutePath());
                }
            }
        }
        tabs.get(0).setBackgroundResource(R.drawable.file_picker_item_selected);
        populateArray(Environment.getExternalStorageDirectory().listFiles());
        startDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        curDir = startDir;
        ListView listView = (ListView)root.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onFileSelected);
        dialog = build.create();
        dialog.show();
    }

    private void populateArray(File[] files){
        this.files.clear();
        if (files == null) files = new File[0];
        for (File f: files){
            // The .zip check is case-sensitive, so "ROM.ZIP" is hidden; unreadable directories are
            // dropped.
            if ((f.isDirectory() && f.canRead()) || f.getName().endsWith(".zip")){
                this.files.add(f);
            }
        }
        // String.compareTo orders by char code, so uppercase names sort before lowercase: "Zeta"
        // comes before "alpha".
        Collections.sort(this.files, new FileNameComparator());
        // Needed because the adapter reads the files field directly and is not otherwise told the
        // list changed.
        adapter.notifyDataSetChanged();
    }

    public void addTab(String title, String location){
        LayoutInflater inflater = LayoutInflater.from(context);
        View tab = inflater.inflate(R.layout.tab_item, null);
        TextView name = (TextView)tab.findViewById(R.id.title);
        // The tab's path is its tag; tab clicks compare tags to find which tab to highlight and
        // which folder to list.
        tab.setTag(location);
        name.setText(title);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        tab.setOnClickListener(tabOnClick);
        tabs.add(tab);
        tabHolder.addView(tab, params);
    }

    private AdapterView.OnItemClickListener onFileSelected = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening a folder sets curDir to its absolute path, so later back clicks strip
            // segments from there.
            if (files.get(position).isDirectory()){
                curDir = files.get(position).getAbsolutePath();
                populateArray(files.get(position).listFiles());
            }else{
                // With no listener, tapping a file does nothing and the dialog stays open.
                if (onFileSelectedListener!=null){
                    onFileSelectedListener.onFileSelected(files.get(position).getAbsolutePath());
                    dialog.dismiss();
                }
            }
        }
    };

    private View.OnClickListener tabOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i<tabs.size(); i++){
                if (tabs.get(i).getTag().equals(v.getTag())){
                    tabs.get(i).setBackgroundResource(R.drawable.file_picker_item_selected);
                }else{
                    tabs.get(i).setBackgroundResource(R.drawable.file_picker_tab);
                }
            }
            // Switching tab also moves startDir, so back is bounded by the newly chosen root.
            populateArray(new File((String)v.getTag()).listFiles());
            curDir = (String)v.getTag();
            startDir = curDir;
        }
    };

    public class FileNameComparator implements Comparator<File>{
        @Override
        public int compare(File o1, File o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }

    public interface OnFileSeletedListener{
        void onFileSelected(String path);
    }

    private class FilePickerAdapter extends BaseAdapter{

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
            View root;
            // Reuses a recycled row when given; icon and name are set every time so no stale
            // values remain.
            if (convertView!=null){
                root = convertView;
            }else{
                root = LayoutInflater.from(context).inflate(R.layout.file_picker_item, null);
            }
            ImageView icon = (ImageView)root.findViewById(R.id.imageView);
            TextView name = (TextView)root.findViewById(R.id.textView);
            File f = files.get(position);
            // Anything that is not a directory is a .zip, given the filter in populateArray.
            if (f.isDirectory()){
                icon.setImageResource(R.drawable.folder);
            }else{
                icon.setImageResource(R.drawable.zip);
            }
            name.setText(f.getName());
            return root;
        }
    }
}
