/*
 * Backs the photo grid with one square thumbnail per file, capped at 16 cells unless bLoadAll is
 * set. Universal Image Loader loads each cell asynchronously from the local file path, with disk
 * and memory caching turned off. Once an HEIC image finishes loading, it is rotated by the
 * orientation that G9MediaDetails reports. Each cell carries its file path under the extra_text
 * tag, so a grid click handler can tell which file was tapped.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.G9File;
import com.obrono.Utility.G9Utility;
import com.obrono.timeline.G9MediaDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class UploadedFilesGridAdapter extends BaseAdapter {

	/**
	 * Held by reference; UploadedFilesAdapter sorts this same list before creating the adapter.
	 */
	private ArrayList<G9File> data;
	private G9Utility oUtility;
	private Context mContext;
	private int gridSize;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * When false, the grid shows only the first 16 files.
	 */
	private boolean bLoadAll;
	public UploadedFilesGridAdapter(Context context,
			ArrayList<G9File> list, boolean bLoadAll, int gridSize) {
		this.mContext = context;
		this.oUtility = new G9Utility(mContext);
		this.inflater = LayoutInflater.from(mContext);
		this.imageLoader = oUtility.getImageLoader(null);
		this.options = getOptions();
		this.bLoadAll = bLoadAll;
		this.gridSize = gridSize;
		data = list;
	}

	private DisplayImageOptions getOptions() {
		// RGB_565 uses two bytes per pixel instead of four, and EXACTLY_STRETCHED scales the
		// decoded image to the target view's size.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img_thumbnail)
				.cacheOnDisc(false)
				.cacheInMemory(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		synchronized (this) {
			int iCount = data.size();
			// For example, 40 files with bLoadAll false yield 16 cells, and with it true all 40.
			if (!bLoadAll && iCount>16)
				iCount = 16;
			return iCount;
		}
	}

	@Override
	public String getItem(int position) {
		return data.get(position).getAbsolutePath();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = (ImageView) inflater.inflate(
					R.layout.imageview_thumbnail, parent, false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
			// The square size is applied only on inflation; recycled cells keep the size set when
			// they were created.
			imageParams.height = gridSize;
			imageParams.width = gridSize;
		} else {
			imageView = (ImageView) convertView;
		}
		final String sFileURL = data.get(position).getAbsolutePath();
		final ImageView thumbnail = imageView;
		// Wraps the path in the loader's file scheme so the image is read from local storage.
		imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(sFileURL), imageView,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						try {
							// For HEIC files the loaded bitmap is replaced by a copy rotated by
							// the stored orientation; if reading the orientation or rotating
							// throws, the unrotated bitmap is shown instead.
							String ext = FilenameUtils.getExtension(data.get(position).getName()).toLowerCase(Locale.ROOT);
							if(ext.equals("heic"))
							{
							int rotation;
								G9MediaDetails oMediaDetails = G9MediaDetails.getInstance(mContext);
								oMediaDetails.setFile(data.get(position));
								rotation = oMediaDetails.getOrientation();
								Matrix matrix = new Matrix();
								matrix.postRotate(rotation);
								Bitmap rotatedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(),
										loadedImage.getHeight(), matrix, true);
								thumbnail.setImageBitmap(rotatedBitmap);
							}
						}
						catch (Exception ignored){
							thumbnail.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});
		// UploadedFilesAdapter's item click listener reads this path and passes it to the
		// activity.
		imageView.setTag(R.id.extra_text, sFileURL);
		return imageView;
	}

}
