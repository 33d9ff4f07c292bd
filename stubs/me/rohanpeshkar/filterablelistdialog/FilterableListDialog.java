package me.rohanpeshkar.filterablelistdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * Stand-in for the filterable list dialog library (not served): a list with a filter box above
 * it; a tap hands the chosen item to the listener and closes the dialog.
 */
public class FilterableListDialog {

    public interface OnListItemSelectedListener {
        void onItemSelected(String item);
    }

    private final AlertDialog dialog;

    private FilterableListDialog(Context context, List<String> items, final OnListItemSelectedListener listener) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        EditText filter = new EditText(context);
        filter.setHint("Filter");
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(filter);
        content.addView(list);
        dialog = new AlertDialog.Builder(context).setView(content).create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemSelected(adapter.getItem(position));
            dialog.dismiss();
        });
    }

    public static FilterableListDialog create(Context context, List<String> items, OnListItemSelectedListener listener) {
        return new FilterableListDialog(context, items, listener);
    }

    public void show() {
        dialog.show();
    }
}
