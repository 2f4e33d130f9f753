package device;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * STAND-IN for the device's camera, registered for every run of the app under Robolectric
 * (src/test/resources/robolectric.properties): it focuses at once and hands over a 640x480 JPEG
 * picture of one colour, where Robolectric's camera hands over no bytes. No real camera is used.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	@RealObject
	Camera real;

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, real);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366AA);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg.onPictureTaken(out.toByteArray(), real);
	}
}
