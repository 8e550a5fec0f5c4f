/*
 * Supplies a spinner's choices as plain strings, each shown as one text row in the platform's
 * simple spinner item layout.
 */
package com.dorravan;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉选项的适配器，每个选项一行文字
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_spinner_item, list);
    }
}
