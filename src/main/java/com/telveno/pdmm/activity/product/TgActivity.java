/*
 * Uses a radio group to switch between the product-link panel and the ewmImg image. The link
 * option is checked at start so the link panel shows, and tapping copyText closes the screen.
 */
package com.telveno.pdmm.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class TgActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	@ViewInject(id = R.id.radioGroup)
	RadioGroup radioGroup;

	@ViewInject(id = R.id.productLinkCheck)
	RadioButton productLinkCheck;

	@ViewInject(id = R.id.productLinkLayout)
	LinearLayout productLinkLayout;

	@ViewInject(id = R.id.ewmImg)
	ImageView ewmImg;

	@ViewInject(id = R.id.productLinkText)
	TextView productLinkText;

	@ViewInject(id = R.id.copyText)
	TextView copyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tg);

		// Checked before the listener is attached, so onCheckedChanged does not run for this first
		// choice.
		productLinkCheck.setChecked(true);
		radioGroup.setOnCheckedChangeListener(this);

		copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known buttons change visibility; any other id leaves both views as they
		// are.
		switch (checkedId) {
		case R.id.ewmCheck:
			ewmImg.setVisibility(View.VISIBLE);
			productLinkLayout.setVisibility(View.GONE);
			break;
		case R.id.productLinkCheck:
			ewmImg.setVisibility(View.GONE);
			productLinkLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

}
