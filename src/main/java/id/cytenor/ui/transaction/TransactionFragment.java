/*
 * Builds the transaction menu screen: it hides the action bar, reads session values from the
 * "pref" preferences, and checks connectivity once when the view is created. When offline, it
 * shows an error dialog and leaves the three menu buttons without listeners. When online, it binds
 * them to TransactionClickListener codes 0, 1 and 2. onResume re-checks the session through
 * VoucherHelper on every return to the foreground.
 */
package id.cytenor.ui.transaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DialogClickAction;

import network.ConnectionDetector;

import app.transaction.TransactionClickListener;
import app.transaction.TransactionViewModel;

import app.voucher.VoucherHelper;

import id.cytenor.R;

public class TransactionFragment extends Fragment {

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		if (mainActivity != null) {
			// Runs only while attached, so a detached fragment skips the session check.
			VoucherHelper.verifySession(mainActivity);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Creates or retrieves the TransactionViewModel scoped to this fragment.
		new ViewModelProvider(this).get(TransactionViewModel.class);
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		//Session
		SharedPreferences sharedPref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		final String isLogin = sharedPref.getString("is_login", "");
		final String namaPetugas = sharedPref.getString("fullname", "");
		final String email = sharedPref.getString("email", "");
		final String phoneNumber = sharedPref.getString("phone", "");

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_transaction, container, false);

		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		ConnectionDetector connectionDetector = new ConnectionDetector(mainActivity, (byte) 0);
		boolean isConnected = connectionDetector.isConnected();


		// The button listeners are attached only in the online branch. After an offline start, the
		// buttons stay inert until the view is created again.
		if (!isConnected) {
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(getActivity());
			builderDialog.setMessage(R.string.error_no_connection).setTitle(R.string.title_dialog_error);

			// Code 11 selects this screen's close action in the shared DialogClickAction, with
			// this fragment passed as its target.
			builderDialog.setNegativeButton(R.string.button_close, new DialogClickAction(11, this));
			AlertDialog dialog = builderDialog.create();
			dialog.show();
		} else {
			// Transaction List
			root.findViewById(R.id.imageButtonTransaction).setOnClickListener(new TransactionClickListener(this, 0));

			//Transaction Chart
			root.findViewById(R.id.imageButtonChart).setOnClickListener(new TransactionClickListener(this, 1));

			// Transaction History
			root.findViewById(R.id.imageButtonHistory).setOnClickListener(new TransactionClickListener(this, 2));
		}


        return root;
    }

}
