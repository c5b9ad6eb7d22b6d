package com.xiaomi.passport.ui;

import android.app.Fragment;

/**
 * Stand-in for the sign-in SDK's BaseFragment: a page of its screens, asked first when the user
 * presses back.
 */
public class BaseFragment extends Fragment {
    /** Whether the page handled the back press itself; by default it did not. */
    public boolean onBackPressed() {
        return false;
    }
}
