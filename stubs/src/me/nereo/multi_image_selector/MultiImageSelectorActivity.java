/* Stand-in for MultiImageSelector (me.nereo.multi_image_selector, not served by any registry), written
 * from the app's calls: a plain list of the .jpg/.jpeg/.png files found a few folders deep under the
 * external storage directory, picked with check boxes (at most "max_select_count"; one in single mode).
 * "完成" returns RESULT_OK with the paths under "select_result" and the caller's "resultflag" echoed
 * back. No camera, no thumbnails. */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds images by walking the external storage tree on a background thread and then adding the
 * paths to the adapter on the UI thread, unlike the library, which queries the MediaStore image
 * index, so files elsewhere or in hidden folders are not offered here.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_MULTI = 1;
    /** Not a library key: the caller's row index, handed back unchanged. */
    private static final String EXTRA_RESULT_FLAG = "resultflag";
    private static final int MAX_DEPTH = 4;

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI
                ? intent.getIntExtra(EXTRA_SELECT_COUNT, 9) : 1;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        final TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setPadding(24, 24, 24, 24);
        empty.setVisibility(View.GONE);
        root.addView(empty, new LinearLayout.LayoutParams(-1, -2));
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button done = new Button(this);
        done.setText("完成");
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<String>();
                collect(Environment.getExternalStorageDirectory(), 0, paths);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(paths);
                        listView.setEmptyView(empty);
                    }
                });
            }
        }).start();
    }

    private void finishWithResult() {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                result.add(adapter.getItem(checked.keyAt(i)));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        if (getIntent().hasExtra(EXTRA_RESULT_FLAG)) {
            data.putExtra(EXTRA_RESULT_FLAG, getIntent().getIntExtra(EXTRA_RESULT_FLAG, -1));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static void collect(File dir, int depth, ArrayList<String> paths) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                // Depth starts at 0 for the storage root and a folder is entered only below
                // MAX_DEPTH, so images in the root and in four levels of subfolders are listed and
                // anything deeper is skipped.
                if (depth < MAX_DEPTH && !name.startsWith(".")) {
                    collect(child, depth + 1, paths);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(child.getAbsolutePath());
            }
        }
    }
}
