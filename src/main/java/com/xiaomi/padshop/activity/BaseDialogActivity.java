/*
 * Base for activities shown as dialogs, with a header of a left button, a title and two right
 * buttons. The header views are looked up by id only when setDialogHeader runs, so the other
 * setters need it to have run first. After a configuration change the content's padding is reset
 * from dimension resources.
 */
package com.xiaomi.padshop.activity;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.padshop.R;

public class BaseDialogActivity extends BaseActivity {

    public TextView headerLeftBtn;
    public TextView headerTitle;
    public TextView headerRightBtn;
    public TextView headerRightSecondBtn;

    private void iniHeaderView() {
        // The lookup is repeated only while one of the first three views is null;
        // headerRightSecondBtn is found in the same pass but is not part of the check.
        if (headerLeftBtn == null || headerTitle == null || headerRightBtn == null) {
            headerLeftBtn = (TextView) findViewById(R.id.headerLeftBtn);
            headerTitle = (TextView) findViewById(R.id.headerTitle);
            headerRightBtn = (TextView) findViewById(R.id.headerRightBtn);
            headerRightSecondBtn = (TextView) findViewById(R.id.headerRightSecondBtn);
        }
    }

    public void setDialogHeader(int btnTextResID, int titleResID, int
            rightBtnResID) {
        iniHeaderView();
        headerLeftBtn.setText(btnTextResID);
        headerTitle.setText(titleResID);
        headerRightBtn.setText(rightBtnResID);
    }

    /**
     * Uses headerRightSecondBtn without a lookup, so setDialogHeader must have been called first;
     * visiable takes a View visibility constant.
     */
    public void setDialogHeaderRightSecondBtn(int rightBtnResID, int visiable) {
        headerRightSecondBtn.setText(rightBtnResID);
        headerRightSecondBtn.setVisibility(visiable);
    }

    public void setHeaderTitle(int titileResId, int visiable) {
        headerTitle.setText(titileResId);
        headerTitle.setVisibility(visiable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getDimension returns a float, and the int cast drops any fraction, so 12.7 pixels
        // becomes 12.
        int topAndBottomtPadding = (int) getResources().getDimension(R.dimen.dialog_activity_padding_top_and_bottom);
        int leftAndRightPadding = (int) getResources().getDimension(R.dimen.dialog_activity_padding_left_and_right);
        ViewGroup decor = (ViewGroup) findViewById(android.R.id.content);
        // The padding goes on the first child of the content frame, which is the root of the
        // layout set by setContentView.
        decor.getChildAt(0).setPadding(leftAndRightPadding, topAndBottomtPadding,
                leftAndRightPadding, topAndBottomtPadding);

    }
}
