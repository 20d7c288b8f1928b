/*
 * Fragment counterpart of BaseActivity. On creation it builds a PurchaseLauncher and a
 * ToastMessenger around the host activity, and it releases both on destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

public abstract class BaseFragment extends Fragment {
	private PurchaseLauncher launcher;
	private ToastMessenger toaster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers hold whatever activity getActivity() returns at onCreate time, which is the
		// activity the fragment is attached to then.
		launcher = new PurchaseLauncher(getActivity());
		toaster = new ToastMessenger(getActivity());
	}
	
	/**
	 * toaster exists only after onCreate(Bundle) and before onDestroy(); calls outside that window throw
	 * NullPointerException.
	 */
	protected void showShortMessage(String s) {
		toaster.showShort(s);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		launcher = null;
		toaster = null;
	}
}
