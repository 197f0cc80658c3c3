/*
 * Confirms a successful grab and offers to call the order's creator. The phone number arrives in
 * the "create_user_phone" extra set by QdDetailActivity.submit. The contact button shows a confirm
 * prompt, and choosing confirm places the call. Clicks are filtered by CommUtil.isFastDoubleClick
 * rather than by a flag, since no request is made here.
 */
package com.telveno.pdmm.activity.qd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.util.CommUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class QdResultActivity extends BaseActivity {
    /**
     * Read once from the intent in onCreate and used only to build the prompt text and the tel:
     * URI.
     */
    private String create_user_phone;

    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @ViewInject(id = R.id.resultText)
    TextView resultText;
    @ViewInject(click = "btnClick", id = R.id.contractCustomerBtn)
    Button contractCustomerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_result);

        MainApplication.getInstance().addActivity(activity);
        // Expects the extra bundle that QdDetailActivity.submit supplies when it starts this
        // screen.
        this.create_user_phone = getIntent().getExtras().getString("create_user_phone");

        tvTopTitle.setText("抢单结果");
        btnTopBack.setVisibility(View.VISIBLE);
        resultText.setText("恭喜你抢单成功，请及时联系买家，确认商品！");
        contractCustomerBtn.setVisibility(View.VISIBLE);
    }

    public void btnClick(View v) {
        // Taps that CommUtil reports as a fast double click are dropped, so rapid taps do not open
        // two prompts.
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.contractCustomerBtn:
                    telMj();
                    break;
                case R.id.btnTopBack:
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Mirrors QdDetailActivity.telMj but uses the phone passed in the intent instead of a loaded
     * order.
     */
    public void telMj() {
        PromptDialog pd = new PromptDialog(activity, "取消", "确定", new PromptDialog.PromptDialogListener() {
            @Override
            public void onSelect() {
                // ACTION_CALL dials immediately rather than opening the dialer, which needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + create_user_phone);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });

        pd.showPromptDialog("拨打电话:" + create_user_phone);
    }
}
