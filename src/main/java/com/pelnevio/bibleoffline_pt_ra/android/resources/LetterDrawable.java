/*
 * Paints a filled, anti-aliased circle in the given color with white bold text, such as one
 * letter, centred on it. The ColorDrawable base is transparent, so only the circle and text
 * appear; alpha and color filter changes reach only the text paint, leaving the circle as it is.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public class LetterDrawable extends ColorDrawable {

    private final String text;
    private final Paint textPaint;
    private final Paint circlePaint;
    private final Paint whitePaint;

    public LetterDrawable(String letter, @ColorInt int color) {
        super(Color.TRANSPARENT);

        text = letter;

        textPaint = new Paint();
        circlePaint = new Paint();
        whitePaint = new Paint();

        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        // Centre and radius come from the bounds' width and height halved with integer division;
        // square bounds give a circle touching all four edges.
        canvas.drawCircle(
                getBounds().width() / 2, getBounds().height() / 2,
                getBounds().width() / 2, circlePaint);

        // draw text to the Canvas center
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // Text size follows canvas height: 100 pixels gives 40-pixel text. With ascent -30 and
        // descent 8, the baseline below lands at 50 + 11 = 61, centring the glyphs.
        textPaint.setTextSize(height / 2.5f);

        // center the text vertically
        canvas.drawText(
                text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint
        );

    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
