/*
 * Downloads an installer file in the background when onStartCommand gets url, filePath and dir
 * extras, the device is connected and AndroidUtils.connectType reports 0. A download.success file
 * in dir marks a finished download, and while it exists no request is made. Otherwise any earlier
 * file at filePath is deleted and an HttpGet runs through the application's shared HTTP executor.
 * parse streams the response body into that file, and onSuccess then writes the marker and stops
 * the service.
 */
package cn.calvebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import apk.lib.http.HttpGet;
import apk.lib.http.HttpResponse;
import apk.lib.http.listener.AbstractHttpResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.Logger;

import cn.calvebex.application.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 在后台下载新版本安装包
 * 下载成功后在目录中创建 download.success 标记文件
 * 
 */
public class UpdateAppService extends Service  {
  
	private static final Logger logger = Logger.getLogger(UpdateAppService.class);
    
	/** 下载目标文件 */
	private File file;
	private AppContext ctx;
	
    @Override  
    public IBinder onBind(Intent intent) {  
        // The service is only started, never bound, so binding gets no interface.
        return null;  
    }  

    @Override  
    public void onCreate() {  
        super.onCreate();
        logger.d("service create,set isBeginDown false");
        ctx = AppContext.getInstance();
    }
    
    @Override  
    public void onDestroy() {  
    	super.onDestroy();  
      }  
    
    @Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if(AndroidUtils.isNetworkConnected(this.getApplicationContext())){
    		if(AndroidUtils.connectType(this.getApplicationContext())==0){
    			final String url = intent.getStringExtra("url");
    			final String filePath = intent.getStringExtra("filePath");
    			final String dir = intent.getStringExtra("dir");
    			final File successFile = new File(dir,"download.success");
    			file = new File(filePath);
    			// A leftover file at filePath is removed before a new request starts.
    			if(!successFile.exists()){
    				if(file.exists()){
    					file.delete();
    				}
    				//下载APK
    				HttpGet get = new HttpGet(url);
    				ctx.getHttpExecutor().doRequest(get,new AbstractHttpResponseListener<File>() {
						@Override
						protected void onSuccess(File t) {
							try {
								// The marker is written only after parse has returned. If creating
								// it fails, the error is printed and the service still stops.
								successFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							stopSelf();
						}
						
						@Override
						protected File parse(HttpResponse response) {
							InputStream in = null;
							FileOutputStream out = null;
							try {
								in = response.getInputStream();
								out = new FileOutputStream(file);
								// Only a true result from the copy helper returns the file; any
								// other outcome falls through to null below.
								if(AndroidUtils.writeInputToOutput(in, out, 1024, false)){  
									return file;
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}finally{
								AndroidUtils.close(out);
							}
							return null;
						}
					});
    			}
    		}
    	}
    	// a restart by the system hands the download its intent again
    	return START_REDELIVER_INTENT;
    }
}
