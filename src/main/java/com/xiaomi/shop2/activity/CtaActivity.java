/*
 * The layout is built in code, with no XML: a title, the agreement text in a scroll view, and a
 * row of cancel and agree buttons aligned to the end. Only the agree button posts to EventBus.
 * Both buttons set their result and then finish.
 */
package com.xiaomi.shop2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.shop.R;
import com.xiaomi.shop.entity.CtaEntity;

import de.greenrobot.event.EventBus;

/**
 * The consent screen shown before the app starts its services: the user agreement with agree and
 * cancel. Agreeing announces a CtaEntity (the application then starts push, location and stats)
 * and ends with RESULT_OK; cancelling or going back ends with RESULT_CANCELED.
 */
public class CtaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels. At density 2.0 this gives 32 px, used for the outer padding and for the
        // text's top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(R.string.eula_title);
        root.addView(title);
        ScrollView scroll = new ScrollView(this);
        TextView content = new TextView(this);
        content.setPadding(0, padding, 0, padding);
        content.setText(R.string.eula_content);
        scroll.addView(content);
        // Height 0 with weight 1 makes the scroll view take whatever height the title and the
        // buttons leave, so the buttons stay on screen however long the text is.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        Button agree = new Button(this);
        agree.setText(R.string.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event goes out before setResult and finish. The caller's onActivityResult
                // comes only after this activity finishes, so subscribers hear of the consent
                // first.
                EventBus.getDefault().post(new CtaEntity(RESULT_OK, null));
                setResult(RESULT_OK);
                finish();
            }
        });
        buttons.addView(agree);
        root.addView(buttons);
        setContentView(root);
    }
}
