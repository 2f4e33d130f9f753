package device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the device's MediaStore image decoding, registered for every run of the app under
 * Robolectric: getBitmap decodes the picture file as a device does (Robolectric's answers a blank
 * 100x100 bitmap).
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaStore {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		return BitmapFactory.decodeStream(resolver.openInputStream(uri));
	}
}
