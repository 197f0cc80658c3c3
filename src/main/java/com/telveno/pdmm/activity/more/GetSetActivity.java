/*
 * Edits the claim settings of a voucher: whether it can be claimed (is_use) and the order limit
 * amount. onCreate fills the form from the "limitAmount" and "is_use" extras. The flag value
 * "VIEW" makes the form read-only and hides submit. On submit, btnClick checks that a radio button
 * is chosen and that the amount passes CommUtil.isMoney. It then returns both values under the
 * same extra keys with RESULT_OK and finishes.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class GetSetActivity extends BaseActivity {

    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;

    @ViewInject(id = R.id.descText)
    TextView descText;
    @ViewInject(id = R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(id = R.id.radio_button1)
    RadioButton radio_button1;
    @ViewInject(id = R.id.radio_button2)
    RadioButton radio_button2;
    @ViewInject(id = R.id.limitAmountEdit)
    EditText limitAmountEdit;

    @ViewInject(id = R.id.submitBtn, click = "btnClick")
    Button submitBtn;

    private String money = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_set);
        // All four values are read from the intent extras, so the caller must supply an extras
        // bundle.
        money = getIntent().getExtras().getString("money");
        String limitAmount = getIntent().getExtras().getString("limitAmount");
        String flag = getIntent().getExtras().getString("flag");
        String is_use = getIntent().getExtras().getString("is_use");

        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setText("领取设置");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);

        limitAmountEdit.setText(limitAmount);
        // Puts the cursor after the prefilled amount.
        limitAmountEdit.setSelection(limitAmountEdit.getText().toString().length());

        // is_use "1" checks the first button and "0" checks the second. Any other value, including
        // a missing one, leaves both unchecked, so submit will require a choice.
        if("1".equals(is_use)){
            radio_button1.setChecked(true);
        }else if("0".equals(is_use)){
            radio_button2.setChecked(true);
        }else{
            radio_button1.setChecked(false);
            radio_button2.setChecked(false);
        }

        // In VIEW mode submit is gone, so the only way out is Back, which finishes without setting
        // a result.
        if("VIEW".equals(flag)){
            limitAmountEdit.setEnabled(false);
            submitBtn.setVisibility(View.GONE);
            radio_button1.setEnabled(false);
            radio_button2.setEnabled(false);
        }
    }

    public void btnClick(View v) {
        if (CommUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.submitBtn:
                String is_use = "0";
                // Every branch either sets is_use or returns early, so the "0" it starts with is
                // never sent unless the second button is checked.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_button1:
                        is_use = "1";
                        break;
                    case R.id.radio_button2:
                        is_use = "0";
                        break;
                    default:
                        // No button checked: shows a toast and stays on the screen without
                        // returning a result.
                        ToastUtil.showShort(activity, "请选择领取设置");
                        return;
                }

                String limitAmount = limitAmountEdit.getText().toString();
                if (TextUtils.isEmpty(limitAmount)) {
                    ToastUtil.showShort(activity, "请输入订单限制金额");
                    return;
                }

                if (!CommUtil.isMoney(limitAmount)) {
                    ToastUtil.showShort(activity, "订单限制金额不合法");
                    return;
                }

                // The result uses the same keys as the incoming extras, so the caller can read
                // them back the same way it sent them.
                Intent data = new Intent();
                data.putExtra("limitAmount", limitAmount);
                data.putExtra("is_use", is_use);
                activity.setResult(RESULT_OK, data);
                activity.finish();
                break;
            case R.id.btnTopBack:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
