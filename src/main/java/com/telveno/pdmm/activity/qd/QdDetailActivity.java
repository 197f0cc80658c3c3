/*
 * Shows the details of one order fetched from the server by its id, and lets the user either grab
 * the order or contact its creator. onCreate settles the id and calls loadData. loadData fills
 * intentionOrder and then showData. The fetched order_state decides what the submit button does:
 * state 0 posts robOrder and, on success, hands the creator's phone to QdResultActivity. State 1
 * opens a confirm dialog that places a phone call. The loadFlag field lets only one click be
 * handled at a time while a grab request is outstanding.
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
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.IntentionOrder;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class QdDetailActivity extends BaseActivity {
    /**
     * The same id is sent by both the fetch and the grab request; it is set only in onCreate.
     */
    private String order_id;
    /**
     * Stays null until loadData succeeds with a non-null result; showData, btnClick, submit and
     * telMj all read it.
     */
    private IntentionOrder intentionOrder;

    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;
    @ViewInject(id = R.id.fdyhText)
    TextView fdyhText;
    @ViewInject(id = R.id.qdhText)
    TextView qdhText;
    @ViewInject(id = R.id.xqText)
    TextView xqText;
    @ViewInject(id = R.id.yhwzText)
    TextView yhwzText;
    @ViewInject(id = R.id.jlspText)
    TextView jlspText;
    @ViewInject(id = R.id.fdsjText)
    TextView fdsjText;
    @ViewInject(id = R.id.ztText)
    TextView ztText;
    @ViewInject(click = "btnClick", id = R.id.submitBtn)
    Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_detail);

        MainApplication.getInstance().addActivity(activity);
        // A non-empty static SystemUtil.order_id wins over the intent extra. It is reset to ""
        // right after being read, so it is used once and later openings fall back to the
        // "order_id" extra.
        if(!"".equals(SystemUtil.order_id)){
            this.order_id = SystemUtil.order_id;
            SystemUtil.order_id="";
        }else{
            this.order_id = getIntent().getExtras().getString("order_id");
        }
        tvTopTitle.setText("需求单详情");
        btnTopBack.setVisibility(View.VISIBLE);
        loadData();
    }

    private void loadData() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("order_id", this.order_id);
        // The response is parsed into an IntentionOrder. A null result leaves the fields empty and
        // intentionOrder unchanged, and a failure only shows the error message.
        AppRestClient.post("intentionOrderServer!findIntentionOrderById", paramsMap, new AppResponseHandler<IntentionOrder>(activity,IntentionOrder.class) {
            @Override
            public void onSuccess(IntentionOrder result) {
                if (result != null) {
                    intentionOrder = result;
                    showData();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
            }
        });
    }

    private void showData(){
        fdyhText.setText(intentionOrder.create_user_name);
        qdhText.setText(intentionOrder.order_no);
        xqText.setText(intentionOrder.order_content);
        yhwzText.setText(intentionOrder.send_address);
        jlspText.setText(intentionOrder.getOrderDistance());
        fdsjText.setText(intentionOrder.create_time);
        ztText.setText(intentionOrder.getOrder_state_name());
        // State 0 colours the status red and offers grabbing. State 1 offers contacting the
        // creator. Any other state leaves the button as the layout defines it.
        if(intentionOrder.order_state==0){
            ztText.setTextColor(getResources().getColor(R.color.red_color));
            submitBtn.setText("立即抢单");
            submitBtn.setVisibility(View.VISIBLE);
        }else if(intentionOrder.order_state==1){
            submitBtn.setText("联系买家");
            submitBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set on entry to btnClick and cleared in different places by case: submit's onFinish clears
     * it for state 0, and it is cleared at once for state 1.
     */
    private boolean loadFlag = false;

    public void btnClick(View v) {
        if (!loadFlag) {
            loadFlag = true;
            switch (v.getId()) {
                case R.id.submitBtn:
                    if(intentionOrder.order_state==0){
                        submit();
                    }else if(intentionOrder.order_state==1){
                        // Cleared before telMj because the dialog makes no request, so no callback
                        // would ever reset the flag.
                        loadFlag = false;
                        telMj();
                    }
                    break;
                case R.id.btnTopBack:
                    activity.finish();
                    break;
            }
        }
    }

    private void submit(){
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("order_id",this.order_id );
        // Sends the grab request for the same id with an untyped handler. The result object is
        // ignored and only success or failure matters.
        AppRestClient.post("intentionOrderServer!robOrder", paramsMap, new AppResponseHandler(activity) {
            @Override
            public void onSuccess(Object result) {
                Intent intent = new Intent(activity, QdResultActivity.class);
                // QdResultActivity reads this "create_user_phone" extra in its onCreate, so the
                // key must match there.
                intent.putExtra("create_user_phone",intentionOrder.create_user_phone);
                activity.startActivity(intent);
                // Finishing here takes this screen off the back stack. Going back from the result
                // screen then skips this screen.
                activity.finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The guard is cleared in onFinish rather than in onSuccess or onFailure, so it is
                // tied to the handler's completion callback.
                loadFlag = false;
            }
        });
    }

    /**
     * Shows a cancel/confirm prompt with the creator's phone. Only the confirm choice starts a
     * call, and cancelling does nothing.
     */
    public void telMj() {
        PromptDialog pd = new PromptDialog(activity, "取消", "确定", new PromptDialog.PromptDialogListener() {
            @Override
            public void onSelect() {
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + intentionOrder.create_user_phone);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });

        pd.showPromptDialog("拨打电话:" + intentionOrder.create_user_phone);
    }
}
