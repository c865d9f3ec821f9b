/*
 * Downloads a file with a blocking HTTP GET on the caller's thread and saves it to external
 * storage under "chakonger/amr". The file name comes from the URL via CrcUtil.MD5 plus ".amr". The
 * flow is: download builds the client from createHttpParams and buffers a 200 response body.
 * write2SDFromInput then creates the directory and file, copies the bytes and calls
 * onAmrLoadSuccess. Most failures go through notifyFailed to onAmrLoadFailed. Some paths call
 * neither listener method: an empty URL, a null status line, or unmounted storage.
 */
package com.brameria.smartaircondition.chat.uploadvoice;

import android.os.Environment;

import com.brameria.smartaircondition.framework.cacheimage.Util;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AmrLoader {

	
	/**
	 * Both timeouts are 60000 ms (1000*60), and the socket buffer is 40960 bytes (10*4096).
	 */
	private static HttpParams createHttpParams(){
		HttpParams params=new BasicHttpParams();
	    
	    HttpConnectionParams.setStaleCheckingEnabled(params, false);
	    HttpConnectionParams.setConnectionTimeout(params, 1000*60);
	    HttpConnectionParams.setSoTimeout(params, 1000*60);
	    HttpConnectionParams.setSocketBufferSize(params, 10*4096);

	    return params;
	}
	
	  /** 
     * 在SD卡上创建文件 
     *  
     * @throws IOException 
     */  
    private static File createSDFile(String path,String fileName) throws IOException {  
        // The boolean from createNewFile is ignored. An existing file with this name is reused,
        // and the FileOutputStream opened on it truncates it.
        File file = new File(path,fileName);  
        file.createNewFile();  
        return file;  
    }  
  
    /** 
     * 在SD卡上创建目录 
     *  
     * @param dirName 
     */  
    private static File createSDDir(String dirName) {  
    	// mkdir creates only the last path segment and its result is ignored. If a parent is
    	// missing, createSDFile then throws an IOException, which is reported as a failure.
    	File dir = new File(dirName);  
        dir.mkdir();  
        return dir;  
    }  
  
    private static void write2SDFromInput(String fileName, InputStream input,AmrLoaderListener listener) {  
    	// When external storage is not mounted, nothing is written and neither listener method
    	// runs.
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	        OutputStream output = null;  
	        String path = SDcardUtil.getSDPath("chakonger/amr");
	        try {  
	            createSDDir(path);   
	            File file = createSDFile(path, fileName);  
	            output = new FileOutputStream(file);  
	            byte buffer[] = new byte[4 * 1024];  
	            int temp;  
	            // read returns -1 at the end of the stream. Until then, the data is copied in
	            // chunks of up to 4096 bytes.
	            while ((temp = input.read(buffer)) > 0) {  
	                output.write(buffer, 0, temp);  
	            }  
	            output.flush();
	            // The listener runs only after every byte has been written and flushed. Errors are
	            // logged and reported through onAmrLoadFailed.
	            if(listener != null){
	            	listener.onAmrLoadSuccess(file);
	            }
	        } catch (Exception e) {  
	        	e.printStackTrace();  
	        	notifyFailed(listener);
	        } finally {  
		        // The stream is closed on both success and failure. A close error is only logged,
		        // even when onAmrLoadSuccess has already run.
		        try {  
		        	if (output != null) {
		        		output.close();  
		        	}
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }  
	        }  
    	}
    }  
	
    public static void download(String downloadUrl,AmrLoaderListener listener){
		// A null or empty URL returns at once without calling the listener.
		if(StringUtil.isNullOrEmpty(downloadUrl)){
			Util.log("下载地址不可用："+downloadUrl);
			return;
		}
		HttpClient client = null;
		try{
			Util.log("下载地址："+downloadUrl);
			
		    HttpParams params = createHttpParams();

	        HttpGet getRequest = new HttpGet(downloadUrl);

	        // A new client is created for each call and shut down in the finally block.
	        client = new DefaultHttpClient(params);

	        HttpResponse response = client.execute(getRequest);
	        StatusLine status = response.getStatusLine();

	        if(status!=null){

	            int statusCode = status.getStatusCode();
	            Util.log("从网上下载statusCode="+statusCode);
	    		if (statusCode ==200) {
		            HttpEntity httpEntity = response.getEntity();
		            // BufferedHttpEntity reads the body into memory when the entity is not
		            // repeatable or its length is unknown, so getContentLength reports the real
		            // size.
		            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(httpEntity);
		            
		            // An empty body leaves no file and reports a failure.
		            if(bufHttpEntity!=null&&bufHttpEntity.getContentLength()>0){
			    		InputStream inputStream = bufHttpEntity.getContent();
			    		write2SDFromInput(CrcUtil.MD5(downloadUrl)+".amr", inputStream,listener);
			    		// This close runs only after write2SDFromInput returns, which is after the
			    		// listener has been called.
			    		inputStream.close();
		            }else{
		            	notifyFailed(listener);
		            }
	    		}else{
	    			notifyFailed(listener);
	    		}
        	}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			notifyFailed(listener);
		}catch (Exception e) {
			e.printStackTrace();
			notifyFailed(listener);
		}finally {
			if(client != null){
				// Runs on every path after the client exists, releasing its connections.
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * The single null-guarded route for reporting failures to the listener.
	 */
	private static void notifyFailed(AmrLoaderListener listener){
		if(listener != null){
			listener.onAmrLoadFailed();
		}
	}
	
	/**
	 * Both methods run on the thread that called download.
	 */
	public interface AmrLoaderListener{
		
		public void onAmrLoadSuccess(File file);
		
		public void onAmrLoadFailed();
		
	}
}
