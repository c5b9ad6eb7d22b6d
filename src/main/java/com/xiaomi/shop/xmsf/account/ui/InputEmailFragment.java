/*
 * Lets the user enter an email address and checks it off the UI thread when the steps host calls
 * checkFields. The typed text is captured on the calling thread. A single-thread executor then
 * runs a format check and a server availability query. The resulting Bundle carries a result code,
 * plus the email on success, and any error is posted back to the field through the activity's UI
 * thread.
 */
package com.xiaomi.shop.xmsf.account.ui;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.xmsf.account.utils.CloudHelper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class InputEmailFragment extends StepsFragment {

	private EditText mEmailView;
	private ExecutorService mExecutorService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// checkFields submits to this executor, so it must not be called before onActivityCreated.
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.micloud_input_email, container, false);
		mEmailView = (EditText) v.findViewById(R.id.email);
		mEmailView.requestFocus();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		displaySoftInputIfNeed(mEmailView, true);
	}

	@Override
	public void onDestroy() {
		// Interrupts a check that is still running when the fragment is destroyed.
		mExecutorService.shutdownNow();
		super.onDestroy();
	}

	@Override
	public Future<Bundle> checkFields() {
		// The text is read here, on the caller's thread, because the callable runs on the executor
		// thread; the returned FutureTask yields the Bundle from get().
		FutureTask<Bundle> checkEmailTask = new FutureTask<Bundle>(new CheckEmailCallable(mEmailView.getText().toString()));
		mExecutorService.submit(checkEmailTask);
		return checkEmailTask;
	}

	private class CheckEmailCallable implements Callable<Bundle> {
		private String email;

		private CheckEmailCallable(String email) {
			this.email = email;
		}

		@Override
		public Bundle call() throws Exception {
			Bundle bundle = new Bundle();
			// A bad format returns 2 without any network call. A taken address, an IOException or
			// a server response error each return 1. Only an available address returns -1, with
			// the email under data.
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				bundle.putInt("result", 2);
				setErrorMsgOnUi(mEmailView, getString(R.string.micloud_error_email));
			} else {
				try {
					boolean usable = CloudHelper.checkEmailAvailability(email);
					if (usable) {
						bundle.putInt("result", -1);
						bundle.putString("data", email);
					} else {
						bundle.putInt("result", 1);
						setErrorMsgOnUi(mEmailView, getString(R.string.email_already_be_used));
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					bundle.putInt("result", 1);
					setErrorMsgOnUi(mEmailView, getString(R.string.error_network));
				} catch (InvalidResponseException ire) {
					ire.printStackTrace();
					bundle.putInt("result", 1);
					setErrorMsgOnUi(mEmailView, getString(R.string.error_server));
				}
			}
			return bundle;
		}
	}

	private void setErrorMsgOnUi(final EditText view, final String msg){
		// call() runs on the executor thread, so the error is set through runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setError(msg);
			}
		});
	}
}
