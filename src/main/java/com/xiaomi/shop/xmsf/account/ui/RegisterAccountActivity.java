/*
 * Runs an account registration wizard inside a dialog-styled activity, swapping one step fragment
 * at a time in a single container. One StepsButtonListener receives Previous, Next and Finish from
 * every step. On Next it starts the step's field check (a Future<Bundle>) and shows a progress
 * dialog. It waits for the result on a plain background thread, then posts back to the UI thread
 * to advance or show a failure. The password step finally runs an AsyncTask that calls CloudHelper
 * to register by phone or by email, clears the back stack, shows a success or email-sent screen
 * and sets RESULT_OK. mCheckFieldsTask is the shared pending check, cancelled whenever a new check
 * starts or the check progress dialog is dismissed.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.BaseDialogActivity;
import com.xiaomi.shop.xmsf.account.utils.CloudHelper;
import com.xiaomi.shop.xmsf.account.utils.FriendlyFragmentUtils;
import com.xiaomi.shop.xmsf.account.utils.SysHelper;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * Registered with InputPhoneFragment through setOnRegInterface so that fragment can call back into
 * this activity.
 */
public class RegisterAccountActivity extends BaseDialogActivity implements InputPhoneFragment.OnRegInterface {
    public static final String TAG = "RegisterAccountActivity";

    /**
     * Ids for showDialog and removeDialog; onCreateDialog builds the matching dialog the first
     * time an id is shown after it was last removed.
     */
    private static final int DIALOG_SEND_SMS_FAILURE = 1;
    private static final int DIALOG_CHECK_FIELDS_PROGRESS = 2;
    private static final int DIALOG_REG_PROGRESS = 3;
    private static final int DIALOG_REG_FAILED = 4;

    /**
     * Failure codes carried in check bundles and RegTask results. They run from 1 to 7, so none
     * equals Activity.RESULT_OK (-1), and one int can hold either success or a failure reason;
     * handleRegFailed turns each code into a message.
     */
    public static final int ERROR_PHONE_USED = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_SERVER = 3;
    public static final int ERROR_SIM_NOT_READY = 4;
    public static final int ERROR_UNKNOWN = 5;
    public static final int ERROR_INVALID_DEV_ID = 6;
    public static final int ERROR_VERIFY_CODE = 7;

    /**
     * Future of the current step's field check. A new check cancels the old one first, and
     * dismissing the check progress dialog cancels and clears it, so only one check is tracked at
     * a time.
     */
    private Future<Bundle> mCheckFieldsTask;
    /**
     * Kept so dismissDialogs can tell whether each progress dialog is on screen.
     */
    private ProgressDialog mCheckFieldsDialog;
    private ProgressDialog mRegDialogProgress;
    private boolean mDisableBackKey;
    private boolean mFindPasswordOnPc = false;
    /**
     * Last registration task of each kind; starting another task of the same kind cancels the
     * earlier one.
     */
    private RegByPhoneTask mRegByPhoneTask;
    private RegByEmailTask mRegByEmailTask;

    /**
     * Starts the wizard for a result with request code 4; the activity sets RESULT_OK only after a
     * registration succeeds.
     */
    public static void launch(BaseActivity activity) {
        Intent registerAccountIntent = new Intent(activity, RegisterAccountActivity.class);
        activity.startActivityForResult(registerAccountIntent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_account_activity);
        setDialogHeader(R.string.back, R.string.title_reg, R.string.next);
        // The account-type choice is always the first step. mStepsButtonListener is already
        // non-null here because field initializers run during construction, before onCreate.
        SelectNewAccountTypeFragment f = new SelectNewAccountTypeFragment();
        f.setStepsButtonListener(mStepsButtonListener);
        FriendlyFragmentUtils.addFragment(getFragmentManager(),
                R.id.fragment_container, f);
    }

    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SEND_SMS_FAILURE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.error_no_sms_service));
                builder.setPositiveButton(android.R.string.cancel, null);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                dialog = builder.create();
                break;
            }
            case DIALOG_REG_PROGRESS:
                mRegDialogProgress = new ProgressDialog(this);
                mRegDialogProgress.setTitle(R.string.reging);
                mRegDialogProgress.setCancelable(false);
                dialog = mRegDialogProgress;
                break;
            case DIALOG_REG_FAILED: {
                // The failure dialog is themed with Widget_Dialog through a ContextThemeWrapper
                // instead of using the activity theme directly.
                Context ctx = new ContextThemeWrapper(this,
                        R.style.Widget_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.reg_failed);
                builder.setMessage(args.getString("reason"));
                // A code of ERROR_PHONE_USED (1) replaces the plain cancel button with a custom
                // view that offers login, password recovery and cancel.
                if (args.getInt("result") == ERROR_PHONE_USED) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.reg_failed_dup_phone_dialog, null);
                    builder.setView(view);

                    view.findViewById(R.id.login_instead_reg)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the account login action, limited to this app's
                                    // package by setPackage, and closes the wizard so Back does
                                    // not return to it.
                                    Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                                    intent.setPackage(getPackageName());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    view.findViewById(R.id.get_back_pwd).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When the flag is set, the web recovery prompt is shown;
                                    // otherwise SysHelper starts password recovery from this
                                    // activity.
                                    if (mFindPasswordOnPc) {
                                        showFindPasswordOnWebDialog();
                                    } else {
                                        SysHelper.getbackPassword(RegisterAccountActivity.this);
                                    }
                                }
                            });
                    view.findViewById(R.id.cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 4 is DIALOG_REG_FAILED, so this closes and discards the
                                    // failure dialog itself.
                                    removeDialog(4);
                                }
                            });
                } else {
                    builder.setPositiveButton(android.R.string.cancel, null);
                }
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                AlertDialog ad = builder.create();
                // Removing the dialog on every dismissal forces onCreateDialog to run again next
                // time. The next failure then shows its own reason and layout instead of the
                // cached first dialog.
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RegisterAccountActivity.this.removeDialog(DIALOG_REG_FAILED);
                    }
                });
                dialog = ad;
                break;
            }
            case DIALOG_CHECK_FIELDS_PROGRESS:
                mCheckFieldsDialog = new ProgressDialog(this);
                mCheckFieldsDialog.setTitle(R.string.checking_input);
                // Dismissal, by the user or by dismissDialogs, cancels the pending check. A worker
                // thread still blocked in get() then gets a CancellationException, which its catch
                // only prints, so a late result never changes the screen.
                mCheckFieldsDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mCheckFieldsTask != null) {
                                    mCheckFieldsTask.cancel(true);
                                    mCheckFieldsTask = null;
                                }
                            }
                        });
                dialog = mCheckFieldsDialog;
                break;
            default:
                // Any other id is left to BaseDialogActivity.
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    /**
     * Asks whether to recover the password on the web. The negative re_register button only closes
     * the dialog, and the positive skip_register button calls onSkipLoginProvision. The dialog is
     * shown as a fragment tagged FindPassword.
     */
    private void showFindPasswordOnWebDialog() {
        SimpleDialogFragment.AlertDialogFragmentBuilder builder = new SimpleDialogFragment.AlertDialogFragmentBuilder(1);
        SimpleDialogFragment dialog = builder.setTitle(getString(R.string.forget_password))
                .setMessage(getString(R.string.find_password_on_web_msg))
                .create();
        dialog.setNegativeButton(R.string.re_register, null);
        dialog.setPositiveButton(R.string.skip_register,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSkipLoginProvision();
                    }
                });
        dialog.show(getFragmentManager(), "FindPassword");
    }

    /**
     * Closes whichever progress dialogs are showing and drops both references. Removing the check
     * dialog also fires its dismiss listener, which cancels and clears mCheckFieldsTask; by then
     * the future has normally completed, so that cancel does not affect its result.
     */
    private void dismissDialogs() {
        if (mCheckFieldsDialog != null && mCheckFieldsDialog.isShowing()) {
            removeDialog(DIALOG_CHECK_FIELDS_PROGRESS);
        }
        mCheckFieldsDialog = null;

        if (mRegDialogProgress != null && mRegDialogProgress.isShowing()) {
            removeDialog(DIALOG_REG_PROGRESS);
        }
        mRegDialogProgress = null;
    }

    /**
     * Must run on the UI thread, as AsyncTask.execute requires; the callers here reach it through
     * runOnUiThread. Any earlier email task is cancelled with interruption before the new one
     * starts.
     */
    private void asyncRegByEmail(String email, String password, Runnable onRegSuccess) {
        if (mRegByEmailTask != null) {
            mRegByEmailTask.cancel(true);
        }
        mRegByEmailTask = new RegByEmailTask(onRegSuccess);
        mRegByEmailTask.execute(email, password);
    }

    /**
     * Same pattern for phone registration; the params order of phone, password, vcode must match
     * what RegByPhoneTask.doInBackground reads.
     */
    private void asyncRegByPhone(String phone, String password, String vcode,
                                        Runnable onRegSuccess) {
        if (mRegByPhoneTask != null) {
            mRegByPhoneTask.cancel(true);
        }
        mRegByPhoneTask = new RegByPhoneTask(onRegSuccess);
        mRegByPhoneTask.execute(phone, password, vcode);
    }

    /**
     * One listener drives every step: each fragment reports Previous, Next or Finish here, and an
     * instanceof test on the reporting fragment picks the action.
     */
    private StepsFragment.StepsButtonListener mStepsButtonListener = new StepsFragment.StepsButtonListener() {
        @Override
        public void onButtonPreviousClicked(StepsFragment fragment) {
            // Previous on the first step leaves the wizard. On a later step it pops the entry that
            // replaceToFragment(f, false) added, which shows the step before.
            if (fragment instanceof SelectNewAccountTypeFragment) {
                RegisterAccountActivity.this.finish();
            } else {
                RegisterAccountActivity.this.getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onButtonNextClicked(StepsFragment fragment) {
            if (fragment instanceof SelectNewAccountTypeFragment) {
                final SelectNewAccountTypeFragment selectTypeFragment = (SelectNewAccountTypeFragment) fragment;
                // Index 0 is the phone path and 1 is the email path; any other index does nothing.
                switch (selectTypeFragment.getSelectedAccountTypeIndex()) {
                    case 0:
                        // Without telephony hardware, the number is typed in and verified with a
                        // code (reg_other_phone). Otherwise the SMS path runs the type fragment's
                        // check and then moves to the password step as reg_sms.
                        if (!SysHelper.hasTelephonyFeature(RegisterAccountActivity.this)) {
                            InputPhoneFragment inputPhoneFragment = new InputPhoneFragment();
                            // Inside this anonymous listener, this is the listener itself and not
                            // the activity, so the new step reports back to the same object.
                            inputPhoneFragment.setStepsButtonListener(this);
                            inputPhoneFragment.setOnRegInterface(RegisterAccountActivity.this);
                            Intent intent=getIntent();
                            Bundle bundle=intent.getExtras();
                            // The extras the activity was started with become the fragment
                            // arguments; launch() adds none.
                            inputPhoneFragment.setArguments(bundle);
                            inputPhoneFragment.setNewAccountType("reg_other_phone");
                            // This break ends case 0, so the SMS steps below run only on devices
                            // with telephony.
                            replaceToFragment(inputPhoneFragment, false);
                            break;
                        }
                        final InputPasswordFragment passwordFragment = new InputPasswordFragment();
                        passwordFragment.setStepsButtonListener(this);
                        passwordFragment.setNewAccountType("reg_sms");

                        if (mCheckFieldsTask != null) {
                            mCheckFieldsTask.cancel(true);
                        }
                        // checkFields returns a Future whose Bundle holds "result". The progress
                        // dialog is shown before the wait starts.
                        mCheckFieldsTask = selectTypeFragment.checkFields();
                        final Future<Bundle> checkFuture = mCheckFieldsTask;
                        showDialog(DIALOG_CHECK_FIELDS_PROGRESS);
                        // get() blocks until the check finishes, so it runs on its own thread and
                        // hands the bundle back through runOnUiThread. For example, result
                        // RESULT_OK (-1) moves to the password step, while result 4 shows the
                        // SIM-not-ready failure dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Bundle bundle = checkFuture.get();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialogs();
                                            int res = bundle.getInt("result");
                                            if (res == RESULT_OK) {
                                                replaceToFragment(passwordFragment, false);
                                            } else {
                                                handleRegFailed(res);
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case 1:
                        // The email path has no check at this step; it goes straight to email
                        // input.
                        InputEmailFragment f = new InputEmailFragment();
                        f.setStepsButtonListener(this);
                        replaceToFragment(f, false);
                        break;
                    default:
                        break;
                }
            } else if (fragment instanceof InputPhoneFragment) {
                final InputPhoneFragment phoneFragment = (InputPhoneFragment) fragment;
                if (mCheckFieldsTask != null) {
                    mCheckFieldsTask.cancel(true);
                }
                // The phone step may return null from checkFields. In that case no dialog or
                // thread starts and the step stays on screen.
                mCheckFieldsTask = phoneFragment.checkFields();
                if (mCheckFieldsTask != null) {
                    final Future<Bundle> checkFuture = mCheckFieldsTask;
                    showDialog(DIALOG_CHECK_FIELDS_PROGRESS);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the reg_other_phone type is acted on by this worker.
                            String type = phoneFragment.getNewAccountType();
                            if ("reg_other_phone".equals(type)) {
                                try {
                                    final Bundle bundle = checkFuture.get();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialogs();
                                            // On success, the verified number ("data") and code
                                            // ("vcode") become the "phone" and "vcode" arguments
                                            // of a reg_other_phone password step. For example, a
                                            // failed check answering 3 ends up as ERROR_NETWORK
                                            // (2), and one answering 1 as ERROR_VERIFY_CODE (7).
                                            if (bundle.getInt("result") == RESULT_OK){
                                                String phone = bundle.getString("data");
                                                String vcode = bundle.getString("vcode");
                                                Bundle data = new Bundle();
                                                data.putString("phone", phone);
                                                data.putString("vcode",vcode);
                                                InputPasswordFragment f = new InputPasswordFragment();
                                                f.setArguments(data);
                                                f.setNewAccountType("reg_other_phone");
                                                // mStepsButtonListener is named here because, inside
                                                // these Runnables, this refers to the Runnable and
                                                // not to the listener.
                                                f.setStepsButtonListener(mStepsButtonListener);
                                                replaceToFragment(f, false);
                                            }else {
                                                // The check answers 3 for a network failure and 1 for
                                                // any other failure.
                                                handleRegFailed(bundle.getInt("result") == ERROR_SERVER
                                                        ? ERROR_NETWORK : ERROR_VERIFY_CODE);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            } else if (fragment instanceof InputEmailFragment) {
                InputEmailFragment inputEmailFragment = (InputEmailFragment) fragment;
                if (mCheckFieldsTask != null) {
                    mCheckFieldsTask.cancel(true);
                }
                // The email check's bundle carries the entered address under "data", which becomes
                // the password step's "email" argument.
                mCheckFieldsTask = inputEmailFragment.checkFields();
                final Future<Bundle> checkFuture = mCheckFieldsTask;
                final InputPasswordFragment passwordFragment = new InputPasswordFragment();
                passwordFragment.setStepsButtonListener(this);
                passwordFragment.setNewAccountType("reg_email");
                showDialog(DIALOG_CHECK_FIELDS_PROGRESS);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bundle bundle = checkFuture.get();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialogs();
                                    // Only a successful check advances; for any other result this
                                    // Runnable just closes the progress dialog.
                                    if (bundle.getInt("result") == RESULT_OK){
                                        String email = bundle.getString("data");
                                        Bundle data = new Bundle();
                                        data.putString("email",email);
                                        passwordFragment.setArguments(data);
                                        replaceToFragment(passwordFragment, false);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            } else if (fragment instanceof InputPasswordFragment) {
                // Final step: once the password check succeeds, registration runs as a RegTask
                // chosen by the step's account type, which was set when the fragment was created.
                final InputPasswordFragment passwordFragment = (InputPasswordFragment) fragment;
                if (mCheckFieldsTask != null) {
                    mCheckFieldsTask.cancel(true);
                }
                mCheckFieldsTask = passwordFragment.checkFields();
                final Future<Bundle> checkFuture = mCheckFieldsTask;
                showDialog(DIALOG_CHECK_FIELDS_PROGRESS);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Type and password are read before the wait, so pwd is the value in the
                        // field when Next was pressed.
                        String type = passwordFragment.getNewAccountType();
                        final String pwd = passwordFragment.getPassword();
                        if ("reg_other_phone".equals(type)){
                            try{
                                final Bundle bundle = checkFuture.get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialogs();
                                        if (bundle.getInt("result") == RESULT_OK){
                                            // Phone and code come from the arguments set when this
                                            // step was built from the phone step. Without them,
                                            // registration is skipped and only a warning is
                                            // logged.
                                            Bundle arg = passwordFragment.getArguments();
                                            if (arg != null) {
                                                final String phone = arg.getString("phone");
                                                String vcode = arg.getString("vcode");
                                                // On success the registered account screen replaces
                                                // the whole wizard stack (clearBottom true), and
                                                // RESULT_OK is set for the caller.
                                                asyncRegByPhone(phone, pwd, vcode, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AccountRegSuccessFragment f = new AccountRegSuccessFragment();
                                                        Bundle data = new Bundle();
                                                        data.putInt("regtype", 2);
                                                        data.putString("account", phone);
                                                        data.putString("password", pwd);
                                                        f.setArguments(data);
                                                        replaceToFragment(f, true);
                                                        setResult(RESULT_OK);
                                                    }
                                                });
                                            } else {
                                                Log.w(TAG, "no argument found");
                                            }
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else if ("reg_sms".equals(type)){
                            try {
                                final Bundle bundle = checkFuture.get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialogs();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("reg_email".equals(type)) {
                            try {
                                final Bundle bundle = checkFuture.get();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The soft keyboard is hidden before the progress and
                                        // result screens replace the password field.
                                        InputMethodManager imm = (InputMethodManager)getSystemService
                                                (Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(passwordFragment.getView().getWindowToken(), 0);
                                        dismissDialogs();
                                        if (bundle.getInt("result") == RESULT_OK) {
                                            Bundle arg = passwordFragment.getArguments();
                                            if (arg != null) {
                                                final String email = arg.getString("email");
                                                // For email, the password sent to the server is the
                                                // one the check returns under "data", not the one
                                                // read from the field.
                                                String password = bundle.getString
                                                        ("data");
                                                // On success the email-sent notice replaces the
                                                // whole wizard stack, and RESULT_OK is set for the
                                                // caller.
                                                asyncRegByEmail(email, password, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EmailSentNoticeFragment f = new EmailSentNoticeFragment();
                                                        Bundle data = new Bundle();
                                                        data.putString("email", email);
                                                        f.setArguments(data);
                                                        f.setStepsButtonListener(mStepsButtonListener);
                                                        replaceToFragment(f, true);
                                                        setResult(RESULT_OK);
                                                    }
                                                });
                                            } else {
                                                Log.w(TAG, "no argument found");
                                            }
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }

        // Finish from any step closes the activity. The result stays whatever setResult last set,
        // which is RESULT_CANCELED by default.
        @Override
        public void onButtonFinishClicked(StepsFragment fragment) {
            RegisterAccountActivity.this.finish();
        }
    };

    /**
     * Swaps the step shown in fragment_container. With clearBottom false, the old step goes on the
     * back stack so Previous can return to it. With true, every back stack entry is popped first
     * and the new fragment is not added, so Back cannot re-enter finished steps. Example: with two
     * steps stacked, true queues two pops and then the replace.
     */
    private void replaceToFragment(Fragment f, boolean clearBottom) {
        // Progress dialogs are closed before every step change.
        dismissDialogs();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (clearBottom) {
            final FragmentManager fm = getFragmentManager();
            final int count = fm.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                fm.popBackStack();
            }
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, f);
        if (!clearBottom) {
            transaction.addToBackStack(null);
        }
        // Results arrive here from posted Runnables and AsyncTask callbacks that may run after the
        // activity saved its state, where commit() would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSkipLoginProvision() {

    }

    /**
     * Maps a code to a message and shows the failure dialog with both. ERROR_UNKNOWN (5) and any
     * code not listed get the unknown-error text.
     */
    private void handleRegFailed(int res) {
        String reason;
        switch (res) {
            case ERROR_PHONE_USED:
                reason = getString(R.string.error_dup_phone);
                break;
            case ERROR_NETWORK:
                reason = getString(R.string.error_network);
                break;
            case ERROR_SERVER:
                reason = getString(R.string.error_server);
                break;
            case ERROR_SIM_NOT_READY:
                reason = getString(R.string.error_sim_not_ready);
                break;
            case ERROR_INVALID_DEV_ID:
                reason = getString(R.string.error_invalid_dev_id);
                break;
            case ERROR_VERIFY_CODE:
                reason = getString(R.string.error_verify_code);
                break;
            default:
                reason = getString(R.string.error_unknown);
        }
        // The dialog reads "reason" for its message and "result" to decide whether to show the
        // duplicate-phone layout.
        Bundle args = new Bundle();
        args.putString("reason", reason);
        args.putInt("result", res);
        showDialog(DIALOG_REG_FAILED, args);
    }

    /**
     * Registers with phone, password and verification code, read from params in the order
     * asyncRegByPhone passes them.
     */
    private class RegByPhoneTask extends RegTask {

        protected RegByPhoneTask(Runnable runnable) {
            super(runnable);
        }

        @Override
        protected Integer doInBackground(String... params) {
            String phone = params[0];
            String password = params[1];
            String vcode = params[2];
            int res;
            // IOException maps to ERROR_NETWORK and InvalidResponseException to ERROR_SERVER.
            // onPostExecute then shows the matching failure message.
            try {
                CloudHelper.regByPhone(phone, password, vcode);
                res = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
                res = ERROR_NETWORK;
            } catch (InvalidResponseException e) {
                e.printStackTrace();
                res = ERROR_SERVER;
            }
            return res;
        }
    }

    /**
     * Same as the phone task, but with only email and password as params.
     */
    private class RegByEmailTask extends RegTask {

        private RegByEmailTask(Runnable regSuccessRunnable) {
            super(regSuccessRunnable);
        }

        @Override
        protected Integer doInBackground(String... params) {
            String email = params[0];
            String password = params[1];
            int res;
            try {
                CloudHelper.regByEmail(email, password);
                res = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
                res = ERROR_NETWORK;
            } catch (InvalidResponseException e) {
                e.printStackTrace();
                res = ERROR_SERVER;
            }
            return res;
        }
    }

    /**
     * Base task: it shows the registration progress dialog before the background call. Afterwards,
     * on the UI thread, it closes the dialog and then runs the success Runnable for RESULT_OK or
     * passes any other code to handleRegFailed.
     */
    public class RegTask extends AsyncTask<String, Void, Integer> {
        protected Runnable regSuccessRunnable;

        protected RegTask(Runnable regSuccessRunnable) {
            this.regSuccessRunnable = regSuccessRunnable;
        }

        /**
         * Both subclasses override this; the base body reports success without any network call.
         */
        @Override
        protected Integer doInBackground(String... params) {
            return RESULT_OK;
        }

        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_REG_PROGRESS);
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissDialogs();
            if (result.intValue() == RESULT_OK) {
                regSuccessRunnable.run();
            } else {
                handleRegFailed(result);
            }

        }
    }
}
