/*
 * Shows one product's web page in a WebView and, from the product's state and stock, reveals a
 * subset of the edit, list, delist, delete and share button rows. The ProductPo comes from the
 * launching intent and must be read before initView, which picks the URL and the buttons from it.
 * List, delist and delete each ask for confirmation in a PromptDialog, then post to the server
 * through changeProductState. A successful change, or RESULT_OK from the edit screen, passes
 * RESULT_OK back to the caller and finishes. The back key first steps back through the WebView's
 * history.
 */
package com.telveno.pdmm.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**商品详情*/
public class ProductDetailActivity extends BaseActivity{
	@ViewInject(id = R.id.tvTopTitle) TextView tvTopTitle;
	@ViewInject(id = R.id.webView) WebView webView;
	@ViewInject(click="btnClick",id = R.id.button1) Button button1;
	@ViewInject(click="btnClick",id = R.id.button2) Button button2;
	@ViewInject(click="btnClick",id = R.id.button3) Button button3;
	@ViewInject(click="btnClick",id = R.id.button4) Button button4;
	@ViewInject(click="btnClick",id = R.id.button5) Button button5;
	@ViewInject(click="btnClick",id = R.id.button6) Button button6;
	@ViewInject(id = R.id.button1Layout) LinearLayout button1Layout;
	@ViewInject(id = R.id.button2Layout) LinearLayout button2Layout;
	@ViewInject(id = R.id.button3Layout) LinearLayout button3Layout;
	@ViewInject(id = R.id.button4Layout) LinearLayout button4Layout;
	@ViewInject(id = R.id.button5Layout) LinearLayout button5Layout;
	@ViewInject(id = R.id.button6Layout) LinearLayout button6Layout;
	@ViewInject(click="btnClick",id = R.id.btnTopBack) ImageButton btnTopBack;
	/**
	 * Null when the "productPo" extra is absent; initView then loads no page and leaves every
	 * button row hidden.
	 */
	private ProductPo productPo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		productPo=(ProductPo)getIntent().getExtras().get("productPo");
		initView();
	}
	
	private void initView(){
		btnTopBack.setVisibility(View.VISIBLE);
		tvTopTitle.setText("商品详情");
		// Every row is hidden first so that only the branch chosen below makes rows visible; with
		// a null productPo they all stay hidden.
		button1Layout.setVisibility(View.GONE);
		button2Layout.setVisibility(View.GONE);
		button3Layout.setVisibility(View.GONE);
		button4Layout.setVisibility(View.GONE);
		button5Layout.setVisibility(View.GONE);
		button6Layout.setVisibility(View.GONE);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Link clicks load inside the same WebView, and the page start and finish callbacks drive
		// startLoading and stopLoading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				startLoading();
				super.onPageStarted(view, url, favicon);
			}
	
			@Override
			public void onPageFinished(WebView view, String url) {
				stopLoading();
				super.onPageFinished(view, url);
			}
		});

		// Only http and https download URLs are handed to an ACTION_VIEW intent; any other scheme,
		// or a null URL, is ignored.
		webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                	startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }
            }
        });
		if(productPo!=null){
			webView.loadUrl(SystemUtil.createProductUrl(productPo.product_id));
			// Worked cases: state "1" with store 5 shows rows 1, 4, 5 and 6; state "1" with store
			// 0 shows rows 1 and 5; state "2" shows rows 1, 3 and 5. Any other state, including
			// state "1" with a negative store, hides all rows. Row 2 is never shown.
			if("1".equals(productPo.state) &&  productPo.store > 0){
				button1Layout.setVisibility(View.VISIBLE);
				button2Layout.setVisibility(View.GONE);
				button3Layout.setVisibility(View.GONE);
				button4Layout.setVisibility(View.VISIBLE);
				button5Layout.setVisibility(View.VISIBLE);
				button6Layout.setVisibility(View.VISIBLE);
			}else if("1".equals(productPo.state) && productPo.store == 0){//上架中少库存
				button1Layout.setVisibility(View.VISIBLE);
				button2Layout.setVisibility(View.GONE);
				button3Layout.setVisibility(View.GONE);
				button4Layout.setVisibility(View.GONE);
				button5Layout.setVisibility(View.VISIBLE);
				button6Layout.setVisibility(View.GONE);
			}else if("2".equals(productPo.state)){//下架中
				button1Layout.setVisibility(View.VISIBLE);
				button2Layout.setVisibility(View.GONE);
				button3Layout.setVisibility(View.VISIBLE);
				button4Layout.setVisibility(View.GONE);
				button5Layout.setVisibility(View.VISIBLE);
				button6Layout.setVisibility(View.GONE);
			}else{
				button1Layout.setVisibility(View.GONE);
				button2Layout.setVisibility(View.GONE);
				button3Layout.setVisibility(View.GONE);
				button4Layout.setVisibility(View.GONE);
				button5Layout.setVisibility(View.GONE);
				button6Layout.setVisibility(View.GONE);
			}
		}
	}
		
	/**
	 * Rapid repeat clicks are dropped before dispatch; button2 has no case and falls to default.
	 */
	public void btnClick(View v){
		if(CommUtil.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btnTopBack:
			finish();
			break;
		case R.id.button1://编辑
			// Request code 1; onActivityResult does not check the code, so any RESULT_OK returned
			// here closes this screen as well.
			Intent intent = new Intent(activity, ProductEditActivity.class);
			intent.putExtra("productPo", productPo);
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.button3://上架
			// Choosing the confirm button sends state 1; cancelling does nothing.
			PromptDialog pdPt1 = new PromptDialog(activity,"取消","上架",new PromptDialog.PromptDialogListener() {
				@Override
				public void onSelect() {
					changeProductState(productPo,1);
				}
				@Override
				public void onCancel() {
					
				}
			});
			pdPt1.showPromptDialog("确定上架该商品?");
			break;
		case R.id.button4://下架
			PromptDialog pdPt = new PromptDialog(activity,"取消","下架",new PromptDialog.PromptDialogListener() {
				@Override
				public void onSelect() {
					changeProductState(productPo,2);
				}
				@Override
				public void onCancel() {
					
				}
			});
			pdPt.showPromptDialog("确定下架该商品?");
			break;
		case R.id.button5://删除
			PromptDialog pd = new PromptDialog(activity,"取消","删除",new PromptDialog.PromptDialogListener() {
				@Override
				public void onSelect() {
					changeProductState(productPo,3);
				}
				@Override
				public void onCancel() {
					
				}
			});
			pd.showPromptDialog("确定删除该商品?");
			break;
		case R.id.button6://分享
			// Shares the same URL that initView loaded, with the app name and the product name.
			if(productPo!=null){
				String url = SystemUtil.createProductUrl(productPo.product_id);
				showShare(url, getString(R.string.app_name), productPo.name);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts product_id and the numeric state (1 list, 2 delist, 3 delete). On success it toasts
	 * the matching operation name, or an empty name for any other state, then sets RESULT_OK and
	 * finishes. On failure it shows the server's message and the screen stays open.
	 */
	private void changeProductState(final ProductPo obj,final int state){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("product_id", obj.product_id);
		paramsMap.put("state", state);
		AppRestClient.post("productServer!changeProductState", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				String operateName="";
				if(state==1){
					operateName="上架";
				}else if(state==2){
					operateName="下架";
				}else if(state==3){
					operateName="删除";
				}
				ToastUtil.showShort(activity, operateName+"成功");
				setResult(Activity.RESULT_OK);
				activity.finish();
			}
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back is consumed while the WebView has history; only when none is left does the default
	    // handling close the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { 
	    	webView.goBack(); 
	        return true; 
	    } 
	    return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
