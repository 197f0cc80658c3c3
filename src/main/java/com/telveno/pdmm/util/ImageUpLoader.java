/*
 * Uploads local image files to a server as multipart HTTP POSTs on a background thread and reports
 * each outcome through a callback. upLoadPictures creates a Handler on the calling thread, gives
 * the list to a LoadPicThread and starts it. The worker calls upLoadPicture once per item in list
 * order and posts each ResultHolder to that Handler, which turns it into a success or failure
 * callback. All uploads share the one HttpClient made in the constructor, and upLoadPicture is
 * synchronized on the uploader, so calls through the same instance run one at a time.
 */
package com.telveno.pdmm.util;

import android.os.Handler;
import android.os.Message;

import com.telveno.pdmm.model.UploadVoucherImageVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ImageUpLoader {
	
	private final static String  Encoding = "UTF-8";
	
	/**
	 * Negative codes are failures and 0 is success. The Handler only checks for Upload_Ok, so any
	 * other value reaches the failure callback.
	 */
	public final static int  Upload_Error_MsgParse           = -9000; //消息解析失败   
	public final static int  Upload_Error_File_NotExsist     = -9001; //文件不存在 
	public final static int  Upload_Error_File_NotRight      = -9002; //不是文件或者格式不正确
	public final static int  Upload_Error_File_TooBig        = -9003; //文件过大
    public final static int  Upload_Error_File_CreateFailed  = -9004; //创建文件夹失败
    public final static int  Upload_Error_system             = -9005; //系统错误
    
	public final static int  Upload_Ok                       = 0;    //上传成功
	public final static int  Upload_Error_Http_request         = -888;    //http请求错误
    
    public final static String RootFolder = "/images/product/";
    
    
    /**
     * Maps a result code to its display text. Unlisted codes give the same text as
     * Upload_Error_system, so -1 yields the same message as -9005.
     */
    public static String getResultMsg(int resultCode){
    	String resultMsg = "";
    	 switch (resultCode) {
	        case ImageUpLoader.Upload_Ok:
	        	   resultMsg = "上传成功";
	               break;
	        case ImageUpLoader.Upload_Error_MsgParse:
	               resultMsg = "数据解析失败";
	               break;
	        case ImageUpLoader.Upload_Error_File_CreateFailed:
	               resultMsg = "文件夹创建失败";
	               break;
	        case ImageUpLoader.Upload_Error_File_NotExsist:
	        	   resultMsg  = "本地文件不存在";
	               break;
	        case ImageUpLoader.Upload_Error_File_TooBig:
	               resultMsg  = "文件超过大小限制";
	               break;
	        case ImageUpLoader.Upload_Error_File_NotRight:
	        	   resultMsg  = "文件格式不正确";
	               break;
	        case ImageUpLoader.Upload_Error_Http_request:
	               resultMsg  = "http请求错误";
	               break;
	        case ImageUpLoader.Upload_Error_system:
	        	   resultMsg  = "系统错误";
	               break;
	        default:
	        	   resultMsg  = "系统错误";
	               break;
    	 }
    	 return resultMsg;
    }
    
    
    
    /**
     * Both methods run on the thread that called upLoadPictures, because results arrive through a
     * Handler created there. Each item in the batch triggers exactly one of them.
     */
    public interface ImageUpLoaderCallback{
    	public void imageUpLoadSuccess(String localPath,String serverFile);   //上传成功的回调
    	public void imageUplaodFaied(String localPath, int errorCode,String errorMsg);  //失败的回调
    }
    
	
	/**
	 * Created once and reused by every upload from this instance; access to it is serialized by
	 * the synchronized upLoadPicture.
	 */
	private HttpClient client;
	
	public ImageUpLoader(){
		HttpParams params=new BasicHttpParams();
        // The connect and socket-read timeouts are both 10000 ms, so a stalled request ends in an
        // exception and is reported as Upload_Error_Http_request.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//设置基本参数
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		
		client=new DefaultHttpClient(params);
	}
	
	/**
	 * Holds one batch to upload. The list is filled before the thread starts and is only read by
	 * run afterwards.
	 */
	class LoadPicThread implements Runnable{
	
		private String upLoadUrl;
		private List<UploadVoucherImageVo> list_upload;
		private Handler handler;
		
		public LoadPicThread(Handler handler,String upLoadUrl) {
			super();
			this.handler      = handler;
			this.upLoadUrl    = upLoadUrl;
			list_upload       = new ArrayList<UploadVoucherImageVo>();
		}
		
		void addUploadPicture(UploadVoucherImageVo voucher){
			list_upload.add(voucher);
		}
		
		void addUpLoadPictureList(List<UploadVoucherImageVo> fileList){
			for(int i=0;i<fileList.size();i++){
				list_upload.add(fileList.get(i));
			}
		}
		
		
		@Override
		public void run() {
			// Items are uploaded one after another in list order, and each result is posted as
			// soon as it is known, so callbacks arrive in the same order; an empty list sends
			// nothing.
			for(int i=0;i<list_upload.size();i++){
			 UploadVoucherImageVo voucher = list_upload.get(i);
			 ResultHolder result = upLoadPicture(voucher, upLoadUrl);
			 // what is always 0; the Handler ignores it and reads only obj.
			 Message message = handler.obtainMessage(0, result);
			 handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Carries one upload's outcome from the worker thread to the Handler. resultCode starts at 0,
	 * which is Upload_Ok, so every failure path must overwrite it.
	 */
	private class ResultHolder{
		int resultCode = 0;
		String localFile = "";
		String serverFile = "";
		public ResultHolder(){
			super();
		}
	}
	
	/**
	 *  resultCode为0,表示成功
	 * @param voucher
	 * @param upLoadUrl
	 * @return
	 */
	private synchronized ResultHolder upLoadPicture(UploadVoucherImageVo voucher,String upLoadUrl){
        // localFile is set first so that failure callbacks still report which file was meant.
        ResultHolder resultHolder = new ResultHolder();
        resultHolder.localFile = voucher.picLocalPath;
        
		try {
			HttpPost request=new HttpPost(upLoadUrl);
			String path = voucher.picLocalPath;
			File file = new File(path);
		
           // Returns before any network work when the local file is missing; serverFile stays
           // empty.
           if(!file.exists()){
        	   resultHolder.resultCode = ImageUpLoader.Upload_Error_File_NotExsist;
        	   return resultHolder;
           } 
			
           FileBody fb = new FileBody(file);  
               
           StringBuffer stringBuffer = new StringBuffer();
           stringBuffer.append("<root><encryptWords>ENCRYPT_WORDS_PLACEHOLDER</encryptWords>");
           stringBuffer.append("<action>add</action><fileType>F</fileType><");
           stringBuffer.append(" file>");
           String picServerPath = voucher.picServerFileName;
           stringBuffer.append(picServerPath).append("< /file>");
           stringBuffer.append("<fileOld></fileOld></root>");
           StringBody sb = new StringBody(stringBuffer.toString());
            
           MultipartEntity mutiEntity = new MultipartEntity(
        		   HttpMultipartMode.BROWSER_COMPATIBLE);
               
           // The request carries two parts: the XML text under "xml" and the file contents under
           // "upload".
           mutiEntity.addPart("xml", sb);
           mutiEntity.addPart("upload", fb);  
           request.setEntity(mutiEntity);  
           
           //发送请求得到响应
           HttpResponse reponse= client.execute(request);
           
           if(reponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
        	   
        	    // The body is decoded as UTF-8. Only a body beginning with the character 0 counts
        	    // as success, for example "0" or "0:ok", while "1" yields Upload_Error_system.
        	    String String_result = EntityUtils.toString(reponse.getEntity(), ImageUpLoader.Encoding );
     
			    // An exception while inspecting the body is reported as Upload_Error_MsgParse
			    // rather than as an HTTP error.
			    try{
			    if(String_result.startsWith("0")){
			    	resultHolder.resultCode =  ImageUpLoader.Upload_Ok;
			    	resultHolder.serverFile = voucher.picServerFileName;
			    }else{
			    	resultHolder.resultCode  =  ImageUpLoader.Upload_Error_system;
			    }
			    }catch(Exception e){
			    	resultHolder.resultCode =  ImageUpLoader.Upload_Error_MsgParse;
			    }
			    
		   }else{
			   // The unread body is consumed so that the shared client's connection is released
			   // before the next request.
			   EntityUtils.consume(reponse.getEntity());
			   resultHolder.resultCode =  ImageUpLoader.Upload_Error_Http_request;
		   }	
           
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or sending the request, including a timeout, becomes
			// Upload_Error_Http_request after the stack trace is printed.
			resultHolder.resultCode =  ImageUpLoader.Upload_Error_Http_request;
		}
		return resultHolder;
	}
	public void upLoadPictures(List<UploadVoucherImageVo> pictures,
			String upLoadUrl,final ImageUpLoaderCallback iCallback) {
		
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread.
        Handler handler = new Handler(){
        	public void handleMessage(Message message){
	        	ResultHolder result = (ResultHolder) message.obj;
				if (result.resultCode == Upload_Ok) {
					iCallback.imageUpLoadSuccess(result.localFile,result.serverFile);
				} else {
					iCallback.imageUplaodFaied(result.localFile, result.resultCode, getResultMsg(result.resultCode));
				}
        	};
		};
		
		// Each call starts its own worker thread, and the pictures are copied into the worker's
		// list before the thread starts.
		LoadPicThread loadThead = new LoadPicThread(handler, upLoadUrl);
		loadThead.addUpLoadPictureList(pictures);
		new Thread(loadThead).start();
	}
}
