/*
 * Turns images and video frames into bitmaps that fit within a requested width and height, rotated
 * by the source's stored orientation, and saves bitmaps as JPEG files. Call setImagePath or
 * setVideoPath first, because they load the dimensions, orientation, URI or duration that the
 * decode calls read. decodeBitmap(int, int) samples down in powers of two while decoding. Both it
 * and getBitmapVideo then pass the bitmap to decodeBitmap(Bitmap, int, int) for the final scaling
 * and rotation.
 */
package com.obrono.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obrono.timeline.G9MediaDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapDecoder {
	
	public static final int ORIENTATION_ROTATE_270 = 270;
	public static final int ORIENTATION_ROTATE_90 = 90;
	
	private Context mContext;	
	private int mWidthImage, mHeightImage, mOrientationImage;
	private long mVideoDuration;
	private Uri mImageUri;
	private MediaMetadataRetriever mMediaRetriever;
	private G9MediaDetails mMediaDetails;
	private G9Log mLog;
	
	public BitmapDecoder(Context context) {
		mContext = context;
		mLog = new G9Log();
		mMediaDetails = G9MediaDetails.getInstance(mContext);
		mMediaRetriever = new MediaMetadataRetriever();
	}
	
	public void setImagePath(String path) {		
		final File imageFile = new File(path);
		mMediaDetails.setFile(imageFile);
		mWidthImage = mMediaDetails.getWidthImage();
		mHeightImage = mMediaDetails.getHeightImage();
		mOrientationImage = mMediaDetails.getOrientation();
		mImageUri = Uri.parse("file://" + path);
	}
	
	public void setVideoPath(String path) {		
		mMediaRetriever.setDataSource(path);
		// The duration metadata is in milliseconds; if it is missing, parseLong throws and the
		// exception leaves this method.
		mVideoDuration = Long.parseLong(
				mMediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		// Cleared so that video frames are not rotated by an image loaded earlier on the same
		// instance.
		mOrientationImage = 0;
	}
	
	/**
	 * Returns the input unchanged, apart from rotation, when both sides are already below the
	 * target; otherwise it scales the input to fit while keeping its aspect ratio. On a null input
	 * or any failure it logs and returns the bitmap held at that point.
	 */
	public Bitmap decodeBitmap(Bitmap bitmap, int width, int height) {
			try {
				// bitmap does not need resize
				if (bitmap.getWidth() < width && bitmap.getHeight() < height) {					
					
					if (mOrientationImage != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(mOrientationImage);
						Bitmap b_rotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
								bitmap.getHeight(), matrix, true);
						bitmap = b_rotate;
					}
					
					return bitmap;
				}
				
				// resize bitmap keeping the aspect ratio (w:h)
				double ratio = Math.max((double)bitmap.getWidth() / (width * 1.0), 
						(double)bitmap.getHeight() / (height * 1.0));
				// Dividing by the larger ratio makes the tighter side fit exactly. Here at least
				// one side is at or above the target, so the ratio is at least 1 and the bitmap is
				// never enlarged. Example: 1000x750 into 500x500 gives max(2, 1.5) = 2, so the
				// result is 500x375.
				int newWidth = (int) (bitmap.getWidth() / ratio);
				int newHeight = (int) (bitmap.getHeight() / ratio);
				
				if (mOrientationImage != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(mOrientationImage);
					
					Bitmap b_scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
					Bitmap b_rotate = Bitmap.createBitmap(b_scaled, 0, 0, newWidth, 
							newHeight, matrix, true);
					
					// Both the intermediate scaled copy and the caller's original are recycled, so
					// the caller must not reuse the bitmap it passed in after this branch.
					b_scaled.recycle();					
					bitmap.recycle();					
					bitmap = b_rotate;
					
				} else 
					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);	
				
				return bitmap;		
				
		        } catch (Exception ex) {
					mLog.Log("BitmapDecoder :: decodeBitmap :: " + ex.getMessage());
				} catch (OutOfMemoryError oome) {		
					mLog.Log("BitmapDecoder :: decodeBitmap :: " + oome.getMessage());	
				}	
		return bitmap;
	}
	
	/**
	 * Doubles the sample size while one more halving of the stored dimensions still leaves both
	 * sides at or above the target. Example: 4000x3000 into 500x500 passes at 2000x1500 and
	 * 1000x750 but fails at 500x375, so the sample size is 4 and about 1000x750 is decoded.
	 * RGB_565 uses half the memory per pixel of ARGB_8888.
	 */
	private BitmapFactory.Options getBitmapOptions(int width, int height) {
		int sampleSize = 1;
		
		while(true) {
		    if(mWidthImage / sampleSize / 2 < width || mHeightImage / sampleSize / 2 < height)
		        break;
		    sampleSize *= 2;
		}
		
		BitmapFactory.Options opts  = new BitmapFactory.Options();
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = sampleSize;
		
		return opts;
	}
	
	public Bitmap decodeBitmap(int width, int height) {
		Bitmap bitmap = null;
		InputStream is = null;
		
		try {	
			// set bitmap options
			BitmapFactory.Options opts = getBitmapOptions(width, height);
			
			// get bitmap and resize
			is = mContext.getContentResolver().openInputStream(mImageUri);
			bitmap = decodeBitmap(BitmapFactory.decodeStream(is, null, opts), width, height);
			
        } catch (Exception ex) {
			mLog.Log("BitmapDecoder :: decodeBitmap :: " + ex.getMessage());
		} catch (OutOfMemoryError oome) {		
			mLog.Log("BitmapDecoder :: OutOfMemoryError :: decodeBitmap :: " + oome.getMessage());	
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception e) { }
			}
		}	
		return bitmap;
	}
	
	/**
	 * @param  (double) fractionPosition - position as a fraction of the video duration
	 * @return (Bitmap) frame at that position, scaled to fit width and height;
	 *         null if no frame could be retrieved
	 * */
	public Bitmap getBitmapVideo(double fractionPosition, int width, int height) {
		Bitmap bitmap = null;
		
		try {
			// The fraction is applied to the millisecond duration and truncated, then multiplied
			// by 1000 because getFrameAtTime takes microseconds; 10000 ms at 0.25 gives 2500 ms,
			// which is 2500000 µs.
			long positionTime = (long) (mVideoDuration * fractionPosition) * 1000;
			
			bitmap = mMediaRetriever.getFrameAtTime(positionTime);
			
			if (bitmap == null)
				return bitmap;
			
			bitmap = decodeBitmap(bitmap, width, height);
			
        } catch (Exception ex) {
			mLog.Log("BitmapDecoder :: getBitmapVideo :: " + ex.getMessage());
		} 	
		return bitmap;
	}
		
	public void saveBitmap(String CurrentFilePath, Bitmap bitmap, int quality) {
		
		if (bitmap == null)
			return;
		
		final File mFile = new File(CurrentFilePath);
		
		// delete file if exist
		if (mFile.exists())
			mFile.delete();		
		
		FileOutputStream fos = null;
		try {
		// save bitmap
		fos = new FileOutputStream(mFile);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		fos.flush();
		fos.close();
	    } catch (Exception ex) {				
				mLog.Log("BitmapDecoder :: saveBitmapToCacheFolder :: " + ex.getMessage());			
		} finally {			
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
			}
			// The bitmap is recycled even when writing fails, so callers hand over ownership and
			// must not use it after this call.
			bitmap.recycle();
		}
	}
}
