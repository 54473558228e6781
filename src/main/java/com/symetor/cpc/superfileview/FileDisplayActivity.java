package com.symetor.cpc.superfileview;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetor.cpc.BaseActivity;
import com.symetor.cpc.utils.FileOpen;

import java.io.File;

/**
 * The screen for a downloaded office document ("path", downloaded from "url"). The app has no office renderer:
 * it names the file and hands it to an app that can show it.
 */
public class FileDisplayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File file = new File(getIntent().getStringExtra("path"));
        setTitle(file.getName());
        TextView name = new TextView(this);
        name.setText(file.getName() + "\n" + getIntent().getStringExtra("url"));
        Button open = new Button(this);
        open.setText("用其他应用打开");
        open.setOnClickListener(v -> FileOpen.openFile(this, file));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(name);
        root.addView(open);
        setContentView(root);
    }
}
