package com.symetor.cpc.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The files picked for the page (MainActivity, request 200): their paths and, in the same order, their
 * specs (seq, name).
 */
public class FileYanshi {
    public static List<String> filepath = new ArrayList<>();
    public static List<HashMap<String, Object>> specs = new ArrayList<>();

    /**
     * Shows the picked files, by sequence number and name.
     */
    public static void yanshi(Context context) {
        String[] items = new String[specs.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = specs.get(i).get("seq") + ". " + specs.get(i).get("name");
        }
        new AlertDialog.Builder(context).setTitle("已选择的文件").setItems(items, null)
                .setPositiveButton("确定", null).show();
    }
}
