package com.britetia.smartclasses.in.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoScalerAndSaver {
	
	static String TAG = "PhotoScalerAndSaver"; 

	/**
	 * Scales, rotates to the EXIF orientation, and overwrites the file the uri resolves to with a
	 * JPEG at quality 75. If no scaling was needed but the photo is turned, the caller's bitmap is
	 * recycled and must not be used again.
	 */
	public static void saveScaledPhotoToFile(Context context, Bitmap bitmap, Uri uri) {
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		double aspectRatioWidthToHeight = (width * 1.0) / (height * 1.0);
		double aspectRatioHeightToWidth = (height * 1.0) / (width * 1.0);
		int maxWidth = 1000;
		int maxHeight = 1000;
		
		bitmap= getScaledBitmap(bitmap, width, height, aspectRatioWidthToHeight, aspectRatioHeightToWidth, maxHeight, maxWidth);
		try {
			// EXIF is read from the same file the output goes to, the one the content uri resolves to.
			String filename = Common.RealPath.getPathFromContentUri(context, uri);
			ExifInterface ei= new ExifInterface(filename);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			int rotationInDegrees = exifToDegrees(orientation);
			Matrix matrix = new Matrix();
			if (orientation != 0f) {matrix.preRotate(rotationInDegrees);}
			// With a 90 or 270 degree matrix the output swaps width and height.
			Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap hands back the same bitmap when there is nothing to turn.
			if (adjustedBitmap != bitmap) {bitmap.recycle();}
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 75 , baos);
			
			//Write file
			File file = new File(filename);
			// Does nothing if the file exists. The stream below truncates and overwrites it.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the uri variant, but EXIF is read from and the result written to filePath.
	 */
	public static void saveScaledPhotoToFile(Context context, Bitmap bitmap, String filePath) {
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		double aspectRatioWidthToHeight = (width * 1.0) / (height * 1.0);
		double aspectRatioHeightToWidth = (height * 1.0) / (width * 1.0);
		int maxWidth = 1000;
		int maxHeight = 1000;
		
		bitmap= getScaledBitmap(bitmap, width, height, aspectRatioWidthToHeight, aspectRatioHeightToWidth, maxHeight, maxWidth);
		try {
			ExifInterface ei= new ExifInterface(filePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
			int rotationInDegrees = exifToDegrees(orientation);
			Matrix matrix = new Matrix();
			if (orientation != 0f) {matrix.preRotate(rotationInDegrees);}
			Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap hands back the same bitmap when there is nothing to turn.
			if (adjustedBitmap != bitmap) {bitmap.recycle();}
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 75 , baos);
			
			//Write file
			File file = new File(filePath);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, double aspectRatioWidthToHeight, double aspectRatioHeightToWidth, int maxHeight, int maxWidth)
    {
        // Images beyond 1000 px are scaled; square ones take the portrait path.
        if(width <= maxWidth && height <= maxHeight)
            return bitmap;
        else if(width > height)
        {
            // landscape
        	bitmap = scaleDeminsFromWidth(bitmap, maxWidth, width, aspectRatioHeightToWidth);        	
        }
        else if(height >= width)
        {
            // portrait or square
        	bitmap = scaleDeminsFromHeight(bitmap, maxHeight, height, aspectRatioWidthToHeight);
        }
        return bitmap;
    }
	
	private static Bitmap scaleDeminsFromHeight(Bitmap bitmap, int maxHeight, int height, double aspectRatioWidthToHeight) {
		// Target height is the larger of the limit and a quarter of the height: a 3000x4000 photo
		// becomes 750x1000, but one 8000 tall stays 2000 tall.
		int dstHeight = (int) Math.max(maxHeight, height * .25);
		int dstWidth = (int) (dstHeight * aspectRatioWidthToHeight);
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
	}

	
	private static Bitmap scaleDeminsFromWidth(Bitmap bitmap, int maxWidth, int width, double aspectRatioHeightToWidth) {
		// With width 4000 and ratio 0.75 this gives 1000x750. A width above 4000 keeps a quarter
		// of it, above the limit.
		int dstWidth = (int) Math.max(maxWidth, width * .25);
		int dstHeight = (int) (dstWidth * aspectRatioHeightToWidth);
		return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
	}

	/**
	 * Maps only the three rotate tags to degrees. Mirrored and transposed tags fall to the
	 * default.
	 */
	private static int exifToDegrees(int exifOrientation) { 
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
			
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
			
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
			
		default:			
			return 0;
		}
	} 
}
