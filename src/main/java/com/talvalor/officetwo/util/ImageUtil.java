/*
 * Compresses a picked picture for upload and shows picture files in views. compressAndAddWatermark
 * and setPic both decode twice. The first pass uses inJustDecodeBounds to read only the size, and
 * the second decodes with an inSampleSize from sampleSize, so a large photo is never decoded at
 * full size. The output name is built by splitPath from the input path. The watermark is drawn on
 * a mutable copy before that copy is written as JPEG.
 */
package com.talvalor.officetwo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具类: path splitting, compressing a picked picture (with a time watermark) into its
 * "_c" file for upload, and showing a picture file in an ImageView.
 */
public class ImageUtil {

	/** 压缩后图片的最长边(像素) */
	private static final int MAX_SIDE = 1280;

	/** 预览图的最大宽度(像素), used when the ImageView is not measured yet */
	private static final int PREVIEW_WIDTH = 480;

	/**
	 * 把路径分成两部分: 扩展名之前的部分和扩展名, e.g. "a/b.jpg" gives {"a/b", "jpg"}.
	 * A path without an extension gives {path, ""}.
	 */
	public static String[] splitPath(String path) {
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		// A dot at or before the last slash belongs to a directory, not the file: "a.b/c" gives
		// dot 1 and slash 3, so {"a.b/c", ""}. With neither character present, both are -1.
		if (dot <= slash) {
			return new String[] { path, "" };
		}
		return new String[] { path.substring(0, dot), path.substring(dot + 1) };
	}

	/**
	 * 压缩图片并加上时间水印, 写到同目录下的 "_c" 文件 (path "a/b.jpg" gives "a/b_c.jpg").
	 * Nothing is written when the picture cannot be read.
	 */
	public static void compressAndAddWatermark(String path) {
		String[] twoParts = splitPath(path);
		// With no extension the new name ends in a bare dot, e.g. "a/b" gives "a/b_c.".
		String newPath = twoParts[0] + "_c." + twoParts[1];

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: a 4000x3000 photo gives sampleSize(4000, 1280) = 2, so it decodes at 2000x1500.
		// The longest side is kept at or above MAX_SIDE rather than cut down to it. If the bounds
		// read fails, the sizes are negative and the sample is 1.
		opts.inSampleSize = sampleSize(Math.max(opts.outWidth, opts.outHeight), MAX_SIDE);
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return;
		}
		// Canvas needs a mutable bitmap and the decoded one is not, so the watermark goes on an
		// ARGB_8888 copy. The source is recycled once the copy exists.
		Bitmap bmp = src.copy(Bitmap.Config.ARGB_8888, true);
		if (bmp != src) {
			src.recycle();
		}

		// 水印: 右下角的当前时间
		String mark = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text size is a 25th of the width, with 12 px as the floor. E.g. 2000 px wide gives 80 px
		// text and a 40 px margin from the right and bottom edges.
		paint.setTextSize(Math.max(12, bmp.getWidth() / 25f));
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		float margin = paint.getTextSize() / 2;
		canvas.drawText(mark, bmp.getWidth() - paint.measureText(mark) - margin,
				bmp.getHeight() - margin, paint);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newPath);
			// Written as JPEG at quality 80; an existing file at newPath is overwritten.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Recycled in finally, so the copy's memory is freed whether or not writing failed.
			bmp.recycle();
		}
	}

	/**
	 * 在ImageView中显示图片文件, scaled down to the view's width. A missing file leaves the
	 * view as it is.
	 */
	public static void setPic(ImageView imageView, String path) {
		// An ImageView that has not been laid out yet reports width 0, hence the fallback.
		int target = imageView.getWidth() > 0 ? imageView.getWidth() : PREVIEW_WIDTH;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Only the width is matched. A 3000 px wide file in a 1080 px view decodes at sample 2,
		// 1500 px wide, and the view scales it the rest of the way.
		opts.inSampleSize = sampleSize(opts.outWidth, target);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** 最大的2的幂, so that size / sample stays at or above target */
	private static int sampleSize(int size, int target) {
		int sample = 1;
		// Doubles while the size divided by twice the current sample would still reach target.
		// Target 0, or a size under twice the target, leaves 1. E.g. size 5000 and target 1280:
		// 2500 passes, 1250 falls short, so the result is 2.
		while (target > 0 && size / (sample * 2) >= target) {
			sample *= 2;
		}
		return sample;
	}
}
