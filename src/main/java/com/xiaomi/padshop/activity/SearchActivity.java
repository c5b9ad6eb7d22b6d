/*
 * Routes two triggers, the search button and the keyboard's search action, to one search method,
 * which reads the input box's trimmed text at that moment. launch opens the screen from any
 * BaseActivity.
 */
package com.xiaomi.padshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.util.ToastUtil;

/**
 * The product search: a keyword box whose search (button or keyboard) lists the matching products
 * in ProductsActivity. An empty box asks for a keyword instead.
 */
public class SearchActivity extends BaseActivity {
    private EditText mInput;

    public static void launch(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        mInput = (EditText) findViewById(R.id.input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Trimming makes input of only spaces count as empty: "  " becomes "" and shows the hint
        // toast.
        String keyword = mInput.getText().toString().trim();
        if (keyword.length() == 0) {
            ToastUtil.show(this, R.string.toast_search_input_hint);
        } else {
            // The trimmed keyword is passed, so " phone " searches for "phone".
            ProductsActivity.launch(this, keyword);
        }
    }
}
