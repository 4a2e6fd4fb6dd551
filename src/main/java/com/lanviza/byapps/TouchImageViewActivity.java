/*
 * Activity showing one image from the imgurl extra on black. A ScaleGestureDetector and
 * single-finger moves both change one shared Matrix. The view switches to MATRIX scale type on the
 * first touch, so every later zoom or drag changes the fitted placement.
 */
package com.lanviza.byapps;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Full-screen image of byapps://viewImage (extra "imgurl"): pinch to zoom, drag to move, back to
 * close.
 */
public class TouchImageViewActivity extends Activity implements View.OnTouchListener {

    ImageView imageView;
    /**
     * Shared by pinch and drag, so zoom and pan combine. Example: a scale of 2 and then a drag of
     * 10 px simply add up in one transform.
     */
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Pointer position of the previous event, used as the start of the next drag step.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        String imgUrl = getIntent().getStringExtra("imgurl");
        // While loading no image is set (resource 0). On a load error, pop_default is shown
        // instead.
        VolleyHelper.getInstance(this).getImageLoader().get(imgUrl, ImageLoader.getImageListener(imageView, 0, R.drawable.pop_default));
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so factors multiply.
                // Example: 1.1 then 1.2 gives 1.32 overall, centred on the fingers' midpoint.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    /**
     * Consumes every event, so the view keeps receiving the moves of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The first touch takes over the fitted placement, which zoom and drag then change.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // Copying the fitted matrix first keeps the image where FIT_CENTER drew it instead of
            // jumping to the top-left corner at full size.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        // Panning applies only with one pointer while no pinch is in progress, so lifting a finger
        // after a zoom does not also shift the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            // Moves by the change since the previous event. Example: from (100, 200) to (130,
            // 190), the image shifts by (30, −10).
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            imageView.setImageMatrix(matrix);
        }
        // Updated on every event, including the press, so the first move is measured from the
        // touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
