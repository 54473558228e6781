/*
 * Stand-in for the file picker library's screen (com.study.fileselectlibrary.AllFileActivity), a library no
 * registry serves. It lists the folders and files of the external storage: a tap on a folder opens it, a tap on
 * a file picks it (or drops it again), "确定" returns the picked files as result 200 with the
 * ArrayList<FileItem> "file"; back goes up a folder, and from the top cancels.
 */
package com.study.fileselectlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.study.fileselectlibrary.bean.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AllFileActivity extends Activity {
    private final File top = Environment.getExternalStorageDirectory();
    private final ArrayList<File> picked = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private File dir;
    private File[] files = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files[position];
            if (file.isDirectory()) {
                show(file);
            } else {
                if (!picked.remove(file)) {
                    picked.add(file);
                }
                show(dir);
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<FileItem> items = new ArrayList<>();
            for (File file : picked) {
                items.add(new FileItem(file.getName(), file.getAbsolutePath(), file.length()));
            }
            setResult(200, new Intent().putParcelableArrayListExtra("file", items));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(ok);
        setContentView(root);
        show(top);
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getAbsolutePath());
        File[] listed = folder.listFiles();
        files = listed == null ? new File[0] : listed;
        Arrays.sort(files);
        adapter.clear();
        for (File file : files) {
            adapter.add((picked.contains(file) ? "✓ " : "") + file.getName() + (file.isDirectory() ? "/" : ""));
        }
    }

    @Override
    public void onBackPressed() {
        if (dir.equals(top)) {
            super.onBackPressed();
        } else {
            show(dir.getParentFile());
        }
    }
}
