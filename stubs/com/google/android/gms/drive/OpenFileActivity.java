// Stand-in for Google Drive's file picker (Play services, not served by any registry): a plain list of the
// Drive folder's files of the asked MIME types; choosing one returns its DriveId under "response_drive_id".
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OpenFileActivity extends Activity {
    static final String EXTRA_MIME_TYPES = "mime_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        List<String> mimeTypes = Arrays.asList(getIntent().getStringArrayExtra(EXTRA_MIME_TYPES));
        final List<String> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        File[] files = Drive.folder(this).listFiles();
        Arrays.sort(files);
        for (File file : files) {
            Properties metadata = MetadataChangeSet.read(new File(file.getPath() + ".meta"));
            // Only stored files are listed: the .pending folder fails isFile and .meta files are
            // skipped. An empty MIME list shows every file.
            if (file.isFile() && !file.getName().endsWith(".meta")
                    && (mimeTypes.isEmpty() || mimeTypes.contains(metadata.getProperty("mimeType")))) {
                ids.add(file.getName());
                titles.add(metadata.getProperty("title", file.getName()));
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, new DriveId(ids.get(position))));
                finish();
            }
        });
        setContentView(list);
    }
}
