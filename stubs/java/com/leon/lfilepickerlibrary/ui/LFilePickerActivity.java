/*
 * Stand-in for LFilePicker (com.leon.lfilepickerlibrary), which no registry here serves (ImageSelector reaches it by
 * its shrunk names): a screen that browses the device's storage and answers with the paths of the files ticked.
 */
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LFilePickerActivity extends Activity {
    public static final String EXTRA_MAX_NUM = "maxNum";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILTER = "fileFilter";

    private final ArrayList<String> picked = new ArrayList<>();
    private final List<File> rows = new ArrayList<>();
    private File root;
    private File current;
    private int maxNum;
    private String[] filter;
    private TextView path;
    private Button done;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, Integer.MAX_VALUE);
        filter = getIntent().getStringArrayExtra(EXTRA_FILTER);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        root = Environment.getExternalStorageDirectory();

        // Plain widgets built in code stand in for the library's own screen layouts, and a tick
        // added to a row's label marks a picked file.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        path = new TextView(this);
        layout.addView(path);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(rows.get(position)));
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        done = new Button(this);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, picked));
            finish();
        });
        layout.addView(done);
        setContentView(layout);
        show(root);
    }

    /** A folder is entered (its first row leads up, above the storage's root there is nothing); a file is ticked. */
    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
            return;
        }
        if (!picked.remove(file.getAbsolutePath())) {
            if (picked.size() >= maxNum) {
                Toast.makeText(this, "最多可以选择" + maxNum + "个文件", Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(file.getAbsolutePath());
        }
        show(current);
    }

    private void show(File dir) {
        current = dir;
        rows.clear();
        List<String> labels = new ArrayList<>();
        if (!dir.equals(root) && dir.getParentFile() != null) {
            rows.add(dir.getParentFile());
            labels.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (file.isDirectory() || accepted(file.getName())) {
                    rows.add(file);
                    labels.add((file.isDirectory() ? "[" + file.getName() + "]" : file.getName())
                            + (picked.contains(file.getAbsolutePath()) ? "  ✓" : ""));
                }
            }
        }
        adapter.clear();
        adapter.addAll(labels);
        path.setText(dir.getAbsolutePath());
        done.setText("选中(" + picked.size() + ")");
    }

    private boolean accepted(String name) {
        if (filter == null || filter.length == 0) return true;
        String lower = name.toLowerCase(Locale.US);
        for (String extension : filter) {
            String ext = extension.toLowerCase(Locale.US);
            if (lower.endsWith(ext.startsWith(".") ? ext : "." + ext)) return true;
        }
        return false;
    }
}
