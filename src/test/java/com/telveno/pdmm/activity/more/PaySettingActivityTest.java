/*
 * Drives the pay-settings screen, reached from the hub through store settings. In the store
 * fixture, pay_switch and logistic_switch each hold two comma-separated flags, and each string
 * maps to a pair of checkboxes. The tests check that the boxes mirror the stored flags and that
 * saving writes them back. They also check that each pair needs at least one ticked box before
 * anything is saved.
 */
package com.telveno.pdmm.activity.more;

import static com.telveno.pdmm.activity.more.PersonalSettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;

import org.junit.Test;

import backend.Store;

public class PaySettingActivityTest extends AppTestBase {

	@Test
	public void switchesAreShownAndSaved() {
		// Seeding pay_switch as "0,1" before opening means zxzfCheck starts unchecked and
		// hdfkCheck starts checked, which the assertions below rely on.
		Store.find("storeSwitches", "store_id", "301").addProperty("pay_switch", "0,1");
		final PaySettingActivity pay = openPaySetting();
		// The switches load asynchronously, and hdfkCheck turning on (set by the seeded "0,1")
		// shows that the load has finished.
		idleUntil("the switches", new Condition() {
			public boolean holds() {
				return box(pay, R.id.hdfkCheck).isChecked();
			}
		});
		assertFalse(box(pay, R.id.zxzfCheck).isChecked());
		assertTrue(box(pay, R.id.kdysCheck).isChecked() && box(pay, R.id.ddztCheck).isChecked());

		box(pay, R.id.zxzfCheck).setChecked(true);
		box(pay, R.id.hdfkCheck).setChecked(false);
		box(pay, R.id.kdysCheck).setChecked(false);
		click(pay.findViewById(R.id.submitBtn));
		assertToast("设置成功");
		assertTrue(pay.isFinishing());
		// The first flag follows zxzfCheck and the second follows hdfkCheck, so ticking one and
		// clearing the other gives "1,0". logistic_switch becomes "0,1" because kdysCheck was
		// cleared while ddztCheck stayed ticked.
		assertEquals("1,0", Store.str(Store.find("storeSwitches", "store_id", "301"), "pay_switch"));
		assertEquals("0,1", Store.str(Store.find("storeSwitches", "store_id", "301"), "logistic_switch"));
	}

	@Test
	public void eachPairNeedsOneBox() {
		final PaySettingActivity pay = openPaySetting();
		// Unseeded, the fixture's pay_switch is "1,1", as the last assertion confirms, so
		// zxzfCheck turning on marks the load as done.
		idleUntil("the switches", new Condition() {
			public boolean holds() {
				return box(pay, R.id.zxzfCheck).isChecked();
			}
		});
		box(pay, R.id.zxzfCheck).setChecked(false);
		box(pay, R.id.hdfkCheck).setChecked(false);
		// With both pay boxes cleared, the save is refused with the pay-method toast.
		click(pay.findViewById(R.id.submitBtn));
		assertToast("请选择支付方式");

		box(pay, R.id.hdfkCheck).setChecked(true);
		box(pay, R.id.kdysCheck).setChecked(false);
		box(pay, R.id.ddztCheck).setChecked(false);
		// The pay pair is valid again, but both delivery boxes are cleared, so the delivery check
		// fires. Validation therefore runs the pay pair first, then the delivery pair.
		click(pay.findViewById(R.id.submitBtn));
		assertToast("请选择配送方式");
		// Neither refusal closes the screen or changes the stored flags.
		assertFalse(pay.isFinishing());
		assertEquals("1,1", Store.str(Store.find("storeSwitches", "store_id", "301"), "pay_switch"));
	}

	/** More -> store settings -> pay settings, as the app gets there */
	private static PaySettingActivity openPaySetting() {
		MainActivity main = loginAs("13800000000", "123456");
		Activity more = start(new Intent(main, MoreActivity.class));
		click(more.findViewById(R.id.storeSettingLayout));
		Activity storeSetting = next(more);
		click(storeSetting.findViewById(R.id.paySettingLayout));
		return (PaySettingActivity) next(storeSetting);
	}

	private static CheckBox box(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}
}
