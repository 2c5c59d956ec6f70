/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: the picking screen. It shows the pictures
 * and videos of the chosen types found in the device's DCIM, Pictures and Movies folders, newest first, lets the user
 * tick up to maxSelectable of them (or take a photo, where capture is on) and answers with their uris and paths.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    private static final int REQUEST_CAPTURE = 24;

    private SelectionSpec spec;
    private final List<File> media = new ArrayList<>();
    private final ArrayList<File> selected = new ArrayList<>();
    private Button apply;
    private BaseAdapter adapter;
    private File captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) setTheme(spec.themeId);
        super.onCreate(savedInstanceState);
        if (spec.orientation != -1) setRequestedOrientation(spec.orientation);
        // Finds files by walking the DCIM, Pictures and Movies folders and matching file
        // extensions, whereas the library queries MediaStore; files outside these folders never
        // appear here.
        for (String folder : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES}) {
            scan(Environment.getExternalStoragePublicDirectory(folder));
        }
        media.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        setContentView(content());
    }

    private void scan(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                for (MimeType type : spec.mimeTypes) {
                    if (type.checkType(file.getName())) {
                        media.add(file);
                        break;
                    }
                }
            }
        }
    }

    private View content() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText(media.isEmpty() ? "没有图片" : "图片和视频");
        title.setTextSize(18);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (spec.capture && spec.captureStrategy != null) {
            Button capture = new Button(this);
            capture.setText("拍照");
            capture.setOnClickListener(v -> capture());
            bar.addView(capture);
        }
        apply = new Button(this);
        apply.setOnClickListener(v -> answer(selected));
        bar.addView(apply);
        root.addView(bar);

        GridView grid = new GridView(this);
        int size = spec.gridExpectedSize > 0 ? spec.gridExpectedSize
                : (int) (120 * getResources().getDisplayMetrics().density);
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public Object getItem(int position) {
                return media.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cell(position, convertView, size);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(media.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateApply();
        return root;
    }

    private View cell(int position, View convertView, int size) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(this);
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            TextView check = new TextView(this);
            check.setTextColor(Color.WHITE);
            check.setBackgroundColor(Color.parseColor("#1E88E5"));
            check.setPadding(12, 4, 12, 4);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        File file = media.get(position);
        ImageView image = (ImageView) cell.getChildAt(0);
        int thumb = (int) (size * spec.thumbnailScale);
        if (spec.imageEngine != null) {
            spec.imageEngine.loadThumbnail(this, thumb, null, image, Uri.fromFile(file));
        } else {
            image.setImageURI(Uri.fromFile(file));
        }
        TextView check = (TextView) cell.getChildAt(1);
        int index = selected.indexOf(file);
        check.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        check.setText(spec.countable ? String.valueOf(index + 1) : "✓");
        return cell;
    }

    private void toggle(File file) {
        if (!selected.remove(file)) {
            if (selected.size() >= spec.maxSelectable) {
                Toast.makeText(this, "最多只能选择" + spec.maxSelectable + "个文件", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(file);
        }
        adapter.notifyDataSetChanged();
        updateApply();
    }

    private void updateApply() {
        apply.setText("使用(" + selected.size() + "/" + spec.maxSelectable + ")");
        apply.setEnabled(!selected.isEmpty());
    }

    private void capture() {
        // Ignores captureStrategy.isPublic and always saves under the app's own Pictures folder;
        // the library uses the public Pictures folder when isPublic is true.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), spec.captureStrategy.directory);
        if (!dir.isDirectory()) dir.mkdirs();
        captured = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, spec.captureStrategy.authority, captured));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && captured != null && captured.isFile()) {
            ArrayList<File> photo = new ArrayList<>();
            photo.add(captured);
            answer(photo);
        }
    }

    private void answer(List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            // Answers with file uris, whereas the library answers with MediaStore content uris,
            // and with the FileProvider uri for a photo just taken.
            uris.add(Uri.fromFile(file));
            paths.add(file.getAbsolutePath());
        }
        setResult(RESULT_OK, new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }
}
