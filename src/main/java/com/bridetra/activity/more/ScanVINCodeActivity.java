/*
 * Shows a live camera preview and, on a shutter tap, captures a JPEG and stores it in the app's
 * files folder, then cuts out the part under the on-screen scan frame, saves that cut as a PNG and
 * opens ShowVINActivity. The surface callbacks own the camera. Creation opens the camera and
 * starts the preview, each change runs an autofocus whose callback applies the picture settings
 * and computes view-to-picture scale factors, and destruction releases it. The crop reads those
 * scale factors from shared fields, so a capture lines up with the frame only after the first
 * focus callback has run. Failures along this chain end in a short toast, not a thrown exception.
 */
package com.bridetra.activity.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jiapeimall.R;
import com.bridetra.activity.base.BaseActivity;
import com.bridetra.utils.BaseUtils;
import com.bridetra.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScanVINCodeActivity extends BaseActivity implements View.OnClickListener {
	
	private SurfaceView surfaceView;
	private Camera camera;
	private ImageView scalePic;
	private FrameLayout titlebar_fl_back;
	private RelativeLayout rl_scan_view;
	private ImageView iv_take_picture;
	/**
	 * Picture pixels per preview-view pixel, set in initCamera. The picture's height is paired
	 * with the view's width because the portrait preview is turned a quarter turn against the
	 * picture. Both stay 0 until the first autofocus callback.
	 */
	private float scaleWdith;
	private float scaleHeight;
	/**
	 * The scan-frame rectangle in picture pixels, recomputed on every crop.
	 */
	private int scaledLeft;
	private int scaledTop;
	private int scaledWidth;
	private int scaledHeight;
	/**
	 * Replaced on every capture with a bundle holding the captured bytes under "bytes".
	 */
	Bundle bundle = null;	
	private Camera.Parameters parameters = null;
	/**
	 * Points at the saved full-size JPEG, which is read back through the content resolver.
	 */
	private Uri uri;
	/**
	 * The cropped image. saveMyBitmap recycles it once the PNG is written, so it cannot be drawn
	 * or reused after that.
	 */
	private Bitmap bitmapCrop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_scan_vin);
		scalePic = (ImageView) findViewById(R.id.scalePic);
		titlebar_fl_back = (FrameLayout)findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		scalePic.setOnClickListener(this);
		rl_scan_view = (RelativeLayout) findViewById(R.id.rl_scan_view);
		iv_take_picture = (ImageView)findViewById(R.id.iv_take_picture);
		iv_take_picture.setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.setFocusable(true);
		surfaceView.setBackgroundColor(40);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(BaseUtils.getWindowWidth(this), BaseUtils.getWindowHeight(this));
		surfaceView.getHolder().setKeepScreenOn(true);
		// No camera is opened here; the callback opens it once the surface exists.
		surfaceView.getHolder().addCallback(new SurfaceCallback());
	}
	
	@Override
	protected void onDestroy() {
		// surfaceDestroyed releases the camera and nulls the field, so this release runs only when
		// the activity ends while the surface still holds the camera.
		if(camera != null){
			camera.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Writes the raw bytes as picture_vin.jpg, creating the folder if needed, then decodes the
	 * file and crops it to the scan frame. Only when both the decode and the crop yield a bitmap
	 * does it save picture_vin2.png and start ShowVINActivity. Any exception inside shows the
	 * failure toast instead of propagating.
	 */
	public void saveToSDCard(byte[] data) throws IOException {
		try{
			File fileFolder = getFilesDir();
			String path = fileFolder.getAbsolutePath();
			String abpath = path + "bridetra/";
			File jpgFileFolder = new File(abpath);
			if(!jpgFileFolder.exists()){
				jpgFileFolder.mkdirs();
			}
			File jpgFile = new File(abpath,"picture_vin.jpg");//创建文件
			File jpgFile2 = new File(abpath,"picture_vin2.png");//创建文件
			FileOutputStream outputStream = new FileOutputStream(jpgFile);
			try {
				// The finally block closes the stream even when write throws; that exception then
				// reaches the outer catch.
				outputStream.write(data);
			} finally {
				outputStream.close();
			}
			uri = Uri.fromFile(new File(abpath,"picture_vin.jpg"));
			Bitmap bitmap = getBitmapFromUri(uri);
			// A failed decode gives null here, and the method then ends with no toast and no new
			// screen.
			if (bitmap != null) {
				// At density 3, 60 dp becomes 180 px. The crop uses this value only as a minimum
				// size.
				int bitSize = BaseUtils.dp2px(this, 60.0F);
				bitmapCrop = centerSquareScaleBitmap(bitmap, bitSize);
				if(bitmapCrop != null){
					saveMyBitmap(bitmapCrop,jpgFile2.getAbsolutePath());
					Intent intentPic = new Intent(this, ShowVINActivity.class);
					Bundle bundle = new Bundle();
					intentPic.putExtras(bundle);
					startActivity(intentPic);
				}	
			} 
		}catch(Exception e){
			ToastUtils.shortToast(this, "获取图片失败");
		}
	}
	
	/**
	 * When both sides exceed edgeLength, cuts out the scan-frame rectangle mapped into picture
	 * coordinates. Otherwise it returns the input bitmap unchanged. A null bitmap or an edgeLength
	 * of 0 or less returns null.
	 */
	public Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		Bitmap result = null;
		if (null == bitmap || edgeLength <= 0) {
			return result;
		}
		result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();
		if (widthOrg > edgeLength && heightOrg > edgeLength) {
			result = null;
			try {
				// For a 640x480 picture and a 1080x1920 view the factors are 480/1080≈0.444 and
				// 640/1920≈0.333. A 900x300 frame at left 90, top 600 then maps to width 400,
				// height 100, left 40 and top 200, so the cut is x 200, y 40, 100 wide and 400
				// tall, inside 640x480. With factors still 0 the sizes are 0, createBitmap throws
				// and the failure toast shows.
				scaledWidth = (int)(rl_scan_view.getWidth() * scaleWdith);
				scaledHeight = (int)(rl_scan_view.getHeight() * scaleHeight);
				scaledLeft = (int)(rl_scan_view.getLeft() * scaleWdith);
				scaledTop = (int)(rl_scan_view.getTop() * scaleHeight);
				// The view rectangle's axes are swapped for the saved image: view top becomes x
				// and view height becomes width. A rectangle outside the bitmap makes createBitmap
				// throw, which leaves result null, so no PNG is written and no screen opens; the
				// user is told that getting the picture failed.
				result = Bitmap.createBitmap(bitmap,scaledTop, scaledLeft,scaledHeight,scaledWidth);
			} catch (Exception e) {
				ToastUtils.shortToast(this, "获取图片失败");
			}
		}
		return result;
	}

	/**
	 * Sets JPEG output at quality 100, continuous-picture focus, a 640x480 picture size and a
	 * quarter of the maximum zoom. It then derives the scale factors from the size read back and
	 * the preview view's current size. It runs on every autofocus callback, so each surface change
	 * reapplies all of this. Any failure, such as parameters the device rejects, shows a toast and
	 * closes the screen.
	 */
	private void initCamera() {
		try {
			if (camera != null) {
				parameters = camera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setJpegQuality(100);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				parameters.setPictureSize(640, 480);
				Camera.Size pictureSize = parameters.getPictureSize(); 
				// Integer division: a maximum zoom of 30 gives 7, and a maximum below 4 gives 0,
				// meaning no zoom.
				parameters.setZoom(camera.getParameters().getMaxZoom()/4);
				scaleWdith = (1.0f * pictureSize.height) / surfaceView.getWidth();
				scaleHeight = (1.0f * pictureSize.width) / surfaceView.getHeight();
				camera.setParameters(parameters);
				// The preview restarts with the new parameters, and cancelAutoFocus ends any focus
				// pass still pending.
				camera.startPreview();
				camera.cancelAutoFocus();
			}
		} catch (Exception e) {
			ToastUtils.shortToast(this, "摄像头调用失败！");
			finish();
		}
	}

	/**
	 * Maps the display rotation to the preview rotation in degrees. ROTATION_0 gives 90,
	 * ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180; any other value
	 * leaves 0.
	 */
	public static int getPreviewDegree(Activity activity) {
		int degree = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	
	/**
	 * A missing file prints the trace and returns null, and data decodeStream cannot read also
	 * comes back as null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		  Bitmap bitmap = null;
		  try {
		      ContentResolver cr = this.getContentResolver();
		      InputStream inputStream = cr.openInputStream(uri);
		      bitmap = BitmapFactory.decodeStream(inputStream);
		  } catch (FileNotFoundException e) {
		      e.printStackTrace();
		      return null;
		  }
		  return bitmap;
	}
	
	/**
	 * Any exception from the MediaStore decode becomes null, which saveToSDCard treats as nothing
	 * to show.
	 */
	private Bitmap getBitmapFromUri(Uri uri){
		  try {
		      return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		  } catch (Exception e) {
		      e.printStackTrace();
		      return null;
		  }
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,int arg3) {
			if (camera != null) {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						initCamera();
						// camera here is the callback's parameter, which shadows the field.
						camera.cancelAutoFocus();
					}
				});
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Camera.open() returns null when there is no back-facing camera; the next call
				// then throws, and the catch shows a toast and closes the screen.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(ScanVINCodeActivity.this));
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.shortToast(ScanVINCodeActivity.this, "开启摄像头失败，请重试！");
				finish();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			// Stops the preview before release and nulls the field, so later taps find no camera
			// and onDestroy does not release it again.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null; 
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_fl_back:
			finish();
			break;
		// A tap does nothing when no camera is open, and any exception from takePicture is
		// dropped.
		case R.id.iv_take_picture:
			try{
				if (camera != null) {
					// Only the JPEG callback is given, so MyPictureCallback receives compressed
					// bytes.
					camera.takePicture(null, null, new MyPictureCallback());
				}
			}catch(Exception e){

			}
			break;
		}
		
	}
	
	/**
	 * Creates the file if it is missing and writes the bitmap to it as PNG, overwriting any older
	 * content; PNG is lossless, so the quality value has no effect. The finally block recycles the
	 * bitmapCrop field, not the parameter. The only caller passes that field, so the bitmap just
	 * written is the one freed.
	 */
	public void saveMyBitmap(Bitmap bitmap,String bitName) throws IOException {
		File f = new File(bitName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bitmapCrop != null){
				bitmapCrop.recycle();
			}
		}
	}
	
	/**
	 * Null data skips saving, and any exception from the save chain is only printed.
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				bundle = new Bundle();
				bundle.putByteArray("bytes", data);
				if(data != null){
					saveToSDCard(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
