/*
 * Gives fragment-hosting activities the same field injection as the afinal activity base. Every
 * setContentView overload first installs the layout through the superclass, then calls
 * FinalActivity.initInjectedView on this activity.
 */
package com.telveno.pdmm.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import net.tsz.afinal.FinalActivity;

/**
 * FragmentActivity基类: 与FinalActivity一样, 在setContentView后注入@ViewInject控件
 */
public class FragmentFinalActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		// The superclass call comes first so the views already exist when injection looks them up.
		super.setContentView(layoutResID);
		FinalActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FinalActivity.initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		FinalActivity.initInjectedView(this);
	}
}
