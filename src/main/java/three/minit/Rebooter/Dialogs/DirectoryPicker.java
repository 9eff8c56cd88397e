/*
 * A dialog for browsing readable, non-hidden subdirectories and picking one by long press.
 * currentDir tracks the shown path: tapping a row appends its name, and the back image strips the
 * last path segment. Each move calls setDirs to rebuild the list and title. A long press on a
 * writable directory passes its full path to the OnItemSelected listener, and the dialog closes
 * after any long press.
 */
package three.minit.Rebooter.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import three.minit.Rebooter.R;

public class DirectoryPicker extends Dialog{
    private String startDir = "/storage";
    private ListView mListView;
    private StableArrayAdapter adapter;
    private OnItemSelected mOIS;
    /**
     * Starts as "/storage" and is overwritten by the constructor with the caller's start path.
     */
    private String currentDir = startDir;

    public DirectoryPicker(Context context, String startDir){
        super(context);
        this.startDir = startDir;
        this.currentDir = startDir;
        setUp(context);
    }

    public static DirectoryPicker getInstance(Context mContext, String startDir){
        return new DirectoryPicker(mContext, startDir);
    }

    /**
     * Rebuilds the list for dir, keeping only readable, non-hidden subdirectories by name. When
     * listFiles returns null, as for an unreadable or missing path, the list is simply empty.
     */
    private void setDirs(File dir){
        setTitle(dir.getAbsolutePath());
        ArrayList<String> dirs = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        for (int i = 0; i<=files.length - 1; i++) {
            if (files[i].isDirectory()&&!files[i].isHidden()) {
                if (files[i].canRead()) {
                    dirs.add(files[i].getName());
                }
            }
        }
        adapter = new StableArrayAdapter(getContext(), android.R.layout.simple_list_item_1, dirs);
        // Sorting after the adapter is built still reorders the shown rows, because ArrayAdapter
        // holds this same list; the id map keeps the pre-sort positions, which stay tied to each
        // name.
        Collections.sort(dirs);
        mListView.setAdapter(adapter);
    }

    private void setUp(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.directory,null);
        mListView = (ListView)root.findViewById(R.id.listView);

        setDirs(new File(startDir));
        setTitle(startDir);

        ImageView back = (ImageView)root.findViewById(R.id.imageView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Strips the last segment: "/storage/emulated" gives "/storage", and
                    // "/storage" (slash at index 0) gives "/". With no slash the index is -1,
                    // substring throws, and the catch returns to startDir.
                    int i = currentDir.lastIndexOf("/");
                    if (i == 0) {
                        currentDir = "/";
                    }else{
                        currentDir = currentDir.substring(0, i);
                    }
                    setDirs(new File(currentDir));
                }catch (Exception e){
                    currentDir=startDir;
                    setDirs(new File(currentDir));
                }

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentDir = currentDir+"/"+adapterView.getItemAtPosition(i);
                setTitle(currentDir);
                setDirs(new File(currentDir));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only writable directories are reported, but the dialog is dismissed either way.
                if (mOIS!=null&&new File(currentDir+"/"+adapterView.getItemAtPosition(i).toString()).canWrite()) {
                    mOIS.onSelected(currentDir + "/" + adapterView.getItemAtPosition(i).toString());
                }
                dismiss();
                return false;
            }
        });
        setContentView(root);
    }

    public void setOnItemSelectedListener(OnItemSelected listener){
        mOIS = listener;
    }

    public interface OnItemSelected{
        void onSelected(String dir);
    }

    /**
     * Gives each name a stable id equal to its index in the list as passed in, backing
     * hasStableIds.
     */
    private class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
