/*
 * Displays an image fetched from a URL. load shows a placeholder and queues a request on a handler
 * bound to a background DownWorker thread. That handler downloads and decodes the image, adds a
 * white border and a reflection, and posts the result to a handler on the main thread, which shows
 * it or the error resource. Each instance starts its own worker thread.
 */
package com.evrovan.map.mobile.mapsdk.ui.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.utils.android.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadImageView extends ImageView{
	private String url;
	private int errorResId;
	private Bitmap bitmap = null;
	public DrawHandler drawHandler = new DrawHandler(Looper.getMainLooper());
	public DownHandler downHandler;
	public LoadImageView(Context context) {
		super(context);
		DownWorker downWorker = DownWorker.getInstance("LoadImgThread");
		downHandler = new DownHandler(downWorker.getLooper(), drawHandler);
	}
	
	public void load(String url, int defResId, int errorResId){
		this.url = url;
		this.errorResId = errorResId;
		// Queued results from earlier loads are dropped, since obtained messages carry what 0, and
		// the previous bitmap is recycled before the new request goes out.
		drawHandler.removeMessages(0);
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		setImageResource(defResId);
		downHandler.sendEmptyMessage(0);
	}
	
	public class DownHandler extends Handler{
		
		private DrawHandler mHandler;
		public DownHandler(Looper l, DrawHandler h){
			super(l);
			mHandler = h;
		}
		@Override
		public void handleMessage(Message msg){
			InputStream inputStream = null;
			try {
				// The url field is read when the message runs, so the most recent url set by load
				// is fetched.
				URL u = new URL(url);
				inputStream = u.openStream();
				Bitmap src = BitmapFactory.decodeStream(inputStream);
				if(src != null){
					bitmap = BitmapUtils.createBorderImage(src, Color.WHITE, 2); // 加边框并生成倒影
					bitmap = BitmapUtils.createReflectedImage(bitmap, 0.5f);
					src.recycle(); 
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A message is posted even when the download fails; bitmap is then still null from
			// load, and the draw handler shows the error resource.
			Message message = Message.obtain();
			message.obj = bitmap;
			mHandler.sendMessage(message);
			super.handleMessage(msg);
		}
		
	}
	
	private class DrawHandler extends Handler{
		
		public DrawHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			Bitmap bitmap = (Bitmap) msg.obj;
			if(bitmap != null){
				LoadImageView.this.setImageBitmap(bitmap);
			}else{
				LoadImageView.this.setImageResource(errorResId);
			}
		}
	}

}
