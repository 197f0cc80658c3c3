/*
 * Lets a merchant fill in a product listing form and publish it: the form fields are checked and
 * copied into a parameter map, any picked local images are uploaded, and the map with all image
 * paths is posted to the releaseProduct service. Images come from the camera or gallery through a
 * crop step handled in onActivityResult, or from the chosen catalogue spec's title_img paths,
 * which are server paths and are not uploaded again. selectedDataList and selectedDataMap must
 * hold the same paths, because thumbnails are found and removed by path. Publishing runs
 * checkForm, then upload, then submit, and repeatFlag blocks a second run until a failure path
 * clears it.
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
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductSpec;
import com.telveno.pdmm.model.PtProductCategory;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.PtProductImg;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.model.ext.ProductSpecList;
import com.telveno.pdmm.model.ext.PtProductCategoryList;
import com.telveno.pdmm.model.ext.PtProductGroupList;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ImageUpLoader;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.CustomLoading;
import com.telveno.pdmm.widget.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Click handling for the annotated views goes to btnClick, and results from the group,
 * description, preview, camera, gallery and crop screens all come back through onActivityResult,
 * told apart by request code.
 */
public class ProductAddActivityLanlan extends BaseActivity {
    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;

    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;

    @ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
    Button btnTopRightTextOption;
    @ViewInject(click = "btnClick", id = R.id.addDescImgBtn)
    ImageButton addDescImgBtn;
    @ViewInject(id = R.id.priceEdit)
    EditText priceEdit;
    @ViewInject(id = R.id.storeNumEdit)
    EditText storeNumEdit;
    @ViewInject(id = R.id.titleEdit)
    EditText titleEdit;
    @ViewInject(id = R.id.yfEdit)
    EditText yfEdit;
    // 类目
    @ViewInject(click = "btnClick", id = R.id.categoryText)
    TextView categoryText;
    /**
     * Category picker state: the list is fetched once and then reused, and ptProductCategory stays
     * null until the user picks one, which checkForm and loadProductList both require.
     */
    private ListDialog<String> categoryDialog;
    private List<PtProductCategory> ptProductCategoryList;
    private PtProductCategory ptProductCategory;

    // 商品分组
    @ViewInject(click = "btnClick", id = R.id.groupText)
    TextView groupText;
    /**
     * Groups returned by ProductToGroupActivity; null or empty means no group, which checkForm
     * sends as an empty group_ids.
     */
    private PtProductGroupList ptProductGroupList;

    // 商品
    @ViewInject(click = "btnClick", id = R.id.productText)
    TextView productText;
    private ListDialog<String> productDialog;
    /**
     * Specs for the current category; showCategoryDialog sets this back to null so the next
     * product tap fetches the new category's specs.
     */
    private List<ProductSpec> productSpecList;
    private ProductSpec productSpec;
    @ViewInject(id = R.id.defaultSpecificationLayout)
    LinearLayout defaultSpecificationLayout;

    /**
     * Ordered image paths, either local file paths or server paths; the map below ties each path
     * to its thumbnail so removePath can drop both together.
     */
    private ArrayList<String> selectedDataList = new ArrayList<String>();
    private HashMap<String, ImageView> selectedDataMap = new HashMap<String, ImageView>();
    @ViewInject(id = R.id.selectedImageLayout)
    LinearLayout selectedImageLayout;
    @ViewInject(id = R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;
    @ViewInject(id = R.id.productImgsLayout)
    RelativeLayout productImgsLayout;

    private PhotoDialog photoDialog;
    /**
     * True while a publish attempt is running; the submit tap is ignored while it is set, and each
     * failure path sets it back to false.
     */
    private boolean repeatFlag = false;
    //商品描述
    private String desc = "";

    /**
     * Upload state for one publish attempt, reset by upload: uploadCompleteNum counts finished
     * callbacks, successful or not, and uploadFlag records whether any upload failed.
     */
    List<UploadVoucherImageVo> uploadList;
    private int uploadCompleteNum = 0;
    private boolean uploadFlag = false;
    private CustomLoading customLoading;

    /**
     * Built by checkForm and completed by submit with productImgs; loadCategoryList and
     * loadProductList use their own local maps and do not touch this one.
     */
    Map<String, Object> paramsMap = null;

    /**
     * initSelectImage runs here while selectedDataList is still empty, so on first start it only
     * clears selectedImageLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_add_lanlan);
        initView();
        initSelectImage();
    }

    private void initView(){
        btnTopLeftTextOption.setText("商品发布");
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        btnTopRightTextOption.setText("完成");
        btnTopRightTextOption.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first problem only, returning
     * true just when everything passed and every request key is filled in. The order is images,
     * title, category, price, stock, freight. Keys are written as each check passes, so a failed
     * check can leave the map partly filled, but the next call starts it again from empty.
     */
    private boolean checkForm() {
        boolean flag = false;
        paramsMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        if (selectedDataList.size() == 0) {
            ToastUtil.showShort(activity, "请添加商品图片");
        } else {
            String title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.showShort(activity, "请输入商品标题");
            } else {
                paramsMap.put("name", title);
                if (ptProductCategory == null) {
                    ToastUtil.showShort(activity, "请选择类目");
                } else {
                    String price = priceEdit.getText().toString();
                    if (TextUtils.isEmpty(price)) {
                        ToastUtil.showShort(activity, "请输入商品价格");
                    } else if (!CommUtil.isMoney(price)) {
                        ToastUtil.showShort(activity, "商品价格不合法");
                    } else {
                        String store = storeNumEdit.getText().toString();
                        if (TextUtils.isEmpty(store)) {
                            ToastUtil.showShort(activity, "请输入商品库存量");
                        } else {
                            try {
                                // Stock must parse as a positive int, so "0" or "-3" gets the
                                // toast and "abc" returns false without one.
                                int storeNum = Integer.parseInt(store);
                                if (storeNum <= 0) {
                                    ToastUtil.showShort(activity, "商品库存量不合法,必须大于0");
                                    return flag;
                                }
                            } catch (Exception e) {
                                return flag;
                            }
                            paramsMap.put("singleProducts", "");
                            paramsMap.put("unit", "");
                            paramsMap.put("price", price);
                            paramsMap.put("store", store);
                            String yf = yfEdit.getText().toString();
                            if(TextUtils.isEmpty(yf)){
                                ToastUtil.showShort(activity, "请输入运费");
                            }else if(!CommUtil.isMoney(yf)){
                                ToastUtil.showShort(activity, "运费不合法");
                            }else{
                                paramsMap.put("freight", yf);
                                paramsMap.put("category_id", this.ptProductCategory.category_id);
                                // Joins the group ids and removes the trailing comma; for example,
                                // ids 3 and 7 build "3,7," and then become "3,7".
                                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() != 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (PtProductGroup obj : ptProductGroupList.entities) {
                                        sb.append(obj.product_group_id).append(",");
                                    }
                                    sb.deleteCharAt(sb.length() - 1);
                                    paramsMap.put("group_ids", sb.toString());
                                }else{
                                    paramsMap.put("group_ids", "");
                                }
                                paramsMap.put("description", desc);
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Uploads only the local images. The callbacks may finish in any order, so submit runs once
     * when the count of finished callbacks reaches uploadList.size(). For example, with three
     * local images and one failure, the third callback calls submit with uploadFlag set, which
     * ends in the error toast.
     */
    private void upload(){
        customLoading = new CustomLoading(activity);
        customLoading.showDialog();
        // These counters are reset on every attempt, so a retry after a failed upload starts from
        // zero.
        uploadCompleteNum = 0;
        uploadFlag = false;
        uploadList = new ArrayList<UploadVoucherImageVo>();
        if(this.selectedDataList.size()>0){
            for(String product_url : selectedDataList) {
                // 商品库图片已在服务器上，不再上传；submit 原样发送
                if(SystemUtil.isServerPath(product_url)){
                    continue;
                }
                UploadVoucherImageVo vo=new UploadVoucherImageVo();
                vo.picLocalPath = product_url;
                // The server file name is computed here, before uploading, and submit sends this
                // same name as img_path.
                vo.picServerFileName = SystemUtil.createPicServerPath(product_url);
                uploadList.add(vo);
            }
            // When every selected image is already a server path there is nothing to upload, so
            // submit runs straight away with an empty uploadList.
            if(uploadList.size() == 0){
                submit();
                return;
            }
            ImageUpLoader uploader = new ImageUpLoader();
            uploader.upLoadPictures(uploadList,MainApplication.getInstance().getUpload_url(),new ImageUpLoader.ImageUpLoaderCallback() {
                @Override
                public void imageUplaodFaied(String localName, int errorCode, String msg) {
                    // A failure still counts as finished, or the count would never reach the list
                    // size and submit would never run.
                    uploadFlag = true;
                    uploadCompleteNum++;
                    if(uploadCompleteNum == uploadList.size()){
                        submit();
                    }
                }

                @Override
                public void imageUpLoadSuccess(String localName, String serviceName) {
                    uploadCompleteNum++;
                    if(uploadCompleteNum == uploadList.size()){
                        submit();
                    }
                }
            });//上传图片
        }
    }

    /**
     * Sends the publish request only when no upload failed. Otherwise it shows an error, clears
     * repeatFlag and closes the loading dialog so the user can tap again.
     */
    private void submit(){
        if(!uploadFlag){
            // Uploaded images come first in productImgs and server-path images after them, so the
            // order can differ from selectedDataList. For example, [server A, local B] is sent as
            // [B's server name, A].
            List<PtProductImg> productImgs =new ArrayList<PtProductImg>();
            for(UploadVoucherImageVo obj : uploadList){
                PtProductImg ptProductImg = new PtProductImg();
                ptProductImg.img_path = obj.picServerFileName;
                productImgs.add(ptProductImg);
            }
            for(String product_url : selectedDataList){
                if(SystemUtil.isServerPath(product_url)){
                    PtProductImg ptProductImg = new PtProductImg();
                    ptProductImg.img_path = product_url;
                    productImgs.add(ptProductImg);
                }
            }
            // productImgs goes as a JSON string inside the form map, not as separate fields.
            paramsMap.put("productImgs", new Gson().toJson(productImgs));
            AppRestClient.post("productServer!releaseProduct", paramsMap, new AppResponseHandler() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showShort(activity, "商品发布成功");
                    // On success the caller gets RESULT_OK and this screen closes; repeatFlag is
                    // not cleared, because the activity is finishing.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ToastUtil.showShort(activity, errorMsg);
                    repeatFlag = false;
                }

                @Override
                public void onFinish() {
                    // The loading dialog opened in upload is closed here on both success and
                    // failure.
                    super.onFinish();
                    if(customLoading!=null){
                        customLoading.closeDialog();
                    }
                }
            });
        }else{
            ToastUtil.showShort(activity, "商品图片上传失败，请重新上传");
            repeatFlag = false;
            if(customLoading!=null){
                customLoading.closeDialog();
            }
        }
    }

    /**
     * Nothing happens unless CommUtil.isFastDoubleClick returns false, and then the view id
     * decides the action.
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btnTopBack://返回
                    activity.finish();
                    break;
                case R.id.btnTopRightTextOption://提交
                    // repeatFlag is set before validating and cleared again if validation fails,
                    // so only a passing form keeps it set while upload runs.
                    if (!repeatFlag) {
                        repeatFlag = true;
                        if (checkForm()) {
                            upload();
                        }else{
                            repeatFlag = false;
                        }
                    }
                    break;
                case R.id.productText://选择商品
                    // The product list is fetched once per category and cached. Later taps reuse it
                    // instead of calling the server again.
                    if (productSpecList != null && productSpecList.size() > 0) {
                        showProductDialog();
                    } else {
                        loadProductList();
                    }
                    break;
                case R.id.addDescImgBtn:
                    // Request code 2: the current description is passed in, and onActivityResult
                    // replaces desc with the edited text.
                    Intent intent1 = new Intent(activity, ProductDescActivity.class);
                    intent1.putExtra("desc", desc);
                    activity.startActivityForResult(intent1, 2);
                    break;
                case R.id.groupText://商品分组
                    Intent intent = new Intent(activity, ProductToGroupActivity.class);
                    // Request code 1: the groups already chosen are passed in, wrapped in a
                    // PtProductGroup, only when there are some.
                    if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                        PtProductGroup ptProductGroup = new PtProductGroup();
                        ptProductGroup.selectPtProductGroupList = ptProductGroupList.entities;
                        intent.putExtra("ptProductGroup", ptProductGroup);
                    }
                    activity.startActivityForResult(intent, 1);
                    break;
                case R.id.categoryText://类目
                    if (ptProductCategoryList != null && ptProductCategoryList.size() > 0) {
                        showCategoryDialog();
                    } else {
                        loadCategoryList();
                    }
                    break;
                // The photo dialog is created on first use and then reused; position 0 opens the
                // camera and any other position opens the gallery, and both results come back
                // through onActivityResult.
                case R.id.addImgBtn://添加图片
                    if (photoDialog == null) {
                        photoDialog = new PhotoDialog(activity, new PhotoDialog.PhotoDialogListener() {
                            @Override
                            public void onSelect(int position) {
                                if (position == 0) {
                                    ChoosePicturesUtils.photographic(activity);
                                } else {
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
            }
        }
    }

    /**
     * Rebuilds every thumbnail from selectedDataList, for example after a product spec adds server
     * images. removeAllViews comes first, so repeated calls do not create duplicate views, and
     * each path's map entry is replaced with its new view.
     */
    private void initSelectImage() {
        if (this.selectedDataList != null) {
            selectedImageLayout.removeAllViews();
            for (String path : selectedDataList) {
                ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview, selectedImageLayout, false);
                selectedImageLayout.addView(imageView);
                // The scroll waits 100 ms so the new child is measured. For example, a 500 px row
                // in a 320 px scroll view scrolls to 180, and a row that fits does not scroll at
                // all.
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int scrollWidth = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
                        if (scrollWidth > 0) {
                            horizontalScrollView.smoothScrollTo(scrollWidth, 0);
                        }
                    }
                }, 100);
                selectedDataMap.put(path, imageView);
                // Server paths are loaded through their full image URL and local paths through a
                // file URI.
                ImageLoader.getInstance().displayImage(SystemUtil.isServerPath(path) ? SystemUtil.getFullImgPath(path) : Uri.fromFile(new File(path)).toString(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
                        // Request code 20: the preview gets the whole list, and the paths it
                        // returns in delPhotosList are removed one by one.
                        intent.putStringArrayListExtra("photos", selectedDataList);
                        activity.startActivityForResult(intent, 20);
                    }
                });
            }
        }
    }

    /**
     * Called only with crop output, so the path is always loaded as a local file. Adding the same
     * path again toggles it off through removePath. The limit of 5 is checked first, though, so
     * with five images the toast shows even for a path that is already selected.
     */
    private void addImage(String path) {
        if (selectedDataList.size() >= 5) {
            ToastUtil.showShort(activity, "最多添加5张商品图片");
        } else if (!selectedDataMap.containsKey(path)) {
            ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.choose_imageview, selectedImageLayout, false);
            selectedImageLayout.addView(imageView);
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int scrollWidth = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
                    if (scrollWidth > 0) {
                        horizontalScrollView.smoothScrollTo(scrollWidth, 0);
                    }
                }
            }, 100);
            selectedDataMap.put(path, imageView);
            selectedDataList.add(path);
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

    /**
     * Removes the thumbnail view, the map entry and the list entry together so the three stay in
     * step, and returns false when the path is not selected.
     */
    private boolean removePath(String path) {
        boolean flag = false;
        if (this.selectedDataMap.containsKey(path)) {
            this.selectedImageLayout.removeView(this.selectedDataMap.get(path));
            this.selectedDataMap.remove(path);
            this.selectedDataList.remove(path);
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//选择分组后
                // Any earlier group list is cleared before it is replaced, and the group text is
                // rebuilt from the new one; a null result leaves the text empty.
                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                    ptProductGroupList.entities.clear();
                }
                ptProductGroupList = (PtProductGroupList) data.getExtras().get("ptProductGroupList");
               StringBuffer sb = new StringBuffer();
                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                    for (PtProductGroup obj : ptProductGroupList.entities) {
                        sb.append(obj.name).append("    ");
                    }
                }
                groupText.setText(sb.toString());
            } else if (requestCode == 2) {
                desc = data.getExtras().getString("desc");
            } else if (requestCode == 20) {
                ArrayList delPhotosList = data.getExtras().getStringArrayList("delPhotosList");
                if (delPhotosList != null && delPhotosList.size() > 0) {
                    for (Object obj : delPhotosList) {
                        removePath((String) obj);
                    }
                }
            } else {
                if (ChoosePicturesUtils.isHasSdcard()) {
                    if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) {// 当选择拍照时调用
                        // The camera result carries no path in data, so the file is read from the
                        // static ChoosePicturesUtils.imagePathString and sent on to cropping.
                        if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
                            File file = new File(ChoosePicturesUtils.imagePathString);
                            Uri uri = Uri.fromFile(file);
                            ChoosePicturesUtils.cropPictures(activity, uri, null);
                        }
                    } else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {// 当选择从本地获取图片时
                        try {
                            Uri uri = data.getData();
                            if (uri != null) {
                                // The gallery URI is turned into an absolute file path first, so
                                // cropping always gets a file URI; an empty path shows the failure
                                // toast.
                                String imagePathString = CommUtil.getImageAbsolutePath(activity, uri);
                                if (!TextUtils.isEmpty(imagePathString)) {
                                    File file = new File(imagePathString);
                                    uri = Uri.fromFile(file);
                                    ChoosePicturesUtils.cropPictures(activity, uri, null);
                                } else {
                                    ToastUtil.showShort(activity, "从相册中选取照片失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) {
                        // The cropped image's path is read from the same static imagePathString,
                        // so the selection gets whatever path the crop step left there.
                        addImage(ChoosePicturesUtils.imagePathString);
                    }
                }
            }
        }
    }


    /**
     * Sends an empty request. The dialog opens only when the result has at least one entry, so an
     * empty result does nothing visible and the next tap asks the server again.
     */
    private void loadCategoryList() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        AppRestClient.post("merchantUserServer!findCategory", paramsMap, new AppResponseHandler<PtProductCategoryList>(activity, PtProductCategoryList.class) {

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

    /**
     * A new dialog is built on every call. Choosing a category changes the label and drops the
     * cached specs, but images already added from an earlier spec stay selected.
     */
    private void showCategoryDialog() {
        categoryDialog = new ListDialog<>(activity, "类目选择", Gravity.LEFT, new ListDialog.ListDialogListener() {
            @Override
            public void onSelect(Object obj) {
                ptProductCategory = (PtProductCategory) obj;
                // The cached product list belongs to the old category.
                productSpecList = null;
                categoryText.setText(obj.toString());
            }

            @Override
            public void onCancel() {
            }
        });
        categoryDialog.showListDialog(ptProductCategoryList);
    }

    /**
     * Needs a category first, because specs are requested by its category_id sent as
     * mall_category_id.
     */
    private void loadProductList() {
        if (ptProductCategory == null) {
            ToastUtil.showShort(activity, "请选择类目");
            return;
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("mall_category_id", ptProductCategory.category_id);
        AppRestClient.post("productServer!findProductSpec", paramsMap, new AppResponseHandler<ProductSpecList>(activity, ProductSpecList.class) {

            @Override
            public void onSuccess(ProductSpecList result) {
                if (result != null && result.entities != null && result.entities.size() > 0) {
                    productSpecList = result.entities;
                    showProductDialog();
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

    /**
     * Choosing a spec shows the image area and merges the spec's images into the selection. Only
     * the thumbnails are rebuilt here; the form fields are not filled from the spec.
     */
    private void showProductDialog() {
        productDialog = new ListDialog<>(activity, "商品选择", Gravity.LEFT, new ListDialog.ListDialogListener() {
            @Override
            public void onSelect(Object obj) {
                productSpec = (ProductSpec) obj;
                productText.setText(obj.toString());
                productImgsLayout.setVisibility(View.VISIBLE);
                // The spec's title_img is split on commas, and each part not yet selected is
                // appended to the selected images, up to addImage's limit of 5, before the
                // thumbnails are rebuilt.
                if(productSpec.title_img!=null && !"".equals(productSpec.title_img)){
                    String[] imgs = productSpec.title_img.split(",");
                    for(String img : imgs){
                        // For example, with four images selected and title_img "a.jpg,b.jpg", only
                        // a.jpg is added; a.jpg is skipped if it is already in the list.
                        if(selectedDataList.size() < 5 && !selectedDataList.contains(img)){
                            selectedDataList.add(img);
                        }
                    }
                }
                // Rebuilding all thumbnails also puts the new server paths into selectedDataMap,
                // so the preview screen and removePath can find them.
                initSelectImage();
            }

            @Override
            public void onCancel() {
            }
        });
        productDialog.showListDialog(productSpecList);
    }

}
