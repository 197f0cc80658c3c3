/*
 * Runs a product-release form. The user picks a category, adds photos, sets price, stock and
 * freight, and may build up to two custom spec dimensions whose value combinations become one
 * price and stock row each. The checkbox switches to a product-library ("standard") mode: there
 * the chosen library spec supplies the images as server paths, so submit runs at once, while
 * custom mode first runs upload and calls submit after every image callback has come back.
 * checkForm builds paramsMap, submit adds productImgs to it and posts it. repeatFlag blocks a
 * second submission until a failure clears it or the activity finishes.
 */
package com.telveno.pdmm.activity.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.telveno.pdmm.dialog.SpecValueAddDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductSpec;
import com.telveno.pdmm.model.PtProductCategory;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.PtProductImg;
import com.telveno.pdmm.model.SingleProductPo;
import com.telveno.pdmm.model.UnitPo;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.model.ValuePo;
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
 * The activity is its own checkbox listener, so every call to setChecked on productSpecCheckBox
 * that changes its state also runs the mode switch in onCheckedChanged.
 */
public class ProductAddActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(id = R.id.containerLayout)
    LinearLayout containerLayout;
    @ViewInject(id = R.id.specItemLayout)
    LinearLayout specItemLayout;
    @ViewInject(id = R.id.priceEdit)
    EditText priceEdit;
    @ViewInject(id = R.id.storeNumEdit)
    EditText storeNumEdit;
    @ViewInject(id = R.id.horizontalScrollView)
    HorizontalScrollView horizontalScrollView;
    @ViewInject(id = R.id.selectedImageLayout)
    LinearLayout selectedImageLayout;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;
    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;
    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;
    @ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
    Button btnTopRightTextOption;
    @ViewInject(click = "btnClick", id = R.id.addImgBtn)
    ImageButton addImgBtn;
    @ViewInject(click = "btnClick", id = R.id.addSpecText)
    TextView addSpecText;

    @ViewInject(id = R.id.yfEdit)
    EditText yfEdit;
    @ViewInject(id = R.id.defaultSpecificationLayout)
    LinearLayout defaultSpecificationLayout;
    @ViewInject(id = R.id.productSpecLayout)
    LinearLayout productSpecLayout;
    @ViewInject(id = R.id.titleEdit)
    EditText titleEdit;

    @ViewInject(click = "btnClick", id = R.id.categoryText)
    TextView categoryText;
    @ViewInject(click = "btnClick", id = R.id.groupText)
    TextView groupText;
    @ViewInject(id = R.id.imgsLayout)
    RelativeLayout imgsLayout;
    @ViewInject(click = "btnClick", id = R.id.addDescImgBtn)
    ImageButton addDescImgBtn;
    @ViewInject(id = R.id.descText)
    TextView descText;
    @ViewInject(id = R.id.productSpecCheckBox)
    CheckBox productSpecCheckBox;
    @ViewInject(click = "btnClick", id = R.id.productSpecName)
    TextView productSpecName;


    /**
     * Built again for each submission, with one entry per selected image path in selectedDataList
     * order. submit reads only picServerFileName from each entry.
     */
    List<UploadVoucherImageVo> uploadList;

    //分类列表
    private List<PtProductCategory> ptProductCategoryList;
    //选择的分类
    private PtProductCategory ptProductCategory;
    //商品分组
    private PtProductGroupList ptProductGroupList;

    //商品库规格
    private List<ProductSpec> productSpecList;

    //选择的商品库规格
    private ProductSpec productSpec;

    //选择的图片路径列表
    private ArrayList<String> selectedDataList = new ArrayList<>();

    /**
     * Maps each selected path to its thumbnail, so a path is shown only once and its view can be
     * found again for removal. Every caller that clears selectedDataList also clears this map.
     */
    private HashMap<String, ImageView> selectedDataMap = new HashMap<>();
    private CustomLoading customLoading;
    //重复标记
    private boolean repeatFlag = false;
    //商品描述
    private String desc = "";
    //上传完成的个数
    private int uploadCompleteNum = 0;
    //上传是否出错
    private boolean uploadFlag = false;

    /**
     * Stays null until the first checkForm. Each checkForm replaces it, so a failed check leaves a
     * partial map that the next attempt throws away. submit adds "productImgs" just before
     * posting.
     */
    Map<String, Object> paramsMap = null;

    /**
     * The custom spec dimensions, capped at two by the addSpecText handler. List order sets row
     * naming in initSpecItem: values of the first spec come before "#", values of the second come
     * after it.
     */
    ArrayList<UnitPo> specList = new ArrayList<UnitPo>();

    // 规格组件
    private SpecAddDialog specAddDialog;
    /**
     * Created fresh for each add-value click on a spec block. Only the latest instance is kept
     * here.
     */
    private SpecValueAddDialog specValueAddDialog;
    // 类目
    private ListDialog<String> categoryDialog;
    // 商品库规格
    private ListDialog<String> productSpecDialog;

    // 拍照或相册选图
    private PhotoDialog photoDialog;

    /**
     * Starts empty. The category dialog sets it to the id of the category that was selected before
     * the new pick. loadProductSpecList reuses the cached library list only when this id equals
     * the current category's id, which happens when the same category is picked twice in a row.
     */
    private String mall_category_id = "";

    /**
     * initView reads views from product_add, so it has to run after setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_add);
        initView();
    }

    /**
     * The form opens in custom mode with both spec areas hidden. Registering the listener does not
     * fire it, so showUnStandardView is called directly to set up the view.
     */
    private void initView() {
        btnTopLeftTextOption.setText("商品发布");
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        btnTopRightTextOption.setText("完成");
        btnTopRightTextOption.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
        specItemLayout.setVisibility(View.GONE);

        productSpecCheckBox.setOnCheckedChangeListener(this);

        showUnStandardView();
    }


    /**
     * Checks run in a fixed order: category, images, title, then the mode-specific price and stock
     * part, then freight. The first failure shows a toast and returns false. Three shapes are
     * possible: library mode (spec_id and spec_name), plain single spec (price and store), or
     * custom rows (singleProducts and unit as JSON).
     */
    private boolean checkForm() {
        paramsMap = new HashMap<String, Object>();
        Gson gson = new Gson();
        if (ptProductCategory == null) {
            ToastUtil.showShort(activity, "请选择类目");
            return false;
        }
        // At least one image is required in both modes. In library mode the images come from the
        // chosen spec's title_img.
        if (selectedDataList.size() == 0) {
            ToastUtil.showShort(activity, "请添加商品图片");
            return false;
        }
        //商品标题
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showShort(activity, "请输入商品标题");
            return false;
        }
        paramsMap.put("name", title);

        // Library mode needs a selected library spec and uses the same price and stock checks as
        // the plain single-spec path.
        if (productSpecCheckBox.isChecked()) {
            if (productSpec == null) {
                ToastUtil.showShort(activity, "请选择商品库规格");
                return false;
            }
            //单规格
            String price = priceEdit.getText().toString();
            if (TextUtils.isEmpty(price)) {
                ToastUtil.showShort(activity, "请输入商品价格");
                return false;
            }
            if (!CommUtil.isMoney(price)) {
                ToastUtil.showShort(activity, "商品价格不合法");
                return false;
            }
            //商品库存
            String storeNum = storeNumEdit.getText().toString();
            if (TextUtils.isEmpty(storeNum)) {
                ToastUtil.showShort(activity, "请输入商品库存量");
                return false;
            }
            // A value that does not parse as an int, such as "abc" or "3000000000", takes the
            // catch branch and returns false without a toast. Zero or negative stock gets a
            // message.
            try {
                int n = Integer.parseInt(storeNum);
                if (n <= 0) {
                    ToastUtil.showShort(activity, "商品库存量不合法,必须大于0");
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            //商品库规格
            paramsMap.put("singleProducts", "");
            paramsMap.put("unit", "");
            paramsMap.put("price", price);
            paramsMap.put("store", storeNum);
            paramsMap.put("spec_id", productSpec.id);
            // The spec name sent is whatever ProductSpec.toString returns, which is the same text
            // the list dialog displayed.
            paramsMap.put("spec_name", productSpec.toString());

        } else {
            //非单规格
            if (specList == null || specList.size() == 0) {
                //如果没有自定义规格时，进行单规格校验
                String price = priceEdit.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showShort(activity, "请输入商品价格");
                    return false;
                }
                if (!CommUtil.isMoney(price)) {
                    ToastUtil.showShort(activity, "商品价格不合法");
                    return false;
                }
                //商品库存
                String storeNum = storeNumEdit.getText().toString();
                if (TextUtils.isEmpty(storeNum)) {
                    ToastUtil.showShort(activity, "请输入商品库存量");
                    return false;
                }
                try {
                    int n = Integer.parseInt(storeNum);
                    if (n <= 0) {
                        ToastUtil.showShort(activity, "商品库存量不合法,必须大于0");
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                //单规格
                paramsMap.put("singleProducts", "");
                paramsMap.put("unit", "");
                paramsMap.put("price", price);
                paramsMap.put("store", storeNum);
            } else {
                // Set to false by the first invalid row. The loop then breaks, so later rows are
                // not checked.
                boolean flag = true;
                List<SingleProductPo> singleProductPoList = new ArrayList<SingleProductPo>();
                // Each child row was inflated by initSpecItem, so it holds the name, price and
                // stock views looked up here.
                for (int i = 0; i < specItemLayout.getChildCount(); i++) {
                    SingleProductPo singleProductPo = new SingleProductPo();
                    View view = specItemLayout.getChildAt(i);
                    TextView specItemNameText = (TextView) view.findViewById(R.id.specItemNameText);
                    EditText specItemPriceEdit = (EditText) view.findViewById(R.id.specItemPriceEdit);
                    EditText specItemStoreNumEdit = (EditText) view.findViewById(R.id.specItemStoreNumEdit);
                    String specItemName = specItemNameText.getText().toString();
                    String specItemPrice = specItemPriceEdit.getText().toString();
                    String specItemStoreNum = specItemStoreNumEdit.getText().toString();

                    //用户可以只填一个规格里的价格和库存信息
                    if (TextUtils.isEmpty(specItemPrice) && TextUtils.isEmpty(specItemStoreNum)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(specItemPrice)) {
                        ToastUtil.showShort(activity, "请输入商品【" + specItemName + "】价格");
                        flag = false;
                        break;
                    }
                    if (!CommUtil.isMoney(specItemPrice)) {
                        ToastUtil.showShort(activity, "商品【" + specItemName + "】,价格输入不合法");
                        flag = false;
                        break;
                    }

                    //库存
                    if (TextUtils.isEmpty(specItemStoreNum)) {
                        ToastUtil.showShort(activity, "请输入商品【" + specItemName + "】库存量");
                        flag = false;
                        break;
                    }
                    try {
                        int n = Integer.parseInt(specItemStoreNum);
                        if (n <= 0) {
                            ToastUtil.showShort(activity, "商品【" + specItemName + "】,库存量不合法,必须大于0");
                            flag = false;
                            break;
                        }
                    } catch (Exception e) {
                        flag = false;
                        break;
                    }

                    if (flag == true) {
                        //组装参数
                        singleProductPo.unit_key = specItemName;
                        singleProductPo.price = specItemPrice;
                        singleProductPo.quantity = specItemStoreNum;
                        singleProductPoList.add(singleProductPo);
                    }
                }
                if (flag == false) {
                    singleProductPoList.clear();
                    return false;
                }
                // Reached when every row was blank, so nothing could be sent for any combination.
                if (singleProductPoList.size() == 0) {
                    ToastUtil.showShort(activity, "至少填写一个商品规格信息");
                    singleProductPoList.clear();
                    return false;
                }
                // Each entry carries the row label as unit_key, for example "red#S", plus price
                // and quantity. unit carries the full specList so the server receives the
                // dimensions and their values.
                paramsMap.put("singleProducts", gson.toJson(singleProductPoList));
                paramsMap.put("unit", gson.toJson(specList));
            }
        }
        //运费
        String yf = yfEdit.getText().toString();
        if (TextUtils.isEmpty(yf)) {
            ToastUtil.showShort(activity, "请输入运费");
            return false;
        }
        if (!CommUtil.isMoney(yf)) {
            ToastUtil.showShort(activity, "运费不合法");
            return false;
        }
        paramsMap.put("freight", yf);
        paramsMap.put("category_id", ptProductCategory.category_id);
        // Group ids are joined with a comma after each one, and the last comma is then removed.
        // For example, ids 3 and 7 give "3,7," and then "3,7". The non-empty check keeps
        // deleteCharAt in range.
        if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() != 0) {
            //商品分组字符串拼接
            StringBuffer groupIds = new StringBuffer();
            for (PtProductGroup obj : ptProductGroupList.entities) {
                groupIds.append(obj.product_group_id + ",");
            }
            paramsMap.put("group_ids", groupIds.deleteCharAt(groupIds.length() - 1).toString());
        } else {
            paramsMap.put("group_ids", "");
        }
        // desc stays "" unless the description activity returned text through request code 2.
        paramsMap.put("description", desc);
        return true;
    }


    /**
     * Resets the counters, then builds one upload entry per local path, each with a server name
     * from SystemUtil.createPicServerPath. btnClick calls this only after checkForm passed, so the
     * list is never empty here.
     */
    private void upload() {
        customLoading = new CustomLoading(activity);
        customLoading.showDialog();
        uploadCompleteNum = 0;
        uploadFlag = false;
        uploadList = new ArrayList<>();
        if (selectedDataList.size() > 0) {
            for (String product_url : selectedDataList) {
                UploadVoucherImageVo vo = new UploadVoucherImageVo();
                vo.picLocalPath = product_url;
                vo.picServerFileName = SystemUtil.createPicServerPath(product_url);
                uploadList.add(vo);
            }
            ImageUpLoader uploader = new ImageUpLoader();
            // Success and failure callbacks both add one to the count, and submit runs only when
            // the count reaches the list size. For example, with three images where one fails, the
            // third callback triggers submit with uploadFlag already true, and submit reports the
            // failure instead of posting.
            uploader.upLoadPictures(uploadList, MainApplication.getInstance().getUpload_url(), new ImageUpLoader.ImageUpLoaderCallback() {
                @Override
                public void imageUplaodFaied(String localName, int errorCode, String msg) {
                    uploadFlag = true;
                    uploadCompleteNum++;
                    if (uploadCompleteNum == uploadList.size()) {
                        submit();
                    }
                }

                @Override
                public void imageUpLoadSuccess(String localName, String serviceName) {
                    uploadCompleteNum++;
                    if (uploadCompleteNum == uploadList.size()) {
                        submit();
                    }
                }
            });
        }
    }

    /**
     * Runs after every upload callback in custom mode, or directly in library mode. In library
     * mode picServerFileName is the library path itself.
     */
    private void submit() {

        if (!uploadFlag) {
            // Image order follows uploadList, which follows selectedDataList.
            List<PtProductImg> productImgs = new ArrayList<PtProductImg>();
            for (UploadVoucherImageVo vo : uploadList) {
                PtProductImg ptProductImg = new PtProductImg();
                ptProductImg.img_path = vo.picServerFileName;
                productImgs.add(ptProductImg);
            }
            Gson gson = new Gson();
            paramsMap.put("productImgs", gson.toJson(productImgs));
            AppRestClient.post("productServer!releaseProduct", paramsMap, new AppResponseHandler() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showShort(activity, "商品发布成功");
                    // RESULT_OK tells the calling activity that a product was released.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }

                public void onFailure(int errorCode, String errorMsg) {
                    ToastUtil.showShort(activity, errorMsg);
                    // Only a failure clears repeatFlag. On success the activity finishes instead.
                    repeatFlag = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (customLoading != null) {
                        customLoading.closeDialog();
                    }
                }
            });
        } else {
            ToastUtil.showShort(activity, "商品图片上传失败，请重新上传");
            repeatFlag = false;
            // In library mode no loading dialog was created along this path, so the null check
            // prevents a crash.
            if (customLoading != null) {
                customLoading.closeDialog();
            }
        }
    }


    public void btnClick(View v) {
        // Taps that come too fast are ignored before any branch runs.
        if (CommUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.addImgBtn:
                //添加商品图片
                if (photoDialog == null) {
                    // The photo dialog is built once and reused. Position 0 takes a photo and any
                    // other position picks from the gallery. Both results come back through
                    // onActivityResult.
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

            case R.id.categoryText:
                // The category list is fetched only the first time; later taps reuse the cached
                // list.
                if (ptProductCategoryList != null && ptProductCategoryList.size() > 0) {
                    showCategoryDialog();
                } else {
                    loadCategoryList();
                }
                break;
            case R.id.productSpecName:
                // Tapping the spec name goes through the same cache-or-fetch path as ticking the
                // checkbox.
                loadProductSpecList(this.mall_category_id);
                break;

            case R.id.addSpecText:
                // The cap of two matches initSpecItem, which combines at most the first two specs.
                if (specList.size() == 2) {
                    ToastUtil.showShort(activity, "最多添加两个规格");
                    return;
                }
                specAddDialog = new SpecAddDialog(activity, new SpecAddDialog.SpecAddDialogListener() {
                    @Override
                    public void onSelect(String name, String val) {
                        // Each new spec starts with the one value typed in the dialog. The rows
                        // are then rebuilt, and the default single price layout is hidden because
                        // prices now come from the rows.
                        UnitPo unitPo = new UnitPo();
                        unitPo.name = name;
                        ValuePo vp = new ValuePo();
                        vp.sku_value = val;
                        ArrayList<ValuePo> valueList = new ArrayList<ValuePo>();
                        valueList.add(vp);
                        unitPo.vpos = valueList;
                        specList.add(unitPo);
                        addSpecification(unitPo);
                        initSpecItem();
                        defaultSpecificationLayout.setVisibility(View.GONE);
                    }

                    public void onCancel() {
                    }
                });
                specAddDialog.showSpecAddDialog();

                break;

            case R.id.groupText:
                Intent intent = new Intent(activity, ProductToGroupActivity.class);
                // Passes the current group selection along so the picker can show it. The result
                // returns on request code 1.
                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                    PtProductGroup ptProductGroup = new PtProductGroup();
                    ptProductGroup.selectPtProductGroupList = ptProductGroupList.entities;
                    intent.putExtra("ptProductGroup", ptProductGroup);
                }
                activity.startActivityForResult(intent, 1);
                break;
            case R.id.addDescImgBtn:
                intent = new Intent(activity, ProductDescActivity.class);
                // The current description is passed in, and the edited text returns on request
                // code 2.
                intent.putExtra("desc", desc);
                activity.startActivityForResult(intent, 2);
                break;
            case R.id.btnTopBack:
                activity.finish();
                break;
            case R.id.btnTopRightTextOption:
                // repeatFlag is set before validation, so a double tap cannot start two
                // submissions. It is cleared right here if checkForm fails.
                if (!repeatFlag) {
                    repeatFlag = true;
                    if (checkForm()) {
                        if (productSpecCheckBox.isChecked()) {
                            uploadFlag = false;
                            // Library images are already server paths, so each path is used as its
                            // own server name and the upload step is skipped.
                            uploadList = new ArrayList<>();
                            for (String product_url : selectedDataList) {
                                UploadVoucherImageVo vo = new UploadVoucherImageVo();
                                vo.picLocalPath = product_url;
                                vo.picServerFileName = product_url;
                                uploadList.add(vo);
                            }
                            submit();
                        } else {
                            upload();
                        }
                    } else {
                        repeatFlag = false;
                    }
                }
                break;

            default:
                break;
        }

    }


    /**
     * Rebuilds every thumbnail from selectedDataList. Callers clear selectedDataMap first because
     * entries are put again here per path.
     */
    private void initSelectImage() {
        if (selectedDataList != null) {
            selectedImageLayout.removeAllViews();
            for (String path : selectedDataList) {
                ImageView imageView = (ImageView) LayoutInflater.
                        from(activity).inflate(R.layout.choose_imageview, selectedImageLayout, false);
                selectedImageLayout.addView(imageView);
                // The 100 ms delay lets the new child be measured before scrolling. For example,
                // 600 px of content in a 400 px view gives off = 200, which scrolls to the right
                // end.
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int off = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
                        if (off > 0) {
                            horizontalScrollView.smoothScrollTo(off, 0);
                        }
                    }
                }, 100);

                selectedDataMap.put(path, imageView);
                // Library paths go through SystemUtil.getFullImgPath. Custom paths are local files
                // and are shown through file URIs.
                if (productSpecCheckBox.isChecked()) {
                    ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(path), imageView);
                } else {
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new
                            File(path)).toString(), imageView);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
                        // The preview gets the live list. Paths it deletes come back on request
                        // code 20.
                        intent.putStringArrayListExtra("photos", selectedDataList);
                        activity.startActivityForResult(intent, 20);
                    }
                });
            }
        }
    }

    private void addImage(String path) {
        // The limit is checked first, so at five images even a repeated path shows the limit toast
        // and is not removed.
        if (selectedDataList.size() >= 5) {
            ToastUtil.showShort(activity, "最多添加5张商品图片");
        } else {
            // Adding a path that is already selected works as a toggle and removes it.
            if (!selectedDataMap.containsKey(path)) {
                ImageView imageView = (ImageView) LayoutInflater.
                        from(activity).inflate(R.layout.choose_imageview, selectedImageLayout, false);
                selectedImageLayout.addView(imageView);

                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int off = selectedImageLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
                        if (off > 0) {
                            horizontalScrollView.smoothScrollTo(off, 0);
                        }
                    }
                }, 100);

                selectedDataMap.put(path, imageView);
                selectedDataList.add(path);
                ImageLoader.getInstance().displayImage(Uri.fromFile(new
                        File(path)).toString(), imageView);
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

    /**
     * Keeps the layout, the map and the list in step. Returns false when the path was not
     * selected.
     */
    private boolean removePath(String path) {
        boolean flag = false;
        if (selectedDataMap.containsKey(path)) {
            selectedImageLayout.removeView(selectedDataMap.get(path));
            selectedDataMap.remove(path);
            selectedDataList.remove(path);
            flag = true;
        }
        return flag;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The old selection is cleared before it is replaced with the group list from the
                // extras.
                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                    ptProductGroupList.entities.clear();
                }

                ptProductGroupList = (PtProductGroupList) data.getExtras().get("ptProductGroupList");

                StringBuffer sb = new StringBuffer();
                if (ptProductGroupList != null && ptProductGroupList.entities != null && ptProductGroupList.entities.size() > 0) {
                    for (PtProductGroup obj : ptProductGroupList.entities) {
                        // Group names are shown joined by four spaces, each name followed by them.
                        sb.append(obj.name + "    ");
                    }
                }
                // Returns early so code 1 never reaches the picture handling below.
                groupText.setText(sb.toString());
                return;
            } else if (requestCode == 2) {
                desc = data.getExtras().getString("desc");
                if ("".equals(desc)) {
                    descText.setText("");
                } else {
                    descText.setText("已描述");
                }
            }
            if (requestCode == 20) {
                // Removes every path the preview reported as deleted. Paths that are not selected
                // are ignored by removePath.
                ArrayList<String> delPhotosList = data.getExtras().getStringArrayList("delPhotosList");
                if (delPhotosList != null && delPhotosList.size() > 0) {
                    for (String path : delPhotosList) {
                        removePath(path);
                    }
                }
            } else {
                if (ChoosePicturesUtils.isHasSdcard()) {
                    // The camera writes to ChoosePicturesUtils.imagePathString, and that file is
                    // sent on to cropping. The crop result comes back as REQUEST_CROP_ICON.
                    if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) { //拍摄回来的照片
                        if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
                            File file = new File(ChoosePicturesUtils.imagePathString);
                            Uri uri = Uri.fromFile(file);
                            ChoosePicturesUtils.cropPictures(activity, uri, null);
                        }
                    } else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {//相册中来的图片
                        try {
                            // Gallery results are turned into an absolute file path before
                            // cropping. Exceptions are only printed, so a failure here adds no
                            // image.
                            Uri uri = data.getData();
                            if (uri != null) {
                                String imagePath = CommUtil.getImageAbsolutePath(activity, uri);
                                if (!TextUtils.isEmpty(imagePath)) {
                                    File file = new File(imagePath);
                                    uri = Uri.fromFile(file);
                                    ChoosePicturesUtils.cropPictures(activity, uri, null);
                                } else {//从相册中选取照片失败
                                    ToastUtil.showShort(activity, "从相册中选取照片失败");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) { // 修剪切回来的照片
                        // The cropped image is read from ChoosePicturesUtils.imagePathString and
                        // goes through the same five-image limit and toggle rule as addImage.
                        addImage(ChoosePicturesUtils.imagePathString);
                    }
                }
            }
        }

    }


    /**
     * Builds one block per custom spec and tags it with its UnitPo, so the click handlers read the
     * current object from the view. A block shows the spec name and one chip per value.
     */
    private void addSpecification(final UnitPo unitPo) {

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        final View view = layoutInflater.inflate(R.layout.spec_layout, containerLayout, false);
        view.setTag(unitPo);
        TextView nameText = (TextView) view.findViewById(R.id.nameText);
        nameText.setText(unitPo.name);
        // Tapping the name removes the whole spec. When none are left, the default single price
        // layout returns. The rows are always rebuilt.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitPo unitPo = (UnitPo) view.getTag();
                specList.remove(unitPo);
                containerLayout.removeView(view);

                if (specList.size() == 0) {
                    defaultSpecificationLayout.setVisibility(View.VISIBLE);
                }
                initSpecItem();
            }
        });

        final LinearLayout addSpecValLayout = (LinearLayout) view.findViewById(R.id.addSpecValLayout);
        final LinearLayout specLayout = (LinearLayout) view.findViewById(R.id.specLayout);
        final TextView specValueText = (TextView) layoutInflater.inflate(R.layout.spec_value, specLayout, false);
        specValueText.setText(unitPo.vpos.get(0).sku_value);
        specValueText.setTag(unitPo.vpos.get(0));
        // A spec must keep at least one value, so removal is refused when only one is left.
        specValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitPo unitPo = (UnitPo) view.getTag();
                if (unitPo.vpos.size() == 1) {
                    ToastUtil.showShort(activity, "必须含有一个属性值");
                } else {
                    unitPo.vpos.remove(unitPo.vpos.get(0));
                    specLayout.removeView(specValueText);
                    initSpecItem();
                }
            }
        });
        specLayout.addView(specValueText);

        addSpecValLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chips are counted from the layout's children, so the cap is three values per
                // spec.
                if (specLayout.getChildCount() == 3) {
                    ToastUtil.showShort(activity, "最多添加三个属性值");
                    return;
                }
                specValueAddDialog = new SpecValueAddDialog(activity, new SpecValueAddDialog.SpecValueAddDialogListener() {
                    @Override
                    public void onSelect(String val) {
                        // The new value is added to the end of the spec's list, given its own
                        // chip, and the rows are rebuilt to include its combinations.
                        UnitPo unitPo = (UnitPo) view.getTag();
                        final ValuePo vp = new ValuePo();
                        vp.sku_value = val;
                        unitPo.vpos.add(vp);
                        final TextView specValueText = (TextView) layoutInflater.inflate(R.layout.spec_value, specLayout, false);
                        specValueText.setText(val);
                        specValueText.setTag(vp);
                        specValueText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The same one-value minimum applies to chips added later. Each
                                // such chip removes its own tagged value.
                                if (unitPo.vpos.size() == 1) {
                                    ToastUtil.showShort(activity, "必须含有一个属性值");
                                } else {
                                    unitPo.vpos.remove(vp);
                                    specLayout.removeView(specValueText);
                                    initSpecItem();
                                }
                            }
                        });
                        specLayout.addView(specValueText);
                        initSpecItem();
                    }

                    public void onCancel() {

                    }
                });
                specValueAddDialog.showSpecValueAddDialog();
            }
        });
        containerLayout.addView(view);
    }


    /**
     * Rebuilds every price and stock row from specList. Removing the old views drops any prices
     * and stock already typed, so each change to a spec or value clears the inputs.
     */
    private void initSpecItem() {
        specItemLayout.removeAllViews();
        specItemLayout.requestFocus();
        if (specList != null && specList.size() > 0) {
            containerLayout.setVisibility(View.VISIBLE);
            specItemLayout.setVisibility(View.VISIBLE);

            UnitPo unitPo = specList.get(0);
            UnitPo unitPo1 = null;

            if (specList.size() == 2) {
                unitPo1 = specList.get(1);
            }

            // Rows are the product of the two value lists, with the first spec in the outer loop.
            // For example, [red, blue] × [S, M, L] gives six rows: "red#S", "red#M", "red#L",
            // "blue#S" and so on. With one spec there is one row per value.
            for (int i = 0; i < unitPo.vpos.size(); i++) {

                ValuePo valuePo = unitPo.vpos.get(i);
                if (unitPo1 != null) {

                    for (int j = 0; j < unitPo1.vpos.size(); j++) {
                        ValuePo valuePo1 = unitPo1.vpos.get(j);
                        LayoutInflater layoutInflater = LayoutInflater.from(activity);
                        View view = layoutInflater.inflate(R.layout.spec_item, specItemLayout, false);
                        TextView specItemNameText = (TextView) view.findViewById(R.id.specItemNameText);
                        specItemNameText.setText(valuePo.sku_value + "#" + valuePo1.sku_value);
                        specItemLayout.addView(view);
                    }

                } else {
                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    View view = layoutInflater.inflate(R.layout.spec_item, specItemLayout, false);
                    TextView specItemNameText = (TextView) view.findViewById(R.id.specItemNameText);
                    specItemNameText.setText(valuePo.sku_value);
                    specItemLayout.addView(view);
                }

            }

        } else {
            containerLayout.setVisibility(View.GONE);
            specItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty result is cached and then shown. An empty result does nothing, and a failure
     * shows the server's message.
     */
    private void loadCategoryList() {
        Map<String, Object> categoryParamsMap = new HashMap<String, Object>();
        AppRestClient.post("merchantUserServer!findCategory", categoryParamsMap, new
                AppResponseHandler<PtProductCategoryList>(activity, PtProductCategoryList.class) {
                    @Override
                    public void onSuccess(PtProductCategoryList result) {
                        if (result != null && result.entities != null && result.entities.size() > 0) {
                            ptProductCategoryList = result.entities;

                            showCategoryDialog();
                        }
                    }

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
     * Picking a category unchecks the checkbox. If it was checked, onCheckedChanged goes back to
     * custom mode, and the library spec must be chosen again for the new category.
     */
    private void showCategoryDialog() {
        categoryDialog = new ListDialog<String>(activity, "类目选择", Gravity.LEFT, new ListDialog.ListDialogListener() {
            @Override
            public void onSelect(Object obj) {
                if (ptProductCategory != null) {
                    mall_category_id = ptProductCategory.category_id;
                }
                ptProductCategory = (PtProductCategory) obj;
                // The cached library list belongs to the outgoing category, so another one drops it.
                if (!ptProductCategory.category_id.equals(mall_category_id)) {
                    productSpecList = null;
                }
                categoryText.setText(obj.toString());
                productSpecCheckBox.setChecked(false);
            }

            public void onCancel() {
            }
        });
        categoryDialog.showListDialog(ptProductCategoryList);
    }


    /**
     * Without a category, the checkbox is unchecked and custom mode is restored. A cached list is
     * reused only when it is non-empty and its category matches the current one. Otherwise the
     * list is fetched for the current category id.
     */
    private void loadProductSpecList(final String mall_category_id) {
        if (ptProductCategory == null) {
            ToastUtil.showShort(activity, "请选择类目");
            productSpecCheckBox.setChecked(false);
            showUnStandardView();
            return;
        }
        if (!"".equals(mall_category_id) && mall_category_id.equals(ptProductCategory.category_id) && productSpecList != null && productSpecList.size() > 0) {
            showStandardView();
            showProductSpecDialog();
        } else {
            Map<String, Object> categoryParamsMap = new HashMap<String, Object>();
            categoryParamsMap.put("mall_category_id", ptProductCategory.category_id);
            AppRestClient.post("productServer!findProductSpec", categoryParamsMap, new
                    AppResponseHandler<ProductSpecList>(activity, ProductSpecList.class) {
                        @Override
                        public void onSuccess(ProductSpecList result) {
                            // Switches to library mode only once a non-empty list has arrived. An
                            // empty list or a failure unchecks the box, which brings custom mode
                            // back through the listener.
                            if (result != null && result.entities != null && result.entities.size() > 0) {
                                productSpecList = result.entities;
                                showStandardView();
                                showProductSpecDialog();
                            } else {
                                ToastUtil.showShort(activity, "该类目下未配置产品库信息");
                                productSpecCheckBox.setChecked(false);
                            }
                        }

                        public void onFailure(int errorCode, String errorMsg) {
                            ToastUtil.showShort(activity, errorMsg);
                            productSpecCheckBox.setChecked(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * Choosing a library spec replaces all selected images with its comma-separated title_img. For
     * example, "a.jpg,b.jpg" gives two entries. The thumbnails are rebuilt through the
     * library-path branch because the checkbox is checked.
     */
    private void showProductSpecDialog() {
        productSpecDialog = new ListDialog<String>(activity, "商品选择", Gravity.LEFT, new ListDialog.ListDialogListener() {
            @Override
            public void onSelect(Object obj) {
                productSpec = (ProductSpec) obj;
                productSpecName.setText(obj.toString());
                selectedDataList.clear();
                selectedDataMap.clear();
                if (productSpec.title_img != null && !"".equals(productSpec.title_img)) {
                    String[] titleImgs = productSpec.title_img.split(",");
                    for (String titleImg : titleImgs) {
                        selectedDataList.add(titleImg);
                    }
                }
                initSelectImage();
            }

            public void onCancel() {
            }
        });
        productSpecDialog.showListDialog(productSpecList);
    }

    /**
     * Clears the images, hides both the image adding and the spec adding, and shows the single
     * price layout. specList and its blocks are kept, so switching back can show them again.
     */
    private void showStandardView() {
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

    /**
     * Also clears the selected images, so switching modes always empties the image list. The spec
     * areas are shown only when custom specs already exist.
     */
    private void showUnStandardView() {
        selectedDataList.clear();
        selectedDataMap.clear();
        initSelectImage();
        productSpecLayout.setVisibility(View.GONE);
        imgsLayout.setVisibility(View.VISIBLE);
        addImgBtn.setVisibility(View.VISIBLE);
        addSpecText.setVisibility(View.VISIBLE);
        if (specList != null && specList.size() != 0) {
            defaultSpecificationLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.VISIBLE);
            specItemLayout.setVisibility(View.VISIBLE);
        } else {
            defaultSpecificationLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);
            specItemLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking clears the shown library spec name and loads or reuses the library list.
        // Unticking goes straight back to custom mode.
        if (isChecked) {
            productSpecName.setText("");
            loadProductSpecList(this.mall_category_id);
        } else {
            showUnStandardView();
        }
    }
}
