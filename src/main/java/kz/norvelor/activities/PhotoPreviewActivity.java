/*
 * Shows one stored photo, fitted to the screen, that the user can drag with one finger and
 * pinch-zoom with two. The bitmap is a zone image when the "TP_Name" extra is present, otherwise
 * the photo-check service's photo for "TaskID". If no bitmap is found, a toast appears and the
 * activity closes. Touches drive a three-state machine that rewrites the shared matrix from a
 * snapshot taken when each gesture starts.
 */
package kz.norvelor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kz.norvelor.R;
import kz.norvelor.Settings;
import kz.norvelor.core.MyApplication;
import kz.norvelor.core.touch.WrapMotionEvent;
import kz.norvelor.core.utils.ToastUtil;
import kz.norvelor.entities.Zone;
import kz.norvelor.services.photocheck.PhotoCheckService;

public class PhotoPreviewActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView mPhotoImage;

    // these matrices will be used to move and zoom image
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of the matrix when a gesture starts. Each move recomputes from it, so changes do
     * not compound.
     */
    private final Matrix savedMatrix = new Matrix();

    // we can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    // remember some things for zooming
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    /**
     * Finger spacing at the moment zoom began; each move's scale is measured against it.
     */
    private float oldDist = 1f;
    
    private Bitmap myBitmap;
    private static final String TAG = "Touch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview);

        mPhotoImage = (ImageView) findViewById(R.id.preview);
        mPhotoImage.setOnTouchListener(this);
        if (Settings.PROVIDER.compareTo("almaty_gas_jur") == 0) {
            mPhotoImage.setBackgroundColor(Color.WHITE);
        }

        // Closes without a result when nothing could be loaded.
        if(!loadPhotoBitmap()) finish();
        else scaleImageToFitDisplay();
    }
    
    /**
     * Uses the smaller of the height and width ratios, so the whole image fits. For example, a
     * 1080x1920 display and a 4000x3000 bitmap give ratios 0.64 and 0.27; the image is scaled by
     * 0.27 and shown at 1080x810.
     */
    private void scaleImageToFitDisplay() {
    	Point displaySize = getDisplaySize(getWindowManager().getDefaultDisplay());
    	int bitmapW = myBitmap.getWidth();
    	int bitmapH = myBitmap.getHeight();
    	int dispW = displaySize.x;
    	int dispH = displaySize.y;
    	float scale = (float) dispH / bitmapH;
    	float tempScale = (float) dispW / bitmapW;
    	if (!(scale < tempScale)) scale = tempScale;
    	matrix.setScale(scale, scale);
    	mPhotoImage.setImageMatrix(matrix);
	}
    
	private static Point getDisplaySize(final Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}
    
    private boolean loadPhotoBitmap() {
        Intent mIntent = getIntent();
        Object TP_ID = null;
        // The intent must carry extras; a missing "TP_Name" key makes the "TaskID" extra the
        // lookup key.
        if (mIntent.getExtras().containsKey("TP_Name")){
            TP_ID = mIntent.getExtras().get("TP_Name");
            myBitmap = Zone.getImageBitmap(TP_ID);
        }
        else {
            TP_ID = mIntent.getExtras().get("TaskID");
            myBitmap = ((PhotoCheckService)MyApplication.Registry.get("PhotoCheckService")).getPhoto(TP_ID);
        }
        boolean res = false;
        if (myBitmap == null) {
            ToastUtil.showText(getApplicationContext(), getString(R.string.no_data));
        } 
        else {
        	mPhotoImage.setImageBitmap(myBitmap);
        	res = true;
        }     
        return res;
    }
    
	// Drag and pinch-zoom the image
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);
		ImageView view = (ImageView) v;
		
		switch (wrapEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(wrapEvent.getX(), wrapEvent.getY());
				Log.d(TAG, "mode=DRAG");
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(wrapEvent);
				Log.d(TAG, "oldDist=" + oldDist);
				// Fingers closer than 10 pixels are ignored, which avoids unstable ratios; the
				// mode then stays DRAG.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, wrapEvent);
					mode = ZOOM;
					Log.d(TAG, "mode=ZOOM");
				}
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture, so the finger still down does not resume
			// dragging until it is pressed again.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				Log.d(TAG, "mode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					matrix.postTranslate(wrapEvent.getX() - start.x, wrapEvent.getY() - start.y);
				}
				else if (mode == ZOOM) {
					float newDist = spacing(wrapEvent);
					Log.d(TAG, "newDist=" + newDist);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// For example, fingers that started 100 px apart and are now 150 px apart
						// scale the snapshot by 1.5 around the starting midpoint.
						float tempScale = newDist / oldDist;
						matrix.postScale(tempScale, tempScale, mid.x, mid.y);
					}
				}
				break;
		}

		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}
    
    /**
     * Distance between the first two pointers; it is only called when a second pointer is down.
     */
    private float spacing(WrapMotionEvent wrapEvent) {
		float x = wrapEvent.getX(0) - wrapEvent.getX(1);
		float y = wrapEvent.getY(0) - wrapEvent.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, WrapMotionEvent wrapEvent) {
		float x = wrapEvent.getX(0) + wrapEvent.getX(1);
		float y = wrapEvent.getY(0) + wrapEvent.getY(1);
		point.set(x / 2, y / 2);
	}


}
