/*
 * Shows a withdrawal request screen. The amount, commission and net payout come from the AccountVo
 * passed in the launching intent, and the bound bank card is fetched from the server as the screen
 * opens. Picking a card in WithdrawAccountActivity replaces payWithdraw. Submitting posts that
 * card's withdraw_id, and on success this screen returns RESULT_OK and closes.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.AccountVo;
import com.telveno.pdmm.model.PayWithdraw;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class WithdrawalApplyActivity extends BaseActivity {

    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;

    @ViewInject(click = "btnClick",
            id = R.id.btnTopBack)
    ImageButton btnTopBack;

    @ViewInject(click = "btnClick",
            id = R.id.withdrawAccountText)
    TextView withdrawAccountText;

    @ViewInject(id = R.id.withdrawalAmountText)
    TextView withdrawalAmountText;

    @ViewInject(id = R.id.commissionText)
    TextView commissionText;

    @ViewInject(id = R.id.realPriceText)
    TextView realPriceText;

    @ViewInject(click = "btnClick",
            id = R.id.withdrawBtn)
    Button withdrawBtn;

    /**
     * Read from the "accountVo" extra in onCreate; initView formats every amount from it.
     */
    private AccountVo accountVo;

    /**
     * Null until findBankCard succeeds or a card comes back from WithdrawAccountActivity; while
     * null, the withdraw button only shows a toast and nothing is sent.
     */
    private PayWithdraw payWithdraw;

    /**
     * Set just before submit and cleared only in its failure callback, so taps during a pending
     * request are ignored and a failed request can be retried.
     */
    private boolean repeatFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_apply);
        // Must run before initView, which reads the amounts from accountVo.
        accountVo = (AccountVo) this.getIntent().getExtras().getSerializable("accountVo");
        initView();
        findBankCard();
    }

    private void initView() {
        btnTopLeftTextOption.setText("提现");
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        withdrawalAmountText.setText("￥" + accountVo.withdraw_cmount);
        commissionText.setText("￥" + accountVo.commission_amount);
        try {
            // Each amount goes through its String.valueOf text, so the subtraction works on the
            // decimal digits as shown, e.g. 100.5 minus 2.5 gives 98.0.
            BigDecimal amount1 = new BigDecimal(String.valueOf(accountVo.withdraw_cmount));
            BigDecimal amount2 = new BigDecimal(String.valueOf(accountVo.commission_amount));
            String realPrice = amount1.subtract(amount2).toString();
            realPriceText.setText("￥" + realPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the views whose click attribute names this method; isFastDoubleClick drops rapid
     * repeat taps before any case runs.
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btnTopBack: {
                    activity.finish();
                    break;
                }
                case R.id.withdrawAccountText: {
                    Intent intent = new Intent(activity, WithdrawAccountActivity.class);
                    if (payWithdraw != null) {
                        // Passes the current card, when one is known, so the picker can start from
                        // it.
                        intent.putExtra("payWithdraw", payWithdraw);
                    }
                    // Request code 1; onActivityResult does not check it and acts on any
                    // RESULT_OK.
                    activity.startActivityForResult(intent, 1);
                    break;
                }
                case R.id.withdrawBtn: {
                    if (payWithdraw == null) {
                        ToastUtil.showShort(activity, "未绑定银行账号");
                        return;
                    }
                    if (!repeatFlag) {
                        repeatFlag = true;
                        submit();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //RESULT_OK
        if (resultCode == RESULT_OK) {
            // Replaces the chosen card; later submits use its withdraw_id.
            payWithdraw = (PayWithdraw) data.getExtras().get("payWithdraw");
            withdrawAccountText.setText(payWithdraw.bank_card);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        Map<String, Object> paramMap = new HashMap<>();
        // Only the card's withdraw_id is sent; the amounts shown on screen are not part of the
        // request.
        paramMap.put("withdraw_id", payWithdraw.withdraw_id);
        String url = "withdrawServer!executeWithdraw";

        AppRestClient.post(url, paramMap,
                new AppResponseHandler(activity) {

                    @Override
                    public void onSuccess(Object result) {
                        ToastUtil.showShort(activity, "提现成功");
                        // Reports success to the activity that started this one before closing.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtil.showShort(activity, errorMsg);
                        // Lets the next tap on the withdraw button submit again.
                        repeatFlag = false;
                    }
                });

    }

    private void findBankCard() {
        Map<String, Object> paramMap = new HashMap<>();
        String url = "withdrawServer!findBankCard";

        AppRestClient.post(url, paramMap,
                new AppResponseHandler<PayWithdraw>(activity, PayWithdraw.class) {

                    @Override
                    public void onSuccess(PayWithdraw result) {
                        // A null body means no card is bound, so payWithdraw stays null and
                        // withdrawal stays blocked.
                        if (result != null) {
                            payWithdraw = result;
                            withdrawAccountText.setText(payWithdraw.bank_card);
                        } else {
                            ToastUtil.showShort(activity, "未绑定银行账号");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtil.showShort(activity, errorMsg);
                    }
                });
    }


}
