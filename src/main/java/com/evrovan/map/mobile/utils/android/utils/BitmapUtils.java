package com.evrovan.map.mobile.utils.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Every method here returns a new bitmap except where noted, and leaves the input unrecycled.
 */
public class BitmapUtils {
    /**
     * 裁剪图片
     * @param originalImage 待裁剪图片
     * @param clipRate 要裁剪到的宽高比
     * @return Bitmap 裁剪过的图片
     */
    public static Bitmap clipImage(Bitmap originalImage, float clipRate) {
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        float oldRate = width / (height * 1.0f);

        Bitmap reflectionImage = null;
        // Trims the longer side so the result has the requested width-to-height ratio. For
        // example, 400x200 (ratio 2.0) clipped to 1.0 keeps a 200-wide strip starting at x=100.
        if (clipRate < oldRate) {
            // 裁剪两边
            final int clipWidth = (int) (height * clipRate);
            int clipX = (int) ((width - clipWidth) / 2.0f);

            // Crop a rectangle shape out starting at y = 0 having a height
            // equal to the original image.
            reflectionImage = Bitmap.createBitmap(originalImage, clipX, 0, clipWidth, height);
        } else if (clipRate > oldRate) {
            // 裁剪上下
            final int clipHeight = (int) (width / clipRate);
            int clipY = (int) ((height - clipHeight) / 2.0f);

            // Crop a rectangle shape out starting at x = 0 having a width
            // equal to the original image.
            reflectionImage = Bitmap.createBitmap(originalImage, 0, clipY, width, clipHeight);
        } else {
            // With equal ratios the input itself is returned, so recycling the result also
            // recycles the caller's bitmap.
            reflectionImage = originalImage;
        }

        return reflectionImage;
    }

    public static Bitmap createReflectedImage(Bitmap originalImage, float reflectionRate) {
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        // This will not scale but will flip on the Y axis
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // reflectionRate must give a height from 1 to the image height, or createBitmap below is
        // asked for an invalid region. For example, a height of 200 and a rate of 0.5 mirror rows
        // 100 to 199, and the output is 300 tall.
        final int refectionHeight = (int) (reflectionRate * height);

        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom part of the image.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - refectionHeight, width,
                refectionHeight, matrix, false);

        // Create a new bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + refectionHeight), Bitmap.Config.ARGB_8888);
        // Create a new Canvas with the bitmap that's big enough for
        // the image plus reflection
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        // Draw in the gap
        Paint defaultPaint = new Paint();
        canvas.drawRect(0, height, width, 0 + height, defaultPaint);
        // Draw in the reflection
        canvas.drawBitmap(reflectionImage, 0, height + 0, null);
        // The reflection has already been drawn onto the canvas, so only the temporary copy is
        // released here.
        reflectionImage.recycle();
        // Create a shader that is a linear gradient that covers the reflection
        Paint paint = new Paint();
        // With DST_IN, the drawn reflection keeps its colour but takes the gradient's alpha,
        // fading from 0x70 to fully clear.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 0, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        // Set the paint to use this shader (linear gradient)
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 0, paint);

        return bitmapWithReflection;
    }

    /**
     * 创建反射图片
     * 
     * @param originalImage
     *            原始图片
     * @param reflectionRate
     *            倒影效果的高度，即下方镜像图片高度的比例
     * @return 反射效果图片
     */
    public static Bitmap createReflectImage(Bitmap originalImage, float reflectionRate) {
        // Unlike createReflectedImage, this returns only the faded mirrored strip without the
        // original above it.
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        // 设置镜像矩阵
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        // 获取镜像部分高度
        final int refectionHeight = (int) (reflectionRate * height);

        // 创建做了镜像的图片,只获取下半部分
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - refectionHeight, width,
                refectionHeight, matrix, false);

        // 创建画布
        Canvas canvas = new Canvas(reflectionImage);
        // 画笔
        Paint paint = new Paint();
        // 纵向渐变,从镜像图片顶部的半透明过渡到底部的全透明
        LinearGradient shader = new LinearGradient(0, 0, 0, reflectionImage.getHeight(), 0x70ffffff,
                0x00ffffff, Shader.TileMode.CLAMP);
        // paint设置渐变填充
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // 画布画出渐变部分,粘贴到镜像图片上
        canvas.drawRect(0, 0, width, reflectionImage.getHeight(), paint);

        return reflectionImage;
    }

    /**
     * 创建带边框的图片
     * 
     * @param originalImage
     *            原始图片
     * @param borderColor
     *            边框颜色
     * @param boderWidth
     *            边框宽度
     * @return 带边框的图片
     */
    public static Bitmap createBorderImage(Bitmap originalImage, int borderColor, int boderWidth) {
        // A null input gives null rather than throwing.
        if (originalImage == null) {
            return null;
        }

        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();
        // 创建背景宽高+边框宽度的图片,用于粘贴原图及把图片画到指定颜色
        final Bitmap bitmapBorder = Bitmap
                .createBitmap(width + boderWidth * 2, height + boderWidth * 2, Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(bitmapBorder);
        Paint paint = new Paint();
        // 设置画笔颜色
        paint.setColor(borderColor);
        // 画布画出背景矩形
        canvas.drawRect(0, 0, width + boderWidth * 2, height + boderWidth * 2, paint);
        // 画布画出原图,原图要比背景矩形小2倍边框宽,即贴在背景图中央
        canvas.drawBitmap(originalImage, boderWidth, boderWidth, null);

        return bitmapBorder;
    }

    /**
     * 按照指定宽高生成缩放图片
     * 
     * @param originalImage
     *            原始图片
     * @param toWidth
     *            缩放图宽
     * @param toHeight
     *            缩放图高
     * @return 缩放图片
     */
    public static Bitmap createReduceImage(Bitmap originalImage, int toWidth, int toHeight) {
        if (originalImage == null) {
            return null;
        }

        final int oWidth = originalImage.getWidth();
        final int oHeight = originalImage.getHeight();

        final int width;
        final int height;
        // Fits inside toWidth x toHeight while keeping the aspect ratio. For example, 400x200 into
        // 100x100 gives 100x50.
        if ((float) oWidth / oHeight > (float) toWidth / toHeight) {
            width = toWidth;
            height = oHeight * width / oWidth;
        } else {
            height = toHeight;
            width = oWidth * height / oHeight;
        }

        Bitmap bitmapReduce = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapReduce);
        Rect rect1 = new Rect(0, 0, oWidth, oHeight);
        Rect rect2 = new Rect(0, 0, width, height);
        canvas.drawBitmap(originalImage, rect1, rect2, null);

        return bitmapReduce;
    }
    /**
     * 创建缩小、平移后得新图
     * @param originalImage
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createSubBitmap(Bitmap originalImage, int x, int y, int width, int height) {
    	Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(res);
    	// The source and destination rectangles are the same size, so this copies a region without
    	// scaling.
    	Rect rect1 = new Rect(x, y, x+width, y+height);
        Rect rect2 = new Rect(0, 0, width, height);
        canvas.drawBitmap(originalImage, rect1, rect2, null);
    	return res;
    }
    /**
     * 创建缩小、平移后到out上
     * @param originalImage
     * @param out :is not new,is old wanted to write
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createSubBitmap(Bitmap originalImage,Bitmap out,int x, int y, int width, int height) {
    	// Draws straight into out without clearing it, so pixels outside the copied rectangle
    	// remain. out must be mutable for Canvas, and it is the object returned.
    	Bitmap res = out;
    	Canvas canvas = new Canvas(res);
    	Rect rect1 = new Rect(x, y, x+width, y+height);
        Rect rect2 = new Rect(0, 0, width, height);
        canvas.drawBitmap(originalImage, rect1, rect2, null);
    	return res;
    }
}
