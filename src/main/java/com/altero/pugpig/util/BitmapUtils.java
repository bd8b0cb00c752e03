/*
 * Wraps Android bitmap creation, decoding, scaling, drawing and saving so that an OutOfMemoryError
 * becomes a null result plus a low-memory notice to the top activity instead of a crash. The file
 * decoders apply the shared preferredConfig. The size-limited decoders first read only the image
 * bounds, then pick a power-of-two sample size with calculateInSampleSize and decode again at that
 * reduced size. Callers must be ready for null from the create, decode and load methods.
 */
package com.altero.pugpig.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.Size;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    /**
     * Shared and mutable, read by decodeFile and loadScaledBitmap; RGB_565 uses two bytes per
     * pixel and has no alpha channel.
     */
    public static Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;

    /**
     * Expects options filled by a bounds-only decode, and returns the largest power of two that
     * keeps both halved dimensions above the request. E.g. a 2000x1000 image asked for 500x250 has
     * halves 1000 and 500; the loop goes from 1 to 2, then 500 > 500 fails, so 2 is returned and
     * the image decodes at 1000x500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both limits keeps sample size 1, meaning full size.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                   && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap createBitmap(float width, float height, Bitmap.Config config)
    {
        // Fractional sizes are truncated, e.g. 99.9 becomes 99.
        int w = (int)width;
        int h = (int)height;

        try
        {
            return Bitmap.createBitmap(w, h, config);
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory();
            return null;
        }
        catch (NullPointerException ex)
        {
            // A NullPointerException from createBitmap is handled the same way as running out of
            // memory.
            outOfMemory();
            return null;
        }
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, Size size)
    {
        try
        {
            // Sizes are truncated as in createBitmap, and filtering is on for smoother scaling.
            int w = (int)size.width;
            int h = (int)size.height;
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory();
            return null;
        }
    }

    public static Bitmap decodeByteArray(byte[] data)
    {
        // Null data gives null without calling BitmapFactory.
        if (data == null)
            return null;

        try
        {

            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory();
            return null;
        }
    }

    public static Bitmap decodeByteArrayWithSizeLimit(byte[] data, int maxWidth, int maxHeight)
    {
        if (data == null)
            return null;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated and only outWidth and outHeight are filled, so
        // the size check is cheap even for large images.
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
        
        final int width = mOptions.outWidth;
        // The limits are not a hard cap, because sampling only goes to powers of two that keep
        // both halves above them, e.g. a 1500x1500 image with max 1000x1000 keeps sample size 1
        // and decodes at 1500x1500.
        if (mOptions.outHeight > maxHeight || width > maxWidth) 
            mOptions.inSampleSize = calculateInSampleSize(mOptions, maxWidth, maxHeight);
        else
            mOptions.inSampleSize = 1;

        // Decode bitmap with inSampleSize set
        mOptions.inJustDecodeBounds = false;
        
        try
        {
            // This decode uses the default pixel config, not preferredConfig.
            return BitmapFactory.decodeByteArray (data, 0, data.length, mOptions);
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory();
            return null;
        }
    }

    public static Bitmap decodeFile(String pathName)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Null comes back both for a missing or undecodable file and after an
            // OutOfMemoryError.
            options.inPreferredConfig = preferredConfig;
            
            return BitmapFactory.decodeFile(pathName, options);
        }
        catch (OutOfMemoryError ex)
        {
            outOfMemory();
            return null;
        }
    }

    /**
     * Stretches the whole bitmap into rect by turning origin and size into left, top, right and
     * bottom; each edge is truncated separately, e.g. x 10.7 with width 5.6 gives left 10 and
     * right 16.
     */
    public static void drawInRect(Bitmap image, Rect rect, Canvas canvas)
    {
        // Be careful with Rect conversions to Android native class and brackets
        canvas.drawBitmap(
                             image, 
                             //sourceRect
                             new android.graphics.Rect (0, 
                                                        0,  
                                                        image.getWidth(), 
                                                        image.getHeight()), 
                             //targetRect
                             new android.graphics.Rect ((int) rect.origin.x, 
                                                        (int) rect.origin.y, 
                                                        (int) (rect.origin.x + rect.size.width), 
                                                        (int) (rect.origin.y + rect.size.height)), null);
    }

    /**
     * A width or height of -1 decodes at full size. Otherwise the file is read twice: once by path
     * for the bounds, once through the open stream's descriptor for the pixels. Any Exception or
     * Error, OutOfMemoryError included, yields null without the low-memory notice, and the stream
     * is closed in every case.
     */
    public static Bitmap loadScaledBitmap(String path, Size to)
    {
        // Scale down the bitmap at decode time.
        FileInputStream fis = null;        
        Bitmap bitmap = null;
        try 
        {
            fis = new FileInputStream(path);
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = preferredConfig;
            
            if (to.width == -1 || to.height == -1) 
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            else 
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                
                // The casts truncate the target size; options still carries the bounds from the
                // first pass.
                int sampleSize = calculateInSampleSize(options, (int) to.width, (int) to.height);
                
                options.inSampleSize = sampleSize;

                // Set after the sample size and before the real decode so the purgeable flag
                // applies to the decoded pixels.
                optimisePreKitKat(options);
                
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            }
        } 
        catch (Exception ex)
        {
            if (fis == null)
                return bitmap;                      
        } 
        catch (Error err)
        {   
            if (fis == null)
                return bitmap;
        }
        finally
        {
            if (fis != null) 
            {              
                try 
                {                      
                    fis.close();
                } 
                catch (IOException e) 
                { 
                    // non-fatal and nothing we can do about it
                }
            }
        }

        
        return bitmap;
    }
    
    /**
     * Marks the decoded bitmap as purgeable on KitKat and below.
     * @param options the configured <code>BitmapFactory.Options</code>.
     */
    @SuppressWarnings("deprecation")
    static void optimisePreKitKat(BitmapFactory.Options options)
    {
        // inPurgeable is ignored from Lollipop on, so it is only set up to KitKat.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            options.inPurgeable = true;
    }
    
    private static void outOfMemory()
    {
        // With no top activity nothing is posted; otherwise onLowMemory is posted to the main
        // queue so the activity receives it on the UI thread even when decoding ran elsewhere.
        final Activity activity = Application.topActivity();
        if (activity != null) 
        {
            Dispatch.mainQueue().post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    activity.onLowMemory();
                }
            });
        }
    }

    /// writes a bitmap to disk.
    /// true on success.
    public static boolean writeToFile(Bitmap image, String filename, Bitmap.CompressFormat format, int quality)
    {
        // False comes back for a null image or name, an IOException, or a failed compress; quality
        // goes straight to compress, which ignores it for lossless formats such as PNG.
        if (image != null && filename != null)
        {
            try
            {
                FileOutputStream fs = new FileOutputStream(filename);
                boolean result = image.compress(format, quality, fs);
                fs.close();
                return result;
            }
            catch (IOException e)
            {
                return false;
            }
        }
        return false;
    }
}
