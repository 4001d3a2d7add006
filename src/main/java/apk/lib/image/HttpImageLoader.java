/*
 * Loads images over HTTP into ImageViews through a bitmap memory cache backed by a disk cache of
 * downloaded bytes, both keyed by StringCoder.MD5UseCache of the URL. Every public load goes
 * through downLoadImage, which hands an HttpGet and a new ImageLoadResponseListener to the
 * executor. The listener can satisfy a request from either cache in intercept. Otherwise readData
 * writes the response to disk, decodes it back and fills the memory cache. After that, success and
 * fail display what the caches hold.
 */
package apk.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import apk.lib.cache.impl.BitmapMemoryCache;
import apk.lib.cache.impl.InputStreamDiskCache;
import apk.lib.coder.StringCoder;
import apk.lib.coder.Typer;
import apk.lib.http.HttpGet;
import apk.lib.http.HttpRequest;
import apk.lib.http.HttpRequestExecutor;
import apk.lib.http.HttpResponse;
import apk.lib.http.HttpResponseListener;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class HttpImageLoader {

    private InputStreamDiskCache diskCacher;
    private BitmapMemoryCache memoryCacher;
    private HttpRequestExecutor executor;
    /**
     * If either requested width or height equals this value, the disk copy is decoded at full size
     * instead of being down-sampled.
     */
    private static final int UN_REQ_SIZE = -1;
    private Logger logger = Logger.getLogger(HttpImageLoader.class);

    public HttpImageLoader(Context context, HttpRequestExecutor executor) {
        this.executor = executor;
        diskCacher = new InputStreamDiskCache(context, "imageCache");
        memoryCacher = new BitmapMemoryCache();
    }

    public void loadImageUpdateForTag(String imageUrl, View container, ImageView imageView) {
        loadImageUpdateForTag(imageUrl, container, imageView, UN_REQ_SIZE, UN_REQ_SIZE);
    }

    /**
     * No direct view reference is kept: the result is placed by searching container for the URL
     * key tag, so an ImageView re-tagged for another URL before the response arrives is not
     * overwritten by the older image.
     */
    public void loadImageUpdateForTag(String imageUrl, View container,ImageView imageView, int reqWidth, int reqHeight) {
        imageView.setTag(StringCoder.MD5UseCache(imageUrl));
        downLoadImage(imageUrl, container, reqWidth, reqHeight,null);
    }

    /**
     * A non-null rootView wins in showImage, and imageView is then ignored.
     */
    private void downLoadImage(String url, View rootView, int reqWidth, int reqHeight, ImageView imageView) {
        HttpGet get = new HttpGet(url);
        ImageLoadResponseListener listener = new ImageLoadResponseListener(rootView, reqWidth, reqHeight, imageView);
        executor.doRequest(get, listener);
    }

    public void loadImage(String imageUrl, ImageView imageView) {
        downLoadImage(imageUrl, null, UN_REQ_SIZE, UN_REQ_SIZE, imageView);
    }

    public void loadImage(String imageUrl, ImageView imageView, Integer reqWidth, Integer reqHeight) {
        downLoadImage(imageUrl, null, reqWidth, reqHeight, imageView);
    }

    /**
     * Only the disk cache is flushed; this method does not touch the memory cache.
     */
    public void fluchCache(){
        diskCacher.fluchCache();
    }

    private class ImageLoadResponseListener implements HttpResponseListener{
        Bitmap bitmap;
        View rootView;
        int reqWidth;
        int reqHeight;
        ImageView imageView;
        private boolean intercept;
        @Override
        public boolean isIntercept() {
            return intercept;
        }

        @Override
        public boolean intercept(HttpRequest request) {
            String key =StringCoder.MD5UseCache(request.getUri());
            logger.e("从缓存获取:"+request.getUri()+":"+key);
            bitmap = getBitmapByCache(key);
            // The bitmap found here is kept in the field because doIntercept shows it without
            // looking it up again.
            intercept = bitmap!=null;
            return intercept;
        }

        @Override
        public void doIntercept(String url, Map<String, Typer> params) {
            showImage(bitmap, StringCoder.MD5UseCache(url));
        }

        private void showImage(Bitmap bitmap,String key){
            if(rootView==null){
                if(imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }else{
                ImageView imageView = (ImageView)rootView.findViewWithTag(key);
                if(imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * On a disk hit, readByDiskCache also puts the decoded bitmap into memory, so the next
         * lookup for the key skips decoding.
         */
        private Bitmap getBitmapByCache(String key){
            Bitmap bitmap;
            bitmap = memoryCacher.recovery(key);
            logger.e("从内存缓存获取:"+key+":"+(bitmap!=null));
            if(bitmap==null){
                bitmap = readByDiskCache(key);
                logger.e("从磁盘缓存获取:"+key+":"+(bitmap!=null));
            }
            return bitmap;
        }
        private Bitmap readByDiskCache(String key){
            FileInputStream in = null;
            FileDescriptor fd = null;
            Bitmap bitmap = null;
            // The cache entry is cast to FileInputStream to get a file descriptor for decoding; a
            // missing entry leaves bitmap null, which callers treat as a miss.
            try {
                in = (FileInputStream) diskCacher.recovery(key);
                if (in != null)
                    fd = in.getFD();
                if (fd != null) {
                    // Example: reqWidth 200 with reqHeight -1 still decodes at full size, since
                    // one unset dimension is enough.
                    if (reqWidth == UN_REQ_SIZE || reqHeight == UN_REQ_SIZE)
                        bitmap = BitmapFactory.decodeFileDescriptor(fd);
                    else
                        bitmap = ImageUtils.decodeSampledBitmap(fd, reqWidth, reqHeight);
                }
                if (bitmap != null) {
                    memoryCacher.storage(key, bitmap);
                }
            } catch (IOException e) {
                logger.e(e.getMessage());
            }finally {
                AndroidUtils.close(in);
            }
            return bitmap;
        }

        public ImageLoadResponseListener(View rootView , int reqWidth, int reqHeight, ImageView imageView) {
            this.rootView = rootView;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            this.imageView = imageView;
        }

        @Override
        public void success(HttpResponse response) {
            // Nothing is decoded here; it shows what the caches hold under the response URL's key,
            // so it depends on readData having stored the image first.
            String key = StringCoder.MD5UseCache(response.getUrl());
            showImage(getBitmapByCache(key),key);
        }

        @Override
        public void fail(String url, Map<String, Typer> params, Exception e) {
            logger.e("load image error,url:"+url+","+e.getMessage());
            String key =StringCoder.MD5UseCache(url);
            Bitmap bitmap = getBitmapByCache(key);
            logger.e("load for cache.bitmap:"+bitmap+",key:"+key);
            // Unlike success, a cache miss leaves the view unchanged instead of passing null to
            // showImage.
            if(bitmap!=null)showImage(bitmap,key);
        }

        @Override
        public void readData(HttpResponse response) {
            String url = response.getUrl();
            String key = StringCoder.MD5UseCache(url);
            // Writing to disk before decoding lets the bitmap be sampled to the requested size
            // from the disk copy rather than from the network stream.
            diskCacher.storage(key,response.getInputStream());
            Bitmap bitmap = readByDiskCache(key);
            memoryCacher.storage(key,bitmap);
        }
    }
}
