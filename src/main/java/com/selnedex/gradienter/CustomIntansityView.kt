/*
 * Draws a horizontal intensity scale and lets the user pick a position on it. The position runs
 * from 0 to 255 and changes by touch, by steps of 5, or through setValue. Touch and step changes
 * report a 0 to 100 percentage to the listener, and every change requests a redraw. onDraw relies
 * on rect, the label text bounds filled by onMeasure and onConfigurationChanged, to keep the ticks
 * above the label.
 */
package com.selnedex.gradienter

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import cn.jalleno.bluetooth_light.util.Util

class CustomIntansityView : View {
    lateinit var paint: Paint
    var lineCount = 0
    lateinit var rect: Rect
    /**
     * Selected position; touch and step methods keep it within 0 to 255, but setValue stores any
     * value.
     */
    var indexP = 0
    var mWidth = 0
    var mHeight = 0
    /**
     * The default listener does nothing, so changes can be reported before one is registered.
     */
    var onValueChange: OnValueChangeListener = object : OnValueChangeListener {
        override fun onChange(value: Int) {

        }

    }


    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener) {
        this.onValueChange = onValueChangeListener
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint()
        paint.setStyle(Paint.Style.STROKE)
        paint.setColor(Color.GRAY)
        paint.setStrokeWidth(2.0f)
        invalidate()
        lineCount = 40
        rect = Rect()
        indexP = 10

    }

     override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Measures the percentage text, e.g. indexP 10 gives 3.92, shown as "3"; its height is
        // reserved below the ticks.
        paint.getTextBounds(((indexP / 255f) * 100).toInt().toString(), 0, (((indexP / 255f) * 100).toInt().toString()).length, rect)
        Util.loge("onDraw " +rect.bottom.toString())
        // When the measured bottom is 0, the text size is forced to 30 and rect is refilled from
        // the first character of "10".
        if (rect.bottom == 0){
            rect.bottom =(height*0.25f).toInt()
            Util.loge("重新计算")
            paint.textSize = 30f
            paint.getTextBounds(("10"), 0, 1, rect)
        }
        paint.setStrokeWidth(2.0f)
        paint.setColor(Color.GRAY)
        // 40 tick marks; every fifth one is drawn longer
        for (index in 1 until lineCount) {
            // Ticks step by 0.025 of the content width, so index 5 sits at 12.5%; major ticks
            // start at 10% of the height and minor ones at 25%.
            if (index % 5 == 0) {
                canvas.drawLine(
                    (index * (width - (paddingLeft + paddingRight)) * 0.025f + paddingLeft),
                    (height * 0.1f),
                    (index * (width - (paddingLeft + paddingRight)) * 0.025f + paddingLeft),
                    (height - (rect.bottom - rect.top) - height * 0.05f),
                    paint
                )
            } else {
                canvas.drawLine(
                    (index * (width - (paddingLeft + paddingRight)) * 0.025f + paddingLeft),
                    (height * 0.25f),
                    (index * (width - (paddingLeft + paddingRight)) * 0.025f + paddingLeft),
                    (height - (rect.bottom - rect.top) - height * 0.1).toFloat(),
                    paint
                )
            }

        }
        paint.setStrokeWidth(10.0f)
        paint.setColor(Color.argb(255, 0, 200, 0))
        // The indicator maps 0..255 linearly onto the content width, e.g. indexP 51 with a
        // 400-pixel content width lands 80 pixels past the left padding.
        canvas.drawLine(
            paddingLeft + ((((indexP / 255.0f)) * (width - (paddingLeft + paddingRight)))),
            0f,
            paddingLeft + ((((indexP / 255.0f)) * (width - (paddingLeft + paddingRight)))),
            (height - (rect.bottom - rect.top) - height * 0.05f),
            paint
        )
        paint.setStrokeWidth(2.0f)
        paint.setStyle(Paint.Style.FILL)
        paint.textSize = 30f
        Util.loge("NUMMMM " + (100f * (indexP / 255f)).toString())
        // Only indexP 255 reaches 100 here, since 254 gives 99.6, truncated to 99; the label then
        // ends at the indicator instead of centring on it.
        if ((100f * (indexP / 255f)).toInt() == 100) {
            // The label maps 0..255 onto 5..100, e.g. indexP 10 shows 8; its baseline sits on the
            // view's bottom edge.
            canvas.drawText(
                ((95 * ((indexP / 255.0f)) + 5).toInt().toString()),
                paddingLeft + ((((indexP / 255.0f)) * (width - (paddingLeft + paddingRight)))) - (rect.right - rect.left) ,
                height.toFloat(),
                paint
            )
        } else {
            canvas.drawText(
                ((95 * ((indexP / 255.0f)) + 5).toInt().toString()),
                paddingLeft + ((((indexP / 255.0f)) * (width - (paddingLeft + paddingRight)))) - (rect.right - rect.left)/2 ,
                height.toFloat(),
                paint
            )
        }
    }

    /**
     * Redraws without clamping the value or notifying the listener.
     */
    fun setValue(value: Int) {
        this.indexP = value
        invalidate()
    }

    /**
     * Steps up by 5 and clamps at 255, e.g. 252 becomes 255; at the maximum it only redraws and
     * reports nothing.
     */
    fun addValue() {
        if (indexP >= 255) {
            invalidate()
        } else {
            indexP += 5
            if (indexP >= 255) {
                indexP = 255;
            }
            onValueChange.onChange(((indexP / 255.0f) * 100).toInt())
            invalidate()
        }
    }

    fun subValue() {
        if (indexP == 0) {
            invalidate()
        } else {
            indexP -= 5
            if (indexP <= 0) {
                indexP = 0;
            }
            onValueChange.onChange(((indexP / 255.0f) * 100).toInt())
            invalidate()
        }
    }

    /**
     * Consumes every event so later MOVE events keep arriving; each event, including UP, reports
     * the current percentage. A null event throws.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Util.loge("DDDDDD" + event?.y.toString())
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                // Scales the touch x across the content width, e.g. paddingLeft 20, content width
                // 400 and x 220 give 127.
                indexP = (((event.x - paddingLeft) / (width - (paddingLeft + paddingRight))) * 255).toInt()
                if (indexP < 0) {
                    indexP = 0
                }
                if (indexP > 255) {
                    indexP = 255
                }
            }
            MotionEvent.ACTION_MOVE -> {
                indexP = (((event.x - paddingLeft) / (width - (paddingLeft + paddingRight))) * 255).toInt()
                if (indexP <= 0) {
                    indexP = 0
                }
                if (indexP >= 255) {
                    indexP = 255
                }
            }

        }
        this.onValueChange.onChange(((indexP / 255.0f) * 100).toInt())
        postInvalidate()
        return true

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // rect is filled from "1" at text size 30, so onDraw has label bounds before its first
        // pass.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec))
        paint.textSize = 30f
        paint.getTextBounds(("10"), 0, 1, rect)
    }

    private fun measureSize(measureSpec: Int): Int {

        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)

        when (specMode) {
            // An upper limit caps the size at 200 pixels, an unspecified one gets 200, and an
            // exact size is kept.
            MeasureSpec.AT_MOST -> {
                specSize = Math.min(200, specSize)
            }
            MeasureSpec.EXACTLY -> {

            }
            else -> {
                specSize = 200
            }
        }

        return specSize
    }

    /**
     * Refills rect from the current percentage text and redraws with the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        paint.textSize = 30f
        paint.getTextBounds(("10"), 0, 1, rect)
        mWidth = width
        mHeight = height
        paint.getTextBounds(((indexP / 255f) * 100).toInt().toString(), 0, (((indexP / 255f) * 100).toInt().toString()).length, rect)
        invalidate()
    }

    companion object {
        interface OnValueChangeListener {
            fun onChange(value: Int)
        }
    }
}
