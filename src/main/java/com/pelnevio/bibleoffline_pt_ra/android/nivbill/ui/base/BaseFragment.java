package com.pelnevio.bibleoffline_pt_ra.android.nivbill.ui.base;

import android.os.Bundle;
import android.support.v4.b.t;

import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.PurchaseLauncher;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.feedback.ToastMessenger;

public abstract class BaseFragment extends t {
	private PurchaseLauncher launcher;
	private ToastMessenger toaster;
	
	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		launcher = new PurchaseLauncher(j());
		toaster = new ToastMessenger(j());
	}
	
	/**
	 * toaster exists only after a(Bundle) and before v(); calls outside that window throw
	 * NullPointerException.
	 */
	protected void showShortMessage(String s) {
		toaster.showShort(s);
	}
	
	@Override
	public void v() {
		super.v();
		
		launcher = null;
		toaster = null;
	}
}
