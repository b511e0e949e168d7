/*
 * Shows a dialog that browses external storage and reports a chosen key store file to a registered
 * listener. On creation it sets the window to 90% of the display width and starts a load. The load
 * runs an AsyncTask: listDirectory fills three parallel lists of display names, paths and folder
 * flags, these become MyListItem objects sorted by name, and on the UI thread they are copied into
 * visibleItems behind a new adapter. Tapping a row name passes its entry to onEntryClicked. That
 * method either enters a readable folder and reloads, or reports files named with ".json" or
 * "-UTC--" and closes the dialog.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.bolt.mibwallet.Adapter.MyArrayAdapter;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibLog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomFileManagerDialog extends Dialog {

    private Context context = null;
    ListView listView;
    MyListAdapterMy adapter;
    /**
     * Reset to 0 whenever an adapter is built; nothing else in this class reads or changes it.
     */
    int selectedIndex = 0;
    /**
     * Rebuilt off the UI thread by the background task, so the list view never reads it directly.
     */
    ArrayList<MyListItem> items = new ArrayList<MyListItem>();
    ArrayList<MyListItem> visibleItems=new ArrayList<MyListItem>();
    /**
     * Top of browsing. listDirectory appends a trailing slash so it can be compared with
     * selectedPath, and no parent entry is offered when they match.
     */
    private String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
    private String currentPath=Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * First directory shown while hasNavigated is false, but only if the folder exists.
     */
    private String mibPath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIB";
    /**
     * Directory most recently listed, stored with a trailing slash; reported file paths are built
     * from it.
     */
    private String selectedPath=null;

    /**
     * Parallel lists: index i in each describes the same entry, and listDirectory clears and
     * refills all three together.
     */
    private ArrayList<Boolean> folderFlags;
    private ArrayList<String> displayNames;
    private ArrayList<String> fullPaths;
    /**
     * Stays false until a folder is opened, and switches the start directory from mibPath to
     * currentPath.
     */
    private boolean hasNavigated=false;
    private CustomFileManagerDialogSelectListener listener = null;

    public CustomFileManagerDialog(Context context) {
        super(context);
        this.context = context;
        folderFlags=new ArrayList<Boolean>();
        displayNames=new ArrayList<String>();
        fullPaths=new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: on a 1080-pixel-wide display the dialog is 972 pixels wide, which is 1080 * 0.9
        // truncated to int.
        params.width = (int) (((WindowManager) context.getApplicationContext().getSystemService(context.getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.9);
        getWindow().setAttributes(params);

        setContentView(R.layout.mib_custom_file_manage);


        // The list view has to be found before loading, since onPostExecute sets the adapter on
        // it.
        findListView();
        loadFiles();

    }

    private void findListView() {
        listView = (ListView)findViewById(R.id.list1);
    }

    private void loadFiles() {
        // Every load starts a new task, which rebuilds the items list in the background, then
        // visibleItems and the adapter on the UI thread.
        AdapterAsyncTask adapterAsyncTask = new AdapterAsyncTask(context);
        adapterAsyncTask.execute();
    }

    public class AdapterAsyncTask extends AsyncTask<String, Void, String> {
        Context context;
        private ProgressDialog mProgressDialog;
        public AdapterAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown while the directory is read, and dismissed in onPostExecute.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage("loading");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. It rewrites the shared items list and, through
            // listDirectory, the three parallel lists.
            items.clear();
            String pathToLoad;
            // Before any navigation the MIB folder is preferred. When it is missing, currentPath
            // is used instead, which starts out as the storage root.
            if (!hasNavigated) {
                pathToLoad = mibPath;
                File mibDir = new File(pathToLoad);
                if (!mibDir.exists()) {
                    pathToLoad = currentPath;
                }
            } else {
                pathToLoad = currentPath;
                File currentDir = new File(pathToLoad);
                if (!currentDir.exists()) {
                    pathToLoad = currentPath;
                }
            }
            // If listDirectory returns early, the parallel lists still hold the previous listing,
            // and that listing is rebuilt into items again.
            listDirectory(pathToLoad);
            for (int i = 0; i < displayNames.size(); i++) {
                MyListItem item = new MyListItem();
                item.selected = false;
                item.isFolder = folderFlags.get(i);
                item.name = displayNames.get(i);
                item.path = fullPaths.get(i);

                items.add(item);

            }
            if (items != null) {
                // Sorted by display name with the collator, so the "../" entry goes wherever the
                // collator places it rather than being kept first.
                Collections.sort(items, sortComparator);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs on the UI thread. visibleItems, which the shown list reads, is refilled only
            // here; a fresh adapter is built over it, which resets selectedIndex.
            visibleItems.clear();
            visibleItems.addAll(items);
            mProgressDialog.dismiss();
            adapter = new MyListAdapterMy(context);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Lists one directory into the parallel lists: an optional "../" entry holding the parent
     * path, then one entry per child in the order listFiles returns. Folders get a trailing "/" in
     * their name and a true flag; the parent entry is flagged false. Example: listing
     * "/sdcard/MIB" with root "/sdcard/" gives "../" with path "/sdcard", then entries such as
     * "keys/" and "a.json".
     */
    private void listDirectory(String directoryPath) {
        if (TextUtils.isEmpty(directoryPath)) {
            return;
        }

        selectedPath = directoryPath;
        if (TextUtils.isEmpty(selectedPath)) {
            selectedPath = mibPath;
        }

        if (!selectedPath.endsWith("/")) {
            selectedPath += "/";
        }

        File baseDir = new File(selectedPath);
        File[] entries = baseDir.listFiles();
        // listFiles gives null when the path cannot be listed as a directory. Returning here
        // leaves the previous lists untouched.
        if (entries == null) {
            return;
        }

        folderFlags.clear();
        displayNames.clear();
        fullPaths.clear();

        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }

        // Only the storage root hides the "../" entry. Both strings end with "/" at this point, so
        // "/x" and "/x/" compare equal.
        if (!rootPath.equals(selectedPath)) {
            displayNames.add("../");
            fullPaths.add(baseDir.getParent());
            folderFlags.add(false);
        }

        for (int i = 0; i < entries.length; i++) {
            File f = entries[i];
            fullPaths.add(f.getPath());

            if (f.isDirectory()) {
                displayNames.add(f.getName() + "/");
                folderFlags.add(true);
            } else {
                displayNames.add(f.getName());
                folderFlags.add(false);
            }
        }
    }

    /**
     * Decides what a tapped row does by checking the path on disk, not the folder flag, so the
     * "../" row also navigates into its parent. A readable folder becomes currentPath and triggers
     * a reload. A file is reported to the listener when its name contains ".json" or "-UTC--",
     * using selectedPath plus the name.
     */
    private void onEntryClicked(String entryName, String entryPath) {
        File selected = new File(entryPath);
        if (selected.isDirectory()) {
            if (selected.canRead()) {
                currentPath = entryPath;
                hasNavigated = true;
                loadFiles();
            } else if (selected.getName().contains(".json") || selected.getName().contains("-UTC--")){
                MibLog.d("file.getName() = " + selected.getName());
                if (listener != null) {
                    listener.onSelectKeyStore(selected.getName(), selectedPath + "/" + selected.getName());
                }
            }
        } else {
            if (selected.getName().contains(".json") || selected.getName().contains("-UTC--")) {
                MibLog.d("file.getName() = " + selected.getName());
                if (listener != null) {
                    listener.onSelectKeyStore(selected.getName(), selectedPath + "/" + selected.getName());
                }
            }

            // Closes the dialog for any tapped file, whether or not it was reported.
            dismiss();
        }
    }

    //Sorting
    private final Comparator<MyListItem> sortComparator = new  Comparator()
    {
        // Compares names by the default locale's collation rules rather than by raw char codes.
        private final Collator   collator = Collator.getInstance();
        @Override
        public int compare(Object object1, Object object2) {
            return compare((MyListItem) object1, (MyListItem) object2);
        }

        private final int compare(final MyListItem object1, final MyListItem object2)
        {
            return collator.compare(object1.name, object2.name);
        }
    };

    //Adapter
    public class MyListAdapterMy extends MyArrayAdapter<MyListItem>{

        /**
         * Each new adapter takes visibleItems as its source through setSource.
         */
        public MyListAdapterMy(Context context) {
            super(context, R.layout.list_item_file_manager);
            selectedIndex=0;

            setSource(visibleItems);
        }
        @Override
        public void bindView(View view, MyListItem item) {
            TextView name = (TextView)view.findViewById(R.id.name_saved);
            name.setText(item.name);

            View folder = view.findViewById(R.id.folder_view);
            if (folder!=null) {
                folder.setVisibility(item.isFolder?View.VISIBLE:View.GONE);
            }

            ImageView folderImagView = (ImageView)view.findViewById(R.id.folder_image_view);
            folderImagView.setImageResource(R.drawable.mib_icon_placeholder);

            if (item.name.contains(".json")) {
                folder.setVisibility(View.VISIBLE);
                folderImagView.setImageResource(R.drawable.icon_mib);
            }
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);

            TextView name = (TextView)rowView.findViewById(R.id.name_saved);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyListItem item=visibleItems.get(position);
                    onEntryClicked(item.name, item.path);
                }
            });

            return rowView;
        }

    }

    /**
     * One row: the display name (folders end in "/"), the full path and the folder flag. selected
     * is always set false and is not read in this class.
     */
    public class MyListItem{
        boolean selected;
        boolean isFolder;
        String name;
        String path;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnCustomFileManagerDialogSelectListener(CustomFileManagerDialogSelectListener listener) {
        this.listener = listener;
    }

    public interface CustomFileManagerDialogSelectListener {
        /**
         * Receives the file name and a path built from the listed directory plus that name.
         */
        public void onSelectKeyStore(String fileName, String filePath);
    }
}
