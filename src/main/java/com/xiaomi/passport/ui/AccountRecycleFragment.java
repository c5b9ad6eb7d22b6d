/*
 * Shows an account's avatar, name and id, and lets the user either log in to that account or go on
 * to set a password. The static factory packs its values into the argument bundle, onCreate copies
 * them into fields, and onCreateView binds them to the views and wires both buttons. Login starts
 * an activity that carries extras from the host activity's intent and from this fragment's
 * arguments. Register replaces this fragment with the password fragment, passing on the stored
 * phone, ticket token, region and flag.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.SysHelper;

public class AccountRecycleFragment extends BaseFragment {
    private static final String TAG = AccountRecycleFragment.class.getSimpleName();
    private ImageView mAvatarView;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private Button mButtonConfirm;
    private Button mButtonRegister;

    private String mUserName;
    private String mUserId;
    private String mPhoneNumber;
    private String mTicketToken;
    private String mRegion;
    private boolean mIsUplinkReg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, every field stays null or false, so the views show empty text and the
        // register button passes nulls on.
        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getString("extra_user_id");
            mUserName = args.getString("extra_username");
            mTicketToken = args.getString("extra_ticket_token");
            mPhoneNumber = args.getString("extra_phone");
            mRegion = args.getString("extra_build_region_info");
            mIsUplinkReg = args.getBoolean("extra_is_uplink_reg");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_account_recycle, container, false);

        mAvatarView = (ImageView) root.findViewById(R.id.avatar);

        mUserNameView = (TextView) root.findViewById(R.id.user_name);
        mUserIdView = (TextView) root.findViewById(R.id.user_id);

        mButtonConfirm = (Button) root.findViewById(R.id.btn_confirm_account);
        mButtonRegister = (Button)root.findViewById(R.id.btn_reg_account);

        mUserNameView.setText(mUserName);
        mUserIdView.setText(mUserId);

        mAvatarView.setImageBitmap(SysHelper.getAvatarBitmap(getActivity(), mUserId));

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountStatInterface.getInstance().statCountEvent("phone_reg","recycled_page_click_login_btn");

                final Intent loginIntent = new Intent(
                        "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                loginIntent.setPackage(getActivity().getPackageName());
                // Extras are merged in order: the host intent's first, then the arguments, so an
                // argument key such as extra_phone overwrites a same-named intent key. The restart
                // flag is set last, so it is false whatever either source held.
                loginIntent.putExtras(getActivity().getIntent());
                loginIntent.putExtras(getArguments());
                loginIntent.putExtra("extra_restart_verify_on_back", false);
                // Started through the activity rather than the fragment, so the result for request
                // code 256 arrives in the activity's onActivityResult.
                getActivity().startActivityForResult(loginIntent, 256);
            }

        });

        mButtonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountStatInterface.getInstance().statCountEvent("phone_reg","recycled_page_click_reg_btn");
                // The container id comes from this fragment's own parent view, so the password
                // fragment takes this fragment's place in the same container.
                SysHelper.replaceToFragment(getActivity(),InputPasswordFragment.getInputPasswordFragment(mPhoneNumber,mTicketToken,mRegion,false,mIsUplinkReg)
                        ,false,((ViewGroup) getView().getParent()).getId());
            }
        });
        return root;
    }

    /**
     * The keys written here must match the ones onCreate reads, or the fields come back null or
     * false.
     */
    public static AccountRecycleFragment getAccountRecycleFragment(String userId, String userName,String ticketToken,String phone,String region, boolean mUplinkReg) {
        AccountRecycleFragment fragment = new AccountRecycleFragment();
        Bundle args = new Bundle();
        args.putString("extra_user_id", userId);
        args.putString("extra_username", userName);
        args.putString("extra_ticket_token", ticketToken);
        args.putString("extra_phone", phone);
        args.putString("extra_build_region_info", region);
        args.putBoolean("extra_is_uplink_reg", mUplinkReg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        SysHelper.showRestartRegisterDialog(getActivity());
        // Returning true marks back as handled, so the dialog shows instead of the default back
        // navigation.
        return true;
    }

}
