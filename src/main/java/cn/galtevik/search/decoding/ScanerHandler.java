/*
 * Declares what a barcode-scanning host must expose: a message handler, its viewfinder view,
 * viewfinder redrawing, and a callback receiving each decoded ZXing result with a bitmap.
 */
package cn.galtevik.search.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.galtevik.search.view.ViewfinderView;

import com.google.zxing.Result;

public interface ScanerHandler {
    void drawViewfinder();

    Handler getHandler();

    ViewfinderView getViewfinderView();

    void handleDecode(Result result, Bitmap bitmap);
}
