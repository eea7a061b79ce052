/*
 * Frosted-glass view. On each draw it paints the part of blurredView lying under this view into a
 * bitmap shrunk by DOWNSAMPLE, then blurs it with three box-blur rounds. It draws the result
 * scaled back up and finally covers everything with overlayColor. The bitmap and pixel buffers are
 * kept between draws and rebuilt only when the shrunken size changes.
 */
package com.torletor.readdog.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 毛玻璃view：把被模糊view在本view下方的部分缩小后做盒式模糊，放大画出，再盖一层overlayColor
 */
public class BlurringView extends View {

    /**
     * Each bitmap pixel stands for an 8 by 8 block of view pixels, which cuts blur work by 64
     * times.
     */
    private static final int DOWNSAMPLE = 8;

    private View blurredView;
    private int overlayColor = Color.TRANSPARENT;
    private int blurRadius = 15;
    private Bitmap bitmap;
    /**
     * Canvas over bitmap, remade whenever bitmap is.
     */
    private Canvas bitmapCanvas;
    private int[] pixels;
    /**
     * Scratch buffer holding the transposed result of each horizontal pass.
     */
    private int[] temp;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused window-position arrays, so onDraw allocates nothing per frame.
     */
    private final int[] location = new int[2];
    private final int[] blurredLocation = new int[2];

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && getWidth() > 0 && getHeight() > 0) {
            // Ceiling division, so the scaled-up bitmap covers the whole view: a width of 100
            // gives 13, which scales back to 104.
            int w = (getWidth() + DOWNSAMPLE - 1) / DOWNSAMPLE;
            int h = (getHeight() + DOWNSAMPLE - 1) / DOWNSAMPLE;
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
                pixels = new int[w * h];
                temp = new int[w * h];
            }
            // Cleared first so areas that blurredView does not cover do not show the previous
            // frame.
            bitmap.eraseColor(Color.TRANSPARENT);
            getLocationInWindow(location);
            blurredView.getLocationInWindow(blurredLocation);
            bitmapCanvas.save();
            // The scale is applied before the translate, so the offset below stays in full-size
            // view pixels.
            bitmapCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            // Shifts by the difference in window positions so the part of blurredView under this
            // view lands at the bitmap origin. A blurred view at y 0 and this view at y 300 give a
            // shift of -300.
            bitmapCanvas.translate(blurredLocation[0] - location[0], blurredLocation[1] - location[1]);
            blurredView.draw(bitmapCanvas);
            bitmapCanvas.restore();

            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // Three box passes of radius r roughly match one blur of blurRadius. The default 15
            // gives r = 5, and r never drops below 1.
            int r = Math.max(1, blurRadius / 3);
            // 三次盒式模糊近似高斯模糊；每次先横向再纵向（横向结果转置存放）
            for (int i = 0; i < 3; i++) {
                blurPass(pixels, temp, w, h, r);
                // The second call reads temp as w rows of h, blurs along what were the original
                // columns, and transposes back, so pixels ends in its original layout.
                blurPass(temp, pixels, h, w, r);
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            canvas.save();
            // Drawn 8 times larger with a filtering paint, which smooths the enlarged pixels.
            canvas.scale(DOWNSAMPLE, DOWNSAMPLE);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
        // The overlay is painted even when there is no blurred view or no size.
        canvas.drawColor(overlayColor);
    }

    /**
     * 对每一行做半径r的均值模糊，结果转置写入out（out为h行w列）
     */
    private static void blurPass(int[] in, int[] out, int w, int h, int r) {
        // Window size: r = 5 averages 11 pixels.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            // Starting window for x = 0. Indices below 0 or above w - 1 are clamped, so edge
            // pixels repeat and a row shorter than r still works.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps alpha in 0 to 255. Channel sums stay far below int
                // range.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel average is at most 255, so the four shifted fields do not overlap.
                // The write goes to row x, column y of out, which is the transpose.
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window right by adding the pixel at x + r + 1 and dropping the one at
                // x - r. Both are clamped the same way as the starting window, so the running sums
                // stay consistent.
                int pin = in[row + Math.min(x + r + 1, w - 1)];
                int pout = in[row + Math.max(x - r, 0)];
                a += (pin >>> 24) - (pout >>> 24);
                red += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                g += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                b += (pin & 0xff) - (pout & 0xff);
            }
        }
    }
}
