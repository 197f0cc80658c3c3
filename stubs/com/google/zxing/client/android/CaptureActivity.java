/*
 * Stand-in for ZXing's CaptureActivity, the camera scanner (a device, not served): the code is
 * typed into a field instead of scanned; the button returns it as RESULT_OK with the extra
 * "result_data" and finishes. Leaving by back returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText codeEdit = new EditText(this);
		codeEdit.setHint("条码");
		codeEdit.setSingleLine(true);
		layout.addView(codeEdit);
		Button okBtn = new Button(this);
		okBtn.setText("确定");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("result_data", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(okBtn);
		setContentView(layout);
	}
}
