/*
 * Starts the Android camera, gallery and crop activities used to get an image, and writes image
 * bytes into a folder on external storage. chooseGetIMGMethod shows a two-item dialog that leads
 * to photographic or pickPhonoImage. Each result comes back to the calling activity's
 * onActivityResult under one of the request codes declared here. photographic and the two
 * URI-based crop methods create a timestamped file name in the O2O/Pictures folder and leave its
 * path in the static imagePathString, so the caller reads that field after the result arrives, and
 * each later call overwrites it. saveBytes3 writes a byte stream to a new file in the same folder
 * and returns its path.
 */
package com.telveno.pdmm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class ChoosePicturesUtils {
	 private static final String TAG = "ChoosePicturesUtils";
	 /**
	  * Resolved once, when the class is initialised; every output file created below is placed
	  * under this root joined with SAVE_PATH_CROP_SDCARD.
	  */
	 public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();	 
	 public static final String SAVE_PATH_IN_SDCARD = "/DCIM/Camera";
	 public static final String SAVE_PATH_CROP_SDCARD ="O2O/Pictures";

	 private static Uri imageFilePath;
	 /**
	  * These codes are passed to startActivityForResult, and the caller matches them in
	  * onActivityResult to tell a camera, crop or gallery result apart.
	  */
	 public static final int REQUEST_CODE_TAKE_PICTURE = 900;  //相机拍照  
	 public static final int REQUEST_CROP_ICON = 901;  //裁剪照片  
	 public static final int PHOTOZOOM = 903; //从相册选择
	 /**
	  * Full path of the most recent output file chosen by photographic or by a URI-based crop
	  * call; it is empty until one of them runs, and each call overwrites it.
	  */
	 public static String imagePathString = "";
	 /**
	  * File name part of that same most recent path; saveBytes3 declares a local variable with
	  * this name and leaves the field unchanged.
	  */
	 public static String IMAGE_CAPTURE_NAME = "";
	 
	 /**
	  * Shows a titled dialog with two items; the context must be an Activity, because the click
	  * handler casts it before starting the chosen intent.
	  */
	 public static void chooseGetIMGMethod(final Context context){
		   final CharSequence show_pic_from_imgs[] =  new CharSequence[] { "从相册选择", "拍照"};
			AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        builder.setTitle("选择图片");  
	        builder.setItems(show_pic_from_imgs, new DialogInterface.OnClickListener() {  
	  
	            @Override  
	            public void onClick(DialogInterface dialog, int item) {  
	            	
	            	// The cast throws ClassCastException if the dialog was built from a context
	            	// that is not an Activity, such as the application context.
	            	Activity activity = (Activity)context;

	                // Index 1 is the second item, taking a photo; index 0 and any other index lead
	                // to the gallery.
	                if(item == 1){  
	                	photographic(activity);
	                }else{  
	                	pickPhonoImage(activity);
	                }  
	            }  
	        });  
	        
	        AlertDialog alert = builder.create();  
	        alert.show(); 
	 }
	 
	 /**
	  * Returns true only when the external storage state equals MEDIA_MOUNTED; a read-only mount
	  * or a removed card gives false.
	  */
	 public static boolean isHasSdcard() {
	        String state = Environment.getExternalStorageState();
	        if (state.equals(Environment.MEDIA_MOUNTED)) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	    /**
	     * Builds a name from the current time down to the second, followed by a random four-digit
	     * number: nextInt(8999) gives 0 to 8998 and adding 1000 gives 1000 to 9998, so fourteen
	     * time digits are followed by, for example, 4721.
	     */
	    public static String getImageName(){
	    	Random r = new Random();
	    	int y = r.nextInt(8999)+1000;
			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		     Date date = new Date();//获取当前时间
		     String rundate = dateFormat.format(date);
		     return rundate+y;
	    }
	    
	    /**
	     * Starts the camera and asks it to write the full picture to a new file in the crop
	     * folder; when storage is not mounted it only shows a toast and starts nothing.
	     */
	    public static void photographic(Activity activity){  
	        // Take a picture with the camera into the crop folder  
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        if(isHasSdcard()){
		        File cropdir = null;    
		        cropdir = new File(SDCARD_ROOT_PATH,SAVE_PATH_CROP_SDCARD);  
		        // Creates the folder and any missing parent folders the first time it is needed.
		        if(!cropdir.exists()){    
		             cropdir.mkdirs();//生成文件夹    
		        }  
		                   
		        // The name and path are stored in the static fields before the camera starts, so
		        // the caller can open the photo at imagePathString once REQUEST_CODE_TAKE_PICTURE
		        // comes back.
		        IMAGE_CAPTURE_NAME = getImageName()+".jpg"; 
		        File f = new File(cropdir,IMAGE_CAPTURE_NAME);	        
		        imagePathString = f.getPath();
		        Uri u = Uri.fromFile(f); 		  
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);  	        
		        intent.putExtra("return-data", true);  
		        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE); 
	        }
	        else
	        	Toast.makeText(activity, "您的SD卡现在不可用", Toast.LENGTH_SHORT).show();
	    }  
	   //从相册取图片

	    public static void pickPhonoImage(Activity activity){  
	         // Asks for any image type from the external media store; the URI of the chosen item
	         // comes back under PHOTOZOOM.
	         Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	         intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
	         
	         activity.startActivityForResult(intent,PHOTOZOOM);
	    }  
	 //调用系统的裁剪功能  

	  
	    public static void cropPictures(Activity activity){   
	     
	      // Opens a content picker rather than the crop action, adding crop extras that ask for a
	      // 1:1 result of 96x96; it sets no output file, so imagePathString keeps its previous
	      // value.
	      Intent intent = new Intent("android.intent.action.GET_CONTENT");
	     
	      intent.setType("image/*");   
	     
	     // crop为true 是设置在开启的intent中设置显示的view可以剪切   
	     
	      intent.putExtra("crop", "true");   
	     
	      // aspectX aspectY 是宽高的比例   
	     
	      intent.putExtra("aspectX", 1);   
	     
	      intent.putExtra("aspectY", 1);   
	     
	      // outputX outputY 是裁剪图片宽高   
	     
	      intent.putExtra("outputX", 96);   
	     
	      intent.putExtra("outputY", 96);   
	     
	      intent.putExtra("noFaceDetection", true);// no face detection  
	     
	      // return-data true asks for the cropped bitmap to come back inside the result intent
	      // rather than in a file.
	      intent.putExtra("return-data", true); 
	     
	      activity.startActivityForResult(intent,REQUEST_CROP_ICON);   
	     
	    } 
	    //调用系统的裁剪功能  
	    public static void cropPictures(Activity activity,Uri imageUri,File mFile){   
		     
		      // Starts the system crop action on imageUri and asks for a square 500x500 JPEG
		      // written to a new file in the crop folder instead of returned inline.
		      Intent intent = new Intent("com.android.camera.action.CROP"); 
		      
		     
		      intent.setDataAndType(imageUri, "image/*");	
		      
		      File cropdir = null;    
		      cropdir = new File(SDCARD_ROOT_PATH,SAVE_PATH_CROP_SDCARD);  
		      if(!cropdir.exists()){    
		           cropdir.mkdirs();//生成文件夹    
		      }  
		      
		      // keep the source extension, fall back to .jpg when the path has none
		      String imagePath = imageUri.getLastPathSegment();
		      // For a last segment such as photo.png the dot is at index 5 and the suffix is .png;
		      // a segment such as 12345 has no dot and gets .jpg, and a null segment also gets
		      // .jpg.
		      int dotIndex = imagePath == null ? -1 : imagePath.lastIndexOf(".");
		      IMAGE_CAPTURE_NAME = getImageName()+"_crop"+(dotIndex >= 0 ? imagePath.substring(dotIndex) : ".jpg");	
		      
		      File f = new File(cropdir,IMAGE_CAPTURE_NAME);	        
		      
		      // The path is stored before the crop starts, so the caller can read the cropped
		      // image at imagePathString when REQUEST_CROP_ICON returns.
		      imagePathString = f.getPath();
		     
		      // outputX outputY 是裁剪图片宽高
		      intent.putExtra("scale", true);  
		      intent.putExtra("crop", "true");   
		     
		      intent.putExtra("aspectX", 1);   
		     
		      intent.putExtra("aspectY", 1);	
		      
		      // 500 by 500 matches the 1:1 aspect set just above.
		      intent.putExtra("outputX", 500);   
		     
		      intent.putExtra("outputY", 500);
				/*下面的  crop 和return-data  是相互依赖的，当你 return-data 为 true 时候，crop 是不起作用的    
				这里为 false	*/
		      intent.putExtra("scale", true);//黑边  
		      intent.putExtra("scaleUpIfNeeded", true);//黑边   
		     
		      intent.putExtra("noFaceDetection", false);
		      
		      intent.putExtra("outputFormat", "JPEG");//输出图片的格式  
			
		      // return-data false, together with the output URI set below, asks the crop app to
		      // write to the file rather than put a bitmap into the result.
		      intent.putExtra("return-data", false);
		      
		      Uri cropuri = Uri.fromFile(f); 
		      
		      intent.putExtra("output", cropuri);	// save to the Uri   
		     
		      activity.startActivityForResult(intent,REQUEST_CROP_ICON);   
		     
		    } 
	    
	 //调用系统的裁剪功能  
		    public static void cropPictures2b1(Activity activity,Uri imageUri,File mFile){   
			     
			      // Follows the same steps as the square crop above, but for a 2:1 frame of
			      // 800x400; it shares REQUEST_CROP_ICON and the static path fields, so the caller
			      // cannot tell the two results apart by request code.
			      Intent intent = new Intent("com.android.camera.action.CROP"); 
			      
			      
			      intent.setDataAndType(imageUri, "image/*");	
			      
			      File cropdir = null;    
			      cropdir = new File(SDCARD_ROOT_PATH,SAVE_PATH_CROP_SDCARD);  
			      if(!cropdir.exists()){    
			           cropdir.mkdirs();//生成文件夹    
			      }  
			      
			      // keep the source extension, fall back to .jpg when the path has none
			      String imagePath = imageUri.getLastPathSegment();
			      int dotIndex = imagePath == null ? -1 : imagePath.lastIndexOf(".");
			      IMAGE_CAPTURE_NAME = getImageName()+"_crop"+(dotIndex >= 0 ? imagePath.substring(dotIndex) : ".jpg");	
			      
			      File f = new File(cropdir,IMAGE_CAPTURE_NAME);	        
			      
			      imagePathString = f.getPath();
			     
			      // outputX outputY 是裁剪图片宽高
			      intent.putExtra("scale", true);  
			      intent.putExtra("crop", "true");   
			     
			      // The 2:1 aspect matches outputX 800 over outputY 400.
			      intent.putExtra("aspectX", 2);   
			     
			      intent.putExtra("aspectY", 1);	
			      
			      intent.putExtra("outputX", 800);   
			     
			      intent.putExtra("outputY", 400);
					/*下面的  crop 和return-data  是相互依赖的，当你 return-data 为 true 时候，crop 是不起作用的    
					这里为 false	*/
			      intent.putExtra("scale", true);//黑边  
			      intent.putExtra("scaleUpIfNeeded", true);//黑边   
			     
			      intent.putExtra("noFaceDetection", false);
			      
			      intent.putExtra("outputFormat", "JPEG");//输出图片的格式  
				
			      intent.putExtra("return-data", false);
			      
			      Uri cropuri = Uri.fromFile(f); 
			      
			      intent.putExtra("output", cropuri);	// save to the Uri   
			     
			      activity.startActivityForResult(intent,REQUEST_CROP_ICON);   
			     
			    } 
		    
		  //保存图片  
		 
		    public static String saveBytes3(ByteArrayOutputStream baos,String picSuffix) {  
		    	// Writes the whole buffer to a new file named from the timestamp, _crop and the
		    	// given suffix, and returns its path, or an empty string if opening or writing the
		    	// file fails.
		    	File cropdir = null;    
			    cropdir = new File(SDCARD_ROOT_PATH,SAVE_PATH_CROP_SDCARD);  
			    if(!cropdir.exists()){    
			         cropdir.mkdirs();//生成文件夹    
			    }  
			                 
			    // picSuffix is joined after a dot, so it is given without one: png gives a name
			    // ending in _crop.png, while .png would give _crop..png.
			    String IMAGE_CAPTURE_NAME = getImageName()+"_crop"+"."+picSuffix; 
			    File file = new File(cropdir,IMAGE_CAPTURE_NAME);	        
			    String image_path = file.getPath();
		    	
		        FileOutputStream b = null;
				try {
					b = new FileOutputStream(file);
					b.write(baos.toByteArray());
					b.flush();
				} catch (Exception e) {
					e.printStackTrace();
					// An empty string, not null, signals failure; a file that was created but only
					// partly written can stay on disk.
					image_path = "";
				}finally{
					try {
						// The caller's stream is closed here as well; for a ByteArrayOutputStream
						// that close has no effect.
						if(baos != null){
							baos.close();
						}
						// b stays null if the FileOutputStream constructor threw, so it is checked
						// before it is closed.
						if(b != null){
							b.close();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
		        return image_path;  
		    } 
}
