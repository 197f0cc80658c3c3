/*
 * Loads a product by id from the server and fills an edit form with its category, spec data,
 * images, title, groups, freight and description, then validates the edits and posts them back.
 * onCreate calls loadData, whose success callback stores productPo and runs initData. The finish
 * button runs checkForm, which builds paramsMap; it then either calls upload, which sends new
 * local images through ImageUpLoader and calls submit once every upload has reported back, or
 * calls submit directly for standard products. submit adds the image list to paramsMap and posts
 * the edit, so checkForm must succeed before it runs. The image methods keep selectedDataList and
 * selectedDataMap in step, and repeatFlag blocks a second submission until a failure clears it.
 */
package com.telveno.pdmm.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.PhotoPreviewActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.dialog.SpecAddDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.model.PtProductCategory;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.PtProductImg;
import com.telveno.pdmm.model.SingleProductPo;
import com.telveno.pdmm.model.UnitPo;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.model.ValuePo;
import com.telveno.pdmm.model.ext.PtProductCategoryList;
import com.telveno.pdmm.model.ext.PtProductGroupList;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ImageUpLoader;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.CustomLoading;
import com.telveno.pdmm.widget.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductEditActivity extends BaseActivity{

    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;//主标题
    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;//子标题

    @ViewInject(id = R.id.btnTopBack,click = "btnClick")
    ImageButton btnTopBack;//返回按钮

    @ViewInject(id = R.id.btnTopRightTextOption,click = "btnClick")
    Button btnTopRightTextOption;//提交按钮

    @ViewInject(id = R.id.categoryText,click = "btnClick")
    TextView categoryText;//类目选择
    
    @ViewInject(id = R.id.productSpecLayout)
    LinearLayout productSpecLayout;//是否选择多规格布局
    @ViewInject(id = R.id.productSpecCheckBox)
    CheckBox productSpecCheckBox;//是否选择多规格checkBox
    @ViewInject(id = R.id.productSpecName)
    TextView productSpecName;//商品规格名称
    
    @ViewInject(id = R.id.priceEdit)
    EditText priceEdit;//单一规格的售卖价格
    @ViewInject(id = R.id.storeNumEdit)
    EditText storeNumEdit;//单一规格的商品库存量
    @ViewInject(id = R.id.defaultSpecificationLayout)
    LinearLayout defaultSpecificationLayout;//默认规格布局

    @ViewInject(id = R.id.containerLayout)
    LinearLayout containerLayout;//规格容器
    @ViewInject(id = R.id.addSpecText,click = "btnClick")
    TextView addSpecText;//添加规格值
    @ViewInject(id = R.id.specItemLayout)
    LinearLayout specItemLayout;//规格项目容器

    
    @ViewInject(id = R.id.addImgBtn,click = "btnClick")
    ImageButton addImgBtn;//添加照片
    @ViewInject(id = R.id.imgsLayout)
    RelativeLayout imgsLayout;//类目和图片的大布局
    @ViewInject(id = R.id.horizontalScrollView)
	HorizontalScrollView horizontalScrollView;//添加商品图片滚动框
    @ViewInject(id = R.id.selectedImageLayout)
	LinearLayout selectedImageLayout;//商品图片列表
    /**
     * Image paths in display and submit order. Each entry is either a server path, as tested by
     * SystemUtil.isServerPath, or a local file path added after cropping.
     */
    private ArrayList<String> selectedDataList = new ArrayList<String>();
    /**
     * Maps each path in selectedDataList to its thumbnail view so removePath can drop the view.
     * addImage checks this map to treat a repeated path as a removal.
     */
    private HashMap<String, ImageView> selectedDataMap = new HashMap<String, ImageView>();
    
    @ViewInject(id = R.id.titleEdit)
    EditText titleEdit;//商品标题
    
    @ViewInject(id = R.id.groupText,click = "btnClick")
    TextView groupText;//商品分组
    
    @ViewInject(id = R.id.addDescImgBtn,click = "btnClick")
    ImageButton addDescImgBtn;//添加描述
    @ViewInject(id = R.id.descText)
    TextView descText;//加载描述已创建
    
    @ViewInject(id = R.id.yfEdit)
    EditText yfEdit;//邮费
    /**
     * Set when a submission starts and cleared on a validation failure, an image upload failure or
     * a server failure; it stays set after success because the activity finishes.
     */
    private boolean repeatFlag = false;
    
    private PhotoDialog photoDialog;
    private ProductPo productPo;
    /**
     * Description text edited in ProductDescActivity. It is sent as-is in paramsMap and decides
     * whether descText shows the described marker.
     */
    private String desc="";
    private PtProductCategory ptProductCategory;
    private List<PtProductCategory> ptProductCategoryList;
    private List<PtProductGroup> selectPtProductGroupList;
    private List<PtProductGroup> originalPtProductGroupList;
    private ListDialog<String> categoryDialog;
    
	private SpecAddDialog specAddDialog;

	/**
	 * True when a non-standard product has no unit list, so checkForm reads the single price and
	 * stock fields instead of the spec rows.
	 */
	private boolean isSingleSpecFlag = true;
	/**
	 * Built anew by checkForm on each submit attempt; submit adds productImgs to it before
	 * posting, so it is only complete after checkForm returns true.
	 */
	Map<String, Object> paramsMap = null;
	/**
	 * Local images that still need uploading. submit reads each entry's picServerFileName, so the
	 * list is replaced with an empty one when no upload happens.
	 */
	List<UploadVoucherImageVo> uploadList;

	/**
	 * Counts finished uploads, successes and failures alike; submit runs when this count reaches
	 * uploadList.size().
	 */
	private int uploadCompleteNum = 0;
	/**
	 * Set by any failed upload so that submit shows an error instead of posting the edit.
	 */
	private boolean uploadFlag = false;
	
	private CustomLoading customLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_edit);
        initView();
        // The caller must pass a ProductPo under "productPo". Only its product_id is used; the
        // full record is fetched from the server before the form is filled.
        Bundle bundle = this.getIntent().getExtras();
        ProductPo intentProductPo = (ProductPo)bundle.get("productPo");
        loadData(intentProductPo.product_id);
    }

    private void initView() {
        btnTopLeftTextOption.setText("商品编辑");
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        
        btnTopRightTextOption.setText("完成");
        btnTopRightTextOption.setVisibility(View.VISIBLE);
    }
    
    private void loadData(String product_id){
    	Map<String, Object> paramsMap = new HashMap<String, Object>();
    	paramsMap.put("product_id", product_id);
        // Posts the id to findProduct. A null result leaves the form unfilled, while a failure
        // shows the message and closes the screen.
        AppRestClient.post("productServer!findProduct", paramsMap, new AppResponseHandler<ProductPo>(activity,ProductPo.class) {
            @Override
            public void onSuccess(ProductPo result) {
                if (result != null) {
                	productPo = result;
                	initData();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
                activity.finish();
            }
        }); 
    }
    
    private void initData(){
    	Gson gson = new Gson();
    	ptProductCategory = new PtProductCategory();
    	ptProductCategory.category_id = productPo.category_id;
    	ptProductCategory.name = productPo.category_name;
		categoryText.setText(new StringBuilder().append(productPo.category_name).toString());;
		// A null or empty spec_id marks a non-standard product, whose spec checkbox is locked off.
		// Otherwise the product is standard: the checkbox is locked on, the spec name is shown,
		// and price and stock go into the single fields.
		if(productPo.spec_id == null||"".equals(productPo.spec_id)){//非标准商品
			productSpecCheckBox.setChecked(false);
			productSpecCheckBox.setClickable(false);	
			// specList must be parsed before showUnStandardView runs, because that method picks
			// the single-spec or multi-spec layout from its size.
			specList = gson.fromJson(productPo.unit, new TypeToken<List<UnitPo>>() {}.getType());
			showUnStandardView();
			if(specList == null || specList.size() == 0){//单规格
				priceEdit.setText(new StringBuilder().append(productPo.price).toString());
				storeNumEdit.setText(new StringBuilder().append(productPo.store).toString());
				isSingleSpecFlag = true;
			}else{//多规格
				// Each saved variant becomes one editable row, and the unit list is drawn as
				// read-only headers above the rows.
				List<SingleProductPo> singleProductPoList = gson.fromJson(productPo.singleProducts, new TypeToken<List<SingleProductPo>>() {}.getType());	
				initSpecification();
				initSpecItem(singleProductPoList);	
				isSingleSpecFlag = false;
			}
		}else{//标准商品
			showStandardView();
			productSpecCheckBox.setChecked(true);
			productSpecCheckBox.setClickable(false);
			productSpecName.setText(productPo.spec_name);
			priceEdit.setText(new StringBuilder().append(productPo.price).toString());
			storeNumEdit.setText(new StringBuilder().append(productPo.store).toString());
		}
		selectPtProductGroupList = new ArrayList<PtProductGroup>();
		// Both show...View methods clear the image list, so the saved images are added only after
		// them. Each PtProductImg contributes its img_path, in the order the server sent them.
		if(productPo != null&& productPo.productImgs != null && productPo.productImgs.length()>0){
			List<PtProductImg> productImgsList = gson.fromJson(productPo.productImgs, new TypeToken<List<PtProductImg>>(){}.getType());
			for(PtProductImg ptProductImg : productImgsList){
				selectedDataList.add(ptProductImg.img_path);
			}		
		}
		// Builds one thumbnail for each saved path now in selectedDataList.
		initSelectImage()
;		titleEdit.setText(productPo.name);
		yfEdit.setText(new StringBuilder().append(productPo.freight).toString());
		if(productPo.groups!=null&&productPo.groups.length()>0){
			originalPtProductGroupList = gson.fromJson(productPo.groups,new TypeToken<List<PtProductGroup>>() {}.getType());
			// The selection starts as a copy of the saved groups. btnClick passes it to
			// ProductToGroupActivity, and checkForm sends it unchanged if no new choice is made.
			selectPtProductGroupList.addAll(originalPtProductGroupList);
			if(originalPtProductGroupList!=null&&originalPtProductGroupList.size()>0){
				StringBuffer groupSb = new StringBuffer();
				for (PtProductGroup ptProductGroup : originalPtProductGroupList) {
					// Group names are joined with spaces for display only; checkForm sends the ids
					// separately.
					groupSb.append(ptProductGroup.name).append("     ");
				}
				groupText.setText(groupSb.toString());
			}
		}
		desc = productPo.description;
		// Only a null or empty description leaves descText blank.
		if(desc!=null&&!"".equals(desc)){
			descText.setText("已描述");
		}else{
			descText.setText("");
		}
    }
    
    private boolean checkForm() {
		// Each check that fails shows one toast and returns false at once, so at most one message
		// appears per attempt.
		paramsMap = new HashMap<String, Object>();
    	if (selectedDataList.size() == 0) {
			ToastUtil.showShort(activity, "请添加商品图片");
			return false;
		}
		paramsMap.put("product_id", productPo.product_id);
		String title = titleEdit.getText().toString();
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showShort(activity, "请输入商品标题");
			return false;
		}
	    // Validation splits three ways: a non-standard product with spec rows, a non-standard
	    // product with a single spec, and a standard product, which also resends spec_id and
	    // spec_name.
	    if (productPo.spec_id == null||"".equals(productPo.spec_id)) {
			if (!isSingleSpecFlag) {
				boolean flag = true;
				List<SingleProductPo> singleProductPoList = new ArrayList<SingleProductPo>();
				// Walks the rows built by initSpecItem. Each row's tag holds its saved
				// SingleProductPo, and that entry's single_product_id is copied into the new
				// entry.
				for (int i = 0; i < specItemLayout.getChildCount(); i++) {
					SingleProductPo singleProductPo = new SingleProductPo();
					View view = specItemLayout.getChildAt(i);
					SingleProductPo originalSingleProductPo = (SingleProductPo)view.getTag();
					TextView specItemNameText = (TextView) view.findViewById(R.id.specItemNameText);
					EditText specItemPriceEdit = (EditText) view.findViewById(R.id.specItemPriceEdit);
					EditText specItemStoreNumEdit = (EditText) view.findViewById(R.id.specItemStoreNumEdit);
					String specItemName = specItemNameText.getText().toString();
					String specItemPrice = specItemPriceEdit.getText().toString();
					String specItemStoreNum = specItemStoreNumEdit.getText().toString();
					// A row with both fields empty is skipped, but a half-filled or invalid row
					// stops the whole check. For rows (10, 5), (empty, empty) and (12, empty), the
					// first is kept, the second is skipped, and the third fails with the
					// missing-stock toast.
					if(TextUtils.isEmpty(specItemPrice)&&TextUtils.isEmpty(specItemStoreNum)){continue;}
					if (TextUtils.isEmpty(specItemPrice)) {
						ToastUtil.showShort(activity, new StringBuilder().append("请输入商品【").append(specItemName).append("】价格").toString());
						flag = false;
						break;
					}
					if (!CommUtil.isMoney(specItemPrice)) {
						ToastUtil.showShort(activity, new StringBuilder().append("商品【").append(specItemName).append("】,价格输入不合法").toString());
						flag = false;
						break;
					}
					if (TextUtils.isEmpty(specItemStoreNum)) {
						ToastUtil.showShort(activity, new StringBuilder().append("请输入商品【").append(specItemName).append("】库存量").toString());
						flag = false;
						break;
					}
					try {
						// Stock must parse as an int greater than zero. "0" and "-3" fail with the
						// toast, while a non-number such as "2.5" fails through the catch with no
						// message.
						if(Integer.parseInt(specItemStoreNum) <= 0){
							ToastUtil.showShort(activity, new StringBuilder().append("商品【").append(specItemName).append("】,库存量不合法,必须大于0").toString());
							flag = false;
							break;
						}
					} catch (Exception e) {
						flag = false;
						break;
					}
					if(flag){
						singleProductPo.single_product_id = originalSingleProductPo.single_product_id;
						singleProductPo.unit_key = specItemName;
						singleProductPo.price = specItemPrice;
						singleProductPo.quantity = specItemStoreNum;
						singleProductPoList.add(singleProductPo);
					}
				}
				if (!flag) {
					singleProductPoList.clear();
					return false;
				} 
				// If every row was skipped, the check demands at least one filled row.
				if(singleProductPoList.size() == 0){
					ToastUtil.showShort(activity, "至少填写一个商品规格信息");
					singleProductPoList.clear();
					return false;
				}
				Gson gson = new Gson();
				// The edited rows and the unchanged unit list are both sent as JSON strings.
				paramsMap.put("singleProducts", gson.toJson(singleProductPoList));
				paramsMap.put("unit", gson.toJson(specList));
			} else {
				String price = priceEdit.getText().toString();
				if (TextUtils.isEmpty(price)) {
					ToastUtil.showShort(activity, "请输入商品价格");
					return false;
				}
				if (!CommUtil.isMoney(price)) {
					ToastUtil.showShort(activity, "商品价格不合法");
					return false;
				}
				String storeNum = storeNumEdit.getText().toString();
				if (TextUtils.isEmpty(storeNum)) {
					ToastUtil.showShort(activity, "请输入商品库存量");
					return false;
				}
				try {
					if(Integer.parseInt(storeNum) <= 0){
						ToastUtil.showShort(activity, "商品库存量不合法,必须大于0");
						return false;
					}
				} catch (Exception e) {
					
					return false;
				}
				// A single-spec product sends empty singleProducts and unit strings alongside
				// price and store.
				paramsMap.put("singleProducts", "");
				paramsMap.put("unit", "");
				paramsMap.put("price", price);
				paramsMap.put("store", storeNum);
			}	
		} else {
			String price = priceEdit.getText().toString();
			if (TextUtils.isEmpty(price)) {
				ToastUtil.showShort(activity, "请输入商品价格");
				return false;
			}
			if (!CommUtil.isMoney(price)) {
				ToastUtil.showShort(activity, "商品价格不合法");
				return false;
			}
			String storeNum = storeNumEdit.getText().toString();
			if (TextUtils.isEmpty(storeNum)) {
				ToastUtil.showShort(activity, "请输入商品库存量");
				return false;
			}
			try {
				if(Integer.parseInt(storeNum) <= 0){
					ToastUtil.showShort(activity, "商品库存量不合法,必须大于0");
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			paramsMap.put("price", price);
			paramsMap.put("store", storeNum);
			paramsMap.put("spec_id", productPo.spec_id);
			paramsMap.put("spec_name", productPo.spec_name);		
		}
		String yf = yfEdit.getText().toString();
		if (TextUtils.isEmpty(yf)) {
			ToastUtil.showShort(activity, "请输入运费");
			return false;
		}
		if (!CommUtil.isMoney(yf)) {
			ToastUtil.showShort(activity, "运费不合法");
			return false;
		}
		paramsMap.put("name", title);
		paramsMap.put("freight", yf);
		paramsMap.put("category_id", ptProductCategory.category_id);
		// Group ids are joined with commas and the trailing comma is removed: ids 3 and 7 give
		// "3,7," and then "3,7". An empty selection sends an empty string.
		if(selectPtProductGroupList!=null&&selectPtProductGroupList.size()!=0){
			StringBuffer groupIds = new StringBuffer();
			for (PtProductGroup ptProductGroup : selectPtProductGroupList) {
				groupIds.append(ptProductGroup.product_group_id).append(",");
			}
			paramsMap.put("group_ids", groupIds.deleteCharAt(groupIds.length()-1).toString());
		}else{
			paramsMap.put("group_ids", "");
		}
		paramsMap.put("description", desc);
    
		return true;
	}
    
    
    private void upload() {
    	// Shows the loading dialog, resets the counters, and queues only images whose paths are
    	// not server paths. Each queued image gets a server file name from
    	// SystemUtil.createPicServerPath.
    	customLoading = new CustomLoading(activity);
    	customLoading.showDialog();
    	uploadCompleteNum = 0;
		uploadFlag = false;
    	uploadList = new ArrayList<UploadVoucherImageVo>();
		if(selectedDataList.size() > 0){
			for(String product_url : selectedDataList){
				if(!SystemUtil.isServerPath(product_url)){
					UploadVoucherImageVo vo = new UploadVoucherImageVo();
					vo.picLocalPath = product_url;
					vo.picServerFileName = SystemUtil.createPicServerPath(product_url);
					uploadList.add(vo);
				}
			}
		}else{
			return;
		}
		if(uploadList.size()>0){
			ImageUpLoader uploader = new ImageUpLoader();  
			// Each callback raises the shared counter, and the callback that brings it to
			// uploadList.size() calls submit. With three uploads and one failure, submit runs
			// after the third callback and, because uploadFlag is set, posts nothing.
			uploader.upLoadPictures(uploadList,MainApplication.getInstance().getUpload_url(), new ImageUpLoader.ImageUpLoaderCallback() {
				@Override
				public void imageUplaodFaied(final String localName, final int errorCode, final String errorMsg) {
					uploadFlag = true;
					uploadCompleteNum = uploadCompleteNum + 1;
					if(uploadCompleteNum == uploadList.size()){
						submit();
					}
				}
				
				@Override
				public void imageUpLoadSuccess(final String localName, final String serviceName) {
					uploadCompleteNum = uploadCompleteNum + 1;
					if(uploadCompleteNum == uploadList.size()){
						submit();
					}
				}
			});
		}else{
			// With no new local images, submit runs at once with an empty uploadList.
			submit();
		}
    }
    
    private void submit(){
    	// Builds productImgs with the uploaded images first, then the saved server paths in list
    	// order. For [server A, local B, server C], the JSON lists B's new server name, then A,
    	// then C.
    	if(!uploadFlag){
			List<PtProductImg> productImgs = new ArrayList<PtProductImg>();
			for(UploadVoucherImageVo vo : uploadList){
				PtProductImg ptProductImg = new PtProductImg();
				ptProductImg.img_path = vo.picServerFileName;
				productImgs.add(ptProductImg);
			}
			for(String  product_url : selectedDataList){
				if(SystemUtil.isServerPath(product_url)){
					PtProductImg ptProductImg = new PtProductImg();
					ptProductImg.img_path = product_url;
					productImgs.add(ptProductImg);
				}
			}
			Gson gson = new Gson();
			String productImgsJson = gson.toJson(productImgs);
			paramsMap.put("productImgs", productImgsJson);
			// On success it returns RESULT_OK to the caller and closes. On failure it clears
			// repeatFlag so the button works again. onFinish closes the loading dialog in either
			// case.
			AppRestClient.post("productServer!editProduct", paramsMap,new AppResponseHandler(activity) {
				@Override
				public void onSuccess(Object result) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					ToastUtil.showShort(activity, "商品编辑成功");
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					ToastUtil.showShort(activity, errorMsg);
					repeatFlag = false;
					return;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if(customLoading!=null){
						customLoading.closeDialog();
					}
				}
			});
		}else{
			// Any failed upload aborts the whole edit. Tapping finish again runs upload again,
			// which rebuilds the queue and re-uploads every local image.
			ToastUtil.showShort(activity, "商品图片上传失败，请重新上传");
			repeatFlag = false;
			if(customLoading!=null){
				customLoading.closeDialog();
			}
		}
    }

    public void btnClick(View v) {
        // When CommUtil.isFastDoubleClick reports true, the tap is dropped for every button.
        if (CommUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.categoryText:
            	// Categories are fetched on the first tap and the cached list is reused after
            	// that.
            	if(ptProductCategoryList==null||ptProductCategoryList.size()<=0){
            		loadCategoryList();
            	}else{
            		showCategoryDialog();
            	}
                break;
            case R.id.addImgBtn:
            	// The photo dialog is created once. Option 0 takes a photo and any other option
            	// picks from the gallery; both results come back through onActivityResult.
            	if (photoDialog == null) {
            		photoDialog = new PhotoDialog(activity, new PhotoDialog.PhotoDialogListener() {
            			@Override
            			public void onSelect(int position) {
            				if(position == 0){
            					ChoosePicturesUtils.photographic(activity);
        					}else{
        						ChoosePicturesUtils.pickPhonoImage(activity);
        					}
            			}

            			@Override
            			public void onCancel() {

            			}
            		});
            	}
            	photoDialog.showPhotoDialog();
                break;
            case R.id.groupText:
                Intent intent2 = new Intent(activity, ProductToGroupActivity.class);
                PtProductGroup ptProductGroup = new PtProductGroup();
                // The current selection is sent inside a PtProductGroup wrapper, and the result
                // returns under request code 1.
                ptProductGroup.selectPtProductGroupList = selectPtProductGroupList;
                intent2.putExtra("ptProductGroup", ptProductGroup);
                activity.startActivityForResult(intent2,1);
            	break;
            case R.id.addDescImgBtn:
            	Intent intent3 = new Intent(activity,ProductDescActivity.class);
            	// Request code 2 brings back the edited description.
            	intent3.putExtra("desc", desc);
            	activity.startActivityForResult(intent3,2);
            	break;
            case R.id.btnTopBack:
            	activity.finish();
            	break;
            case R.id.btnTopRightTextOption://提交商品编辑
            	// A tap while a submission is in progress is ignored until a failure path clears
            	// repeatFlag.
            	if(repeatFlag){ return; }
            	repeatFlag = true;
            	if(checkForm()){		
            		// Standard products have the add-image button hidden, so nothing is uploaded:
            		// submit sends their server paths as they are.
            		if(productPo.spec_id!=null&&!"".equals(productPo.spec_id)){
            			uploadFlag = false;
            			uploadList = new ArrayList<UploadVoucherImageVo>();
            			submit();
            		}else{
            			upload();
            		}          
            	}else{
            		repeatFlag = false;
            	}
            	break;
            default:
                break;
        }
    }
    
    private void initSelectImage() {

		if (selectedDataList != null) {
			for (String path : selectedDataList) {
				ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview,
						selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				// The scroll runs 100 ms later so the layout has measured the new thumbnail. off
				// is how much wider the image row is than the scroll view: a 900 px row in a 600
				// px view scrolls 300 px to show the last image.
				imageView.postDelayed(new Runnable() {
		              @Override
		              public void run() {
		                  int off = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
		                  if (off > 0) {
		                	  horizontalScrollView.smoothScrollTo(off, 0);
		                  }
		              }
		          }, 100L);
				selectedDataMap.put(path, imageView);
				// Server paths are turned into full URLs by SystemUtil.getFullImgPath, and local
				// paths are shown as file URIs.
				if(SystemUtil.isServerPath(path)){
					ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(path), imageView);
				}else{
					ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView);
				}
				// Tapping any thumbnail opens the preview with the whole list; the paths deleted
				// there come back under request code 20.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PhotoPreviewActivity.class);
						intent.putStringArrayListExtra("photos", selectedDataList);
						activity.startActivityForResult(intent, 20);
					}
				});
			}
		}
	}

	private void addImage(String path) {
		// Allows at most five images. Adding a path that is already present removes it instead, so
		// the same cropped file toggles on and off.
		if (selectedDataList.size() >= 5) {
			ToastUtil.showShort(activity, "最多添加5张商品图片");
		} else {
			if (!selectedDataMap.containsKey(path)) {
				ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview,
						selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				imageView.postDelayed(new Runnable() {
				    
		              @Override
		              public void run() {
		                  int off = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
		                  if (off > 0) {
		                	  horizontalScrollView.smoothScrollTo(off, 0);
		                  }
		              }
		          }, 100L);
				selectedDataMap.put(path, imageView);
				selectedDataList.add(path);
				// Images added here come from the crop step, so they are shown by file URI.
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PhotoPreviewActivity.class);
						intent.putStringArrayListExtra("photos", selectedDataList);
						activity.startActivityForResult(intent, 20);
					}
				});
			} else {
				removePath(path);
			}
		}
	}

	private boolean removePath(String path) {
		// Removes the view, the map entry and the list entry together. For an unknown path it
		// changes nothing and returns false.
		boolean removed = false;
		if (selectedDataMap.containsKey(path)) {
			selectedImageLayout.removeView(selectedDataMap.get(path));
			selectedDataMap.remove(path);
			selectedDataList.remove(path);
			removed = true;
		}
		return removed;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Request codes 1, 2 and 20 come from this screen's
		// own activities, and all other codes are handled by the photo flow.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
        		PtProductGroupList ptProductGroupList = (PtProductGroupList) data.getExtras().get("ptProductGroupList");
            	StringBuffer sb = new StringBuffer();
            	if(ptProductGroupList!=null&&ptProductGroupList.entities!=null&&ptProductGroupList.entities.size()>0){
            		for (PtProductGroup ptProductGroup : ptProductGroupList.entities) {
            			sb.append(ptProductGroup.name).append("    ");
            		}
            	}
            	groupText.setText(sb.toString());
            	// The selection list is emptied and refilled rather than replaced, so it stays the
            	// same object that btnClick hands to the group screen.
            	selectPtProductGroupList.clear();
            	selectPtProductGroupList.addAll(ptProductGroupList.entities);
        	} else if(requestCode == 2){
        		desc = data.getExtras().getString("desc");
        		if("".equals(desc)){
        			descText.setText("");
				}else{
					descText.setText("已描述");
				}
        	} else if(requestCode == 20) {
        		// Each path the preview reports as deleted is removed; removePath ignores unknown
        		// paths.
        		ArrayList<String> delPhotosList = data.getExtras().getStringArrayList("delPhotosList");
        		if(delPhotosList!=null&&delPhotosList.size()>0){
        			for(String path : delPhotosList){
	        			removePath(path);
	        		}
        		}
			} else {
				if (ChoosePicturesUtils.isHasSdcard()) {
					// A taken or picked photo is first sent to cropping. Only the crop result is
					// added, and its path is read from ChoosePicturesUtils.imagePathString.
					if(requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE){
						if(!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)){
							File file = new File(ChoosePicturesUtils.imagePathString);
							Uri uri = Uri.fromFile(file);
							ChoosePicturesUtils.cropPictures(activity, uri, null);
						}
					}else if (ChoosePicturesUtils.PHOTOZOOM == requestCode){
						try {
							Uri uri = data.getData();
							if (null != uri) {
								// Gallery URIs are resolved to a file path before cropping. An
								// empty path shows a toast, and a thrown exception is only
								// printed.
								String path = CommUtil.getImageAbsolutePath(activity,uri);
							    if(!TextUtils.isEmpty(path)){
							    	File file = new File(path);
							    	uri = Uri.fromFile(file);
							    	ChoosePicturesUtils.cropPictures(activity, uri, null);
							    }else{
					           		ToastUtil.showShort(activity, "从相册中选取照片失败");			
				                }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) {
						// 取得SDCard图片路径做显示
						addImage(ChoosePicturesUtils.imagePathString);
					}
				}
			}
		} 
	}
	
	private void initSpecification() {
		// Adds one block per unit, showing its name and its values as labels. The block's
		// add-value area is hidden, so units and values cannot be edited here.
		if (specList != null) {
			if (specList != null && specList.size() > 0) {
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				for (UnitPo unitPo : specList) {
					View view = layoutInflater.inflate(R.layout.spec_layout,containerLayout, false);
					TextView nameText = (TextView) view.findViewById(R.id.nameText);
					nameText.setText(unitPo.name);
					LinearLayout addSpecValLayout = (LinearLayout) view.findViewById(R.id.addSpecValLayout);
					addSpecValLayout.setVisibility(View.GONE);
					LinearLayout specLayout = (LinearLayout) view.findViewById(R.id.specLayout);
					if (unitPo.vpos != null && unitPo.vpos.size() > 0) {
						for (ValuePo vp : unitPo.vpos) {
							TextView specValueText = (TextView) layoutInflater.inflate(R.layout.spec_value,specLayout, false);
							specValueText.setText(vp.sku_value);
							specLayout.addView(specValueText);
						}
					}
					containerLayout.addView(view);
				}
			}
		}

	}
	
	private void initSpecItem(List<SingleProductPo> singleProductPoList){
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		// Clears the existing rows first, then adds one row per variant with its unit key, price
		// and quantity. checkForm reads back the tag stored on each row.
		specItemLayout.removeAllViews();
			for (SingleProductPo singleProductPo : singleProductPoList) {
				View view = layoutInflater.inflate(R.layout.spec_item,specItemLayout, false);
				TextView specItemNameText = (TextView) view.findViewById(R.id.specItemNameText);
				EditText specItemPriceEdit = (EditText) view.findViewById(R.id.specItemPriceEdit);
				EditText specItemStoreNumEdit = (EditText) view.findViewById(R.id.specItemStoreNumEdit);
				view.setTag(singleProductPo);
				specItemNameText.setText(singleProductPo.unit_key);
				specItemPriceEdit.setText(singleProductPo.price);
				specItemStoreNumEdit.setText(singleProductPo.quantity);
				specItemLayout.addView(view);
			}
	}
	
	/**
	 * Unit list parsed from productPo.unit; null or empty means a single-spec product.
	 */
	ArrayList<UnitPo> specList = null;
	
	private void loadCategoryList(){
		Map<String, Object> categoryParamsMap = new HashMap<String, Object>();
		// Posts an empty parameter map. Only a non-empty result is cached and shown, so after a
		// failure or an empty list the next tap fetches again.
		AppRestClient.post("merchantUserServer!findCategory", categoryParamsMap,new AppResponseHandler<PtProductCategoryList>(activity,PtProductCategoryList.class) {
			@Override
			public void onSuccess(PtProductCategoryList result) {
				if (result != null && result.entities != null && result.entities.size() > 0) {
					ptProductCategoryList = result.entities;
					showCategoryDialog();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void showCategoryDialog(){
		// Picking an item replaces ptProductCategory, whose category_id checkForm sends. The label
		// shown is the picked object's toString.
		categoryDialog = new ListDialog<String>(activity, "类目选择", Gravity.LEFT, new ListDialog.ListDialogListener() {
			@Override
			public void onSelect(Object obj) {
				ptProductCategory = (PtProductCategory) obj;
				categoryText.setText(obj.toString());
			}

			@Override
			public void onCancel() {

			}
		});
		categoryDialog.showListDialog(ptProductCategoryList);
	}
    
    private void showStandardView(){
    	// Standard products show the spec checkbox area and the single price and stock fields,
    	// hide the add-image button and all multi-spec views, and start with an empty image list.
    	selectedDataList.clear();
        selectedDataMap.clear();
    	initSelectImage();
    	productSpecLayout.setVisibility(View.VISIBLE);
		imgsLayout.setVisibility(View.VISIBLE);
		addImgBtn.setVisibility(View.GONE);
    	defaultSpecificationLayout.setVisibility(View.VISIBLE);
    	addSpecText.setVisibility(View.GONE);
	    containerLayout.setVisibility(View.GONE);
	    specItemLayout.setVisibility(View.GONE);
    }
    
    private void showUnStandardView(){
    	// Non-standard products hide the spec checkbox area and allow adding images. They show
    	// either the single fields or the multi-spec containers, depending on specList.
    	selectedDataList.clear();
        selectedDataMap.clear();
    	initSelectImage();
    	productSpecLayout.setVisibility(View.GONE);
		imgsLayout.setVisibility(View.VISIBLE);
		addImgBtn.setVisibility(View.VISIBLE);
    	addSpecText.setVisibility(View.GONE);	
		if(specList == null || specList.size()==0){
			defaultSpecificationLayout.setVisibility(View.VISIBLE);
			containerLayout.setVisibility(View.GONE);
			specItemLayout.setVisibility(View.GONE);
		}else{
			defaultSpecificationLayout.setVisibility(View.GONE);
			containerLayout.setVisibility(View.VISIBLE);
			specItemLayout.setVisibility(View.VISIBLE);
		}
    }
}
