/*
 * Lets the user edit a list of description entries, each a text field with an optional picture,
 * received as a JSON array in the "desc" extra and returned the same way with RESULT_OK. Rows are
 * inflated into continerLayout, and each row's picture ImageView keeps its picture path in its
 * view tag, which is the only place submit later reads it from. Choosing a picture goes from a row
 * click to PhotoDialog, then to onActivityResult, then to an ImageRunnable on a new thread, and
 * finally to handler, with the target view held in currentImageView. On submit, rows whose picture
 * is not yet a server path are uploaded first; once every upload callback has arrived, submit
 * either reports failure or finishes with the combined list.
 */
package com.telveno.pdmm.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.dialog.PhotoDialog.PhotoDialogListener;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ImageRunnable;
import com.telveno.pdmm.util.ImageUpLoader;
import com.telveno.pdmm.util.ImageUpLoader.ImageUpLoaderCallback;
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

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductDescActivity extends BaseActivity implements OnClickListener{

	@ViewInject(id=R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id=R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id=R.id.btnTopRightImageOption)
	ImageButton btnTopRightImageOption;

	@ViewInject(id=R.id.continerLayout)
	LinearLayout continerLayout;

	@ViewInject(id=R.id.submitBtn)
	Button submitBtn;

	private LayoutInflater inflater;

	private HashMap<String,ImageView> selectedDataMap = new HashMap<String,ImageView>();
	
	/**
	 * Set when a submit starts so repeated taps do nothing; it is cleared again only when submit
	 * reports an upload failure.
	 */
	private boolean repeatFlag  = false;
	private CustomLoading customLoading;
	private Gson gson;
	/**
	 * Counts upload callbacks, successes and failures alike; submit runs when it reaches
	 * uploadList.size().
	 */
	private int uploadCompleteNum = 0;
	/**
	 * Becomes true if any picture in the current batch fails, which makes submit show an error
	 * instead of returning data.
	 */
	private boolean uploadFlag = false;
	
	/**
	 * Rows whose picture is a local file and must be uploaded before returning.
	 */
	private List<UploadVoucherImageVo> uploadList;
	/**
	 * Rows whose picture is already a server path, or that have text only; submit appends
	 * uploadList to it to form the result.
	 */
	private List<UploadVoucherImageVo> unUploadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_desc);
		// The starting Intent must carry extras; a missing or empty "desc" makes Gson return null,
		// which initDescItem treats as no entries.
		String desc = this.getIntent().getExtras().getString("desc");
		tvTopTitle.setText("商品描述");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopRightImageOption.setBackgroundResource(R.drawable.new_btn_normal);
		btnTopRightImageOption.setVisibility(View.VISIBLE);
		btnTopBack.setOnClickListener(this);
		btnTopRightImageOption.setOnClickListener(this);

		submitBtn.setOnClickListener(this);
		gson = new Gson();
		ArrayList<UploadVoucherImageVo> uploadVoucherImageVoList = (ArrayList<UploadVoucherImageVo>) gson.fromJson(desc,new TypeToken<List<UploadVoucherImageVo>>() {}.getType());
		this.initDescItem(uploadVoucherImageVoList);
	}

	/**
	 * Builds one row per entry, or a single blank row when the list is null or empty; it also sets
	 * inflater, which the top-right add button depends on.
	 */
	private void initDescItem(ArrayList<UploadVoucherImageVo> uploadVoucherImageVoList){
		inflater = LayoutInflater.from(activity);
		if(uploadVoucherImageVoList != null && uploadVoucherImageVoList.size() != 0){
			for(int i = 0 ; i < uploadVoucherImageVoList.size() ; i ++){
				UploadVoucherImageVo obj = uploadVoucherImageVoList.get(i);
				final View view = inflater.inflate(R.layout.product_desc_item, null);
				this.continerLayout.addView(view);
				final ImageView deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
				final EditText descEdit = (EditText) view.findViewById(R.id.descEdit);
				final ImageView descImg = (ImageView) view.findViewById(R.id.descImg);
				final ImageView deleteDescImg = (ImageView) view.findViewById(R.id.deleteDescImg);
				
				descEdit.setText(obj.picDesc);
				// Only rows after the first get a visible row-delete button, so the first row
				// cannot be removed.
				if(i != 0){
					deleteImg.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(obj.picServerFileName)){
						descImg.setTag(obj.picServerFileName);
						deleteDescImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(obj.picServerFileName), descImg);
					}else{
						// Tags an empty string here, while a first row without a picture keeps a
						// null tag; submit treats both as no picture.
						descImg.setTag("");
						deleteDescImg.setVisibility(View.GONE);
					}
				}else{
					deleteImg.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(obj.picServerFileName)){
						descImg.setTag(obj.picServerFileName);
						deleteDescImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(obj.picServerFileName), descImg);
					}else{
						deleteDescImg.setVisibility(View.GONE);
					}
				}
				
				descImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembered because the picked picture arrives later through
						// onActivityResult and handler, which write into this view.
						currentImageView = (ImageView) v;
						PhotoDialog pd = new PhotoDialog(activity, new PhotoDialogListener() {
							@Override
							public void onSelect(int position) {
								// Option 0 calls photographic and any other option calls
								// pickPhonoImage; their results come back to onActivityResult.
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
						pd.showPhotoDialog();
					}
				});
				deleteImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the row is enough to drop it from the result, since submit
						// walks the layout's current children.
						continerLayout.removeView(view);
					}
				});
				deleteDescImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						descImg.setImageResource(R.drawable.shangpin_picbg);
						// An empty tag makes submit treat this row as having no picture.
						descImg.setTag("");
						deleteDescImg.setVisibility(View.GONE);
					}
				});
			}
		} else{
			final View view = inflater.inflate(R.layout.product_desc_item, null);
			this.continerLayout.addView(view);
			final ImageView deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
			final ImageView deleteDescImg = (ImageView) view.findViewById(R.id.deleteDescImg);
			final ImageView descImg = (ImageView) view.findViewById(R.id.descImg);
			deleteImg.setVisibility(View.GONE);
			
			descImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentImageView = (ImageView) v;
					PhotoDialog pd = new PhotoDialog(activity, new PhotoDialogListener() {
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
					pd.showPhotoDialog();
				}
			});
			deleteDescImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					descImg.setImageResource(R.drawable.shangpin_picbg);
					descImg.setTag("");
					deleteDescImg.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			if(!repeatFlag){
				repeatFlag = true;
				uploadFlag = false;
				unUploadList = new ArrayList<UploadVoucherImageVo>();
				uploadList = new ArrayList<UploadVoucherImageVo>();
				// Rows are read in on-screen order; a row with empty text and no picture tag is
				// skipped entirely.
				int childCount =  continerLayout.getChildCount();
				for(int i = 0 ; i < childCount ; i ++ ){
					View itemView = continerLayout.getChildAt(i);
					EditText descEdit = (EditText) itemView.findViewById(R.id.descEdit);
					ImageView descImg = (ImageView) itemView.findViewById(R.id.descImg);
					String picDesc = descEdit.getText().toString();
					String descImgPath = "";
					if(descImg.getTag() == null){
						descImgPath = "";
					}else{
						descImgPath = descImg.getTag().toString();
					}
					if(!TextUtils.isEmpty(picDesc) || !TextUtils.isEmpty(descImgPath)){
						if(!TextUtils.isEmpty(descImgPath)){
							// Example: tag "/x/a.jpg" that is not a server path goes to uploadList
							// with a server name from createPicServerPath, while a server-path tag
							// is kept as is in unUploadList.
							if(!SystemUtil.isServerPath(descImgPath)){
								UploadVoucherImageVo vo = new UploadVoucherImageVo();
								vo.picLocalPath = descImgPath;
								vo.picServerFileName = SystemUtil.createPicServerPath(descImgPath);
								vo.picDesc = picDesc;
								uploadList.add(vo);
							}else{
								UploadVoucherImageVo vo = new UploadVoucherImageVo();
								vo.picLocalPath = descImgPath;
								vo.picServerFileName = descImgPath;
								vo.picDesc = picDesc;
								unUploadList.add(vo);
							}
						}else{
							UploadVoucherImageVo vo = new UploadVoucherImageVo();
							vo.picLocalPath = descImgPath;
							vo.picServerFileName = descImgPath;
							vo.picDesc = picDesc;
							unUploadList.add(vo);
						}
					}
				}
				// With nothing to upload, submit succeeds at once because uploadFlag was reset
				// above.
				if(uploadList.size() > 0){
					this.upload();
				}else{
					this.submit();
				}
			}
			break;
		case R.id.btnTopBack:
			this.activity.finish();
			break;
		case R.id.btnTopRightImageOption:
			// Adds a blank row using the inflater set in initDescItem; the row-delete button keeps
			// whatever visibility the layout gives it.
			final View view = inflater.inflate(R.layout.product_desc_item, null);
			this.continerLayout.addView(view);
			final ImageView descImg = (ImageView) view.findViewById(R.id.descImg);
			final ImageView deleteDescImg = (ImageView) view.findViewById(R.id.deleteDescImg);
			final ImageView deleteImg = (ImageView) view.findViewById(R.id.deleteImg);
			// This listener does nothing; handler installs a working one on this icon once a
			// picture is shown.
			deleteDescImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			descImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentImageView = (ImageView) v;
					PhotoDialog pd = new PhotoDialog(activity, new PhotoDialogListener() {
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
					pd.showPhotoDialog();
				}
			});
			deleteImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					continerLayout.removeView(view);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog and resets the counter and failure flag before starting the batch
	 * upload of uploadList.
	 */
	private void upload(){
		customLoading = new CustomLoading(activity);
		customLoading.showDialog();
		this.uploadCompleteNum = 0;
		this.uploadFlag  = false;

		ImageUpLoader ul = new ImageUpLoader();
		ul.upLoadPictures(this.uploadList, MainApplication.getInstance().getUpload_url(),new ImageUpLoaderCallback() {
			@Override
			public void imageUplaodFaied(String localName, int errorCode, String errorMsg) {
				uploadFlag = true;
				// Failures count too, so submit still runs once per batch; for example, with three
				// pictures and one failure, the third callback makes the count 3 and submit sees
				// uploadFlag true.
				ProductDescActivity.this.uploadCompleteNum = ProductDescActivity.this.uploadCompleteNum + 1;
				if(ProductDescActivity.this.uploadCompleteNum == ProductDescActivity.this.uploadList.size()){
					ProductDescActivity.this.submit();
				}
			}

			@Override
			public void imageUpLoadSuccess(String localName, String serviceName) {
				ProductDescActivity.this.uploadCompleteNum = ProductDescActivity.this.uploadCompleteNum + 1;
				if(ProductDescActivity.this.uploadCompleteNum == ProductDescActivity.this.uploadList.size()){
					ProductDescActivity.this.submit();
				}
			}

		});
	}
	
	/**
	 * On failure it only re-enables submitting and closes the dialog, so the user stays on the
	 * screen and can retry.
	 */
	private void submit(){//提交
		if(this.uploadFlag){
			ToastUtil.showShort(this.activity, "商品描述图片上传失败，请重新上传");
			repeatFlag = false;
			if(customLoading != null){
				customLoading.closeDialog();
			}
		}else{
			// Uploaded entries are appended after the rest, so the returned order can differ from
			// the screen: rows A (local picture) and B (text only) return as B, A.
			this.unUploadList.addAll(this.uploadList);
			Intent data = new Intent();
			if(this.unUploadList.size() > 0){
				Gson gson = new Gson();
				data.putExtra("desc", gson.toJson(this.unUploadList));
			}else{
				// An empty result is sent as an empty string rather than an empty JSON array.
				data.putExtra("desc", "");
			}
			if(customLoading != null){
				customLoading.closeDialog();
			}
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity;
	 * ImageRunnable threads post to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj carries the processed image file path.
			case 0x01:// 图片处理完成后显示
				ImageLoader.getInstance().displayImage(Uri.fromFile(new File(msg.obj.toString())).toString(), currentImageView);
				// Assumes the picture view sits in a FrameLayout with the picture at child 0 and
				// its delete icon at child 1.
				final FrameLayout frameLayout = (FrameLayout) currentImageView.getParent();
				// The local path stored here is what submit later checks with
				// SystemUtil.isServerPath to decide whether to upload.
				currentImageView.setTag(msg.obj.toString());
				final ImageView deleteDescImg = (ImageView) frameLayout.getChildAt(1);
				deleteDescImg.setVisibility(View.VISIBLE);
				deleteDescImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView descImg = (ImageView) frameLayout.getChildAt(0);
						descImg.setImageResource(R.drawable.shangpin_picbg);
						descImg.setTag("");
						deleteDescImg.setVisibility(View.GONE);
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Set by each row's picture click listener and read by handler; it stays null until a picture
	 * view has been tapped.
	 */
	private ImageView currentImageView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only for RESULT_OK and only when ChoosePicturesUtils reports an SD
		// card.
		if (resultCode == Activity.RESULT_OK) {
			if (ChoosePicturesUtils.isHasSdcard()) {
				if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) {// 拍照返回
					// The camera path comes from the static ChoosePicturesUtils.imagePathString,
					// not from the result Intent.
					if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
						Thread t = new Thread(new ImageRunnable(ChoosePicturesUtils.imagePathString, ImageRunnable.UN_DELETE_FLAG, this.handler));
						t.start();
					}
				} else if (requestCode == ChoosePicturesUtils.PHOTOZOOM) {// 从相册返回
					// Any exception while resolving the gallery URI is printed and otherwise
					// ignored, leaving the row unchanged.
					try {
						Uri uri = data.getData();
						if (uri != null) {
							String fileName = CommUtil.getImageAbsolutePath(this.activity, uri);
							if (!TextUtils.isEmpty(fileName)) {
								Thread runnable = new Thread(new ImageRunnable(fileName, ImageRunnable.UN_DELETE_FLAG, this.handler));
								runnable.start();
							} else {
								ToastUtil.showShort(this.activity, "从相册中选取照片失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}
		}
	}
}
