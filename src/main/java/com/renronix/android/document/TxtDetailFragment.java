/*
 * Shows a local text file named by the "path" argument in a padded, scrolling TextView; the whole
 * file is read on the main thread while the view is built.
 */
package com.renronix.android.document;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 显示文本文件的内容，参数path为本地文件路径
 */
public class TxtDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        TextView textView = new TextView(getActivity());
        // 10dp in pixels, e.g. 20 at density 2.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(16);
        // The fragment must be created with arguments holding path; otherwise getArguments is null
        // here.
        textView.setText(readFile(getArguments().getString("path")));
        scrollView.addView(textView);
        return scrollView;
    }

    private String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path), "UTF-8"));
            String line;
            // readLine strips line endings, so each line gets '\n' back; the text always ends with
            // one, and an empty file gives an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // Any read failure, including a missing file, shows this message instead of the text.
            return "无法读取文件";
        }
        return sb.toString();
    }
}
