/*
 * Stand-in for NoNonsense FilePicker's picker activity, which is not served: lists the files of the
 * folder in EXTRA_START_PATH that isAccepted lets through, lets the user tick them (several with
 * EXTRA_ALLOW_MULTIPLE), and returns them as a ClipData of file URIs and as EXTRA_PATHS.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_ALLOW_MULTIPLE = Intent.EXTRA_ALLOW_MULTIPLE;
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";

    protected ListView listView;
    protected final List<File> files = new ArrayList<>();
    private boolean allowMultiple;

    /** Which files the list shows: here every file that is not a folder. */
    protected boolean isAccepted(File file) {
        return file.isFile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowMultiple = getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        // With no EXTRA_START_PATH, or a folder that cannot be listed, the list is empty here,
        // whereas the library starts from a default folder.
        File[] found = start == null ? null : new File(start).listFiles();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                if (isAccepted(file)) files.add(file);
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        listView = new ListView(this);
        listView.setChoiceMode(allowMultiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.button1) return super.onOptionsItemSelected(item);
        ArrayList<String> paths = new ArrayList<>();
        ClipData clip = null;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (!checked.get(i)) continue;
            Uri uri = Uri.fromFile(files.get(i));
            paths.add(uri.toString());
            if (clip == null) clip = new ClipData("Paths", new String[]{}, new ClipData.Item(uri));
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_ALLOW_MULTIPLE, allowMultiple);
        result.putStringArrayListExtra(EXTRA_PATHS, paths);
        if (clip != null) result.setClipData(clip);
        if (!allowMultiple && clip != null) result.setData(clip.getItemAt(0).getUri());
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
        return true;
    }
}
