// Stand-in for PhotoView's PhotoView (the served 1.2.4 lacks these members): an ImageView that pinch-zooms up to a
// maximum scale, turns its picture in quarter turns, and hands touches to an extra listener first.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float mRotation = 0;
    private float mScale = 1;
    private float mMaximumScale = 3;
    private OnTouchListener mOnTouchListenerExtra;
    private final ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1, Math.min(mMaximumScale, mScale * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
    }

    public void setPhotoViewRotation(float rotationDegree) {
        mRotation = rotationDegree % 360;
        invalidate();
    }

    public void rotatePhotoViewRight() {
        setPhotoViewRotation(mRotation + 90);
    }

    public void rotatePhotoViewLeft() {
        setPhotoViewRotation(mRotation - 90);
    }

    public float getPhotoViewRotation() {
        return mRotation;
    }

    public void setOnTouchListenerExtra(OnTouchListener listener) {
        mOnTouchListenerExtra = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchListenerExtra != null && mOnTouchListenerExtra.onTouch(this, event)) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float scale = mScale;
        // A picture turned a quarter keeps fitting: its width now runs along the view's height
        if (Math.abs(mRotation) % 180 == 90 && getWidth() > 0 && getHeight() > 0) {
            scale *= Math.min(getWidth(), getHeight()) / (float) Math.max(getWidth(), getHeight());
        }
        canvas.save();
        canvas.rotate(mRotation, cx, cy);
        canvas.scale(scale, scale, cx, cy);
        super.onDraw(canvas);
        canvas.restore();
    }
}
