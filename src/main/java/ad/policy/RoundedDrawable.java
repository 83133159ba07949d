package ad.policy;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn into its bounds with rounded corners, after the support library's
 * RoundedBitmapDrawable. The corners are rounded while the paint holds the shader; without it the
 * bitmap is drawn plain. It is no BitmapDrawable, so ParallelIconView does not wrap it again.
 */
public class RoundedDrawable extends Drawable {

    final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final BitmapShader shader;
    public float cornerRadius;
    /** As in RoundedBitmapDrawable: whether the corners make a circle; a set radius clears it. */
    public boolean circular;

    private final Matrix shaderMatrix = new Matrix();
    private final RectF dstRect = new RectF();
    private final int width;
    private final int height;

    RoundedDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res.getDisplayMetrics().densityDpi;
        width = bitmap.getScaledWidth(density);
        height = bitmap.getScaledHeight(density);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public static boolean isGreaterThanZero(float toCompare) {
        return toCompare > 0.05f;
    }

    @Override
    public void draw(Canvas canvas) {
        dstRect.set(getBounds());
        if (paint.getShader() == null) {
            canvas.drawBitmap(bitmap, null, dstRect, paint);
        } else {
            // The shader paints the bitmap scaled into the bounds, the round rect cuts the corners.
            shaderMatrix.setScale(dstRect.width() / bitmap.getWidth(), dstRect.height() / bitmap.getHeight());
            shaderMatrix.postTranslate(dstRect.left, dstRect.top);
            shader.setLocalMatrix(shaderMatrix);
            canvas.drawRoundRect(dstRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
