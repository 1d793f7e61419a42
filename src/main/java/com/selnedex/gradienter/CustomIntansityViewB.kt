/*
 * Horizontal slider that keeps a position indexP in 0..255 and draws it as an orange ramp with a
 * white pointer and a number label. Touch, addValue and subValue change indexP, clamp it to
 * 0..255, pass it to the listener scaled to 0..100, and invalidate. setValue changes indexP
 * without calling the listener. onDraw recomputes every shape from indexP and the current size on
 * each pass, so each change only needs invalidate to show.
 */
package com.selnedex.gradienter

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.jalleno.bluetooth_light.util.Util

class CustomIntansityViewB(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    lateinit var paint: Paint
    lateinit var path: Path
    var lineCount = 0
    /**
     * Starts as a do-nothing listener so every onChange call works before setOnValueChangeListener
     * is used.
     */
    var onValueChange: OnValueChangeListener

    var indexP = 0
    var mWidth = 0
    var mHeight = 0

    init {
        paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#FFAA2A")
        paint.strokeWidth = 2f
        lineCount = 40

        onValueChange = object : OnValueChangeListener {
            override fun onChange(value: Int) {
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        paint.color = Color.parseColor("#FFAA2A")
        // Triangle from the left end at mid-height to the right end, rising to 10% of the height,
        // giving a ramp that grows left to right.
        val path = Path()
        path.moveTo(paddingLeft.toFloat(), height*0.5f)
        path.lineTo(width.toFloat()-paddingRight , height*0.5f)
        path.lineTo(width.toFloat()-paddingRight, height * 0.1f)
        path.close()

        canvas!!.drawPath(path, paint)


        paint.color = Color.WHITE
        paint.setShadowLayer(10f, 0f, 0f, Color.GRAY)
        //新的点
        val pointerPath = Path()
        // The pointer's base x is the track fraction minus 10, and the shape spans 30px from
        // there, so its tip sits 5px right of the exact position. With a 280px track and indexP
        // 255, the tip is 5px right of the track end.
        pointerPath.moveTo(paddingLeft + ((width-(paddingLeft+paddingRight))*(indexP/255F) - 10f), height*0.05f)
        pointerPath.lineTo(paddingLeft + 0F + ((width-(paddingLeft+paddingRight))*(indexP/255F)- 10f), height*0.5f)
        pointerPath.lineTo(paddingLeft + 15F + ((width-(paddingLeft+paddingRight))*(indexP/255F)- 10f), height*0.6f)
        pointerPath.lineTo(paddingLeft + 30F + ((width-(paddingLeft+paddingRight))*(indexP/255F)- 10f), height*0.5f)//right bottom
        pointerPath.lineTo(paddingLeft + 30F + ((width-(paddingLeft+paddingRight))*(indexP/255F)- 10f), height*0.05f)
        pointerPath.close()

        canvas.drawPath(pointerPath, paint)

        paint.color = Color.parseColor("#FFAA2A")
        paint.textSize = 32F
        paint.setShadowLayer(0F, 0f, 0f, Color.GRAY)
        // The label maps 0..255 onto 5..100. For example, 128 gives 128/255*95+5 = 52.68, shown as
        // 52. Larger numbers are moved further left so the wider text stays under the pointer.
        if ((indexP/255F*95).toInt() == 0){
            canvas.drawText((indexP/255F*95+5).toInt().toString(), 0F+9, height*0.8f, paint)
        }else if ((indexP/255F*95+5).toInt() < 10){
            canvas.drawText((indexP/255F*95+5).toInt().toString(), width*(indexP/255F)-9, height*0.8f, paint)
        }else if ((indexP/255F*95+5).toInt() < 100){
            canvas.drawText((indexP/255F*95+5).toInt().toString(), width*(indexP/255F)-18, height*0.8f, paint)
        }else if ((indexP/255F*95+5).toInt() == 100) {
            canvas.drawText((indexP / 255F * 95 + 5).toInt().toString(), width * (indexP / 255F) - 72, height*0.8f, paint)
        }
        Util.loge("${(indexP/255F*95+5).toInt()} value")
    }

    fun setValue(value: Int) {
        indexP = value
        if (indexP <= 0)
            indexP = 0
        invalidate()
    }

    fun addValue() {
        if (indexP >= 255) {
            invalidate()
            return
        }
        // Steps of 5 from 0 reach 255 in 51 calls, and the if below keeps the value from passing
        // 255.
        indexP += 5
        if (indexP >= 255)
            indexP = 255

        // The listener gets 0..100, not the label's 5..100. For example, 128 gives 50 here but the
        // label shows 52.
        onValueChange.onChange((indexP/255F*100).toInt())
        invalidate()
    }

    fun subValue() {
        if (indexP == 0) {
            invalidate()
            return
        }
        indexP -= 5
        if (indexP <= 0)
            indexP = 0

        onValueChange.onChange((indexP/255F*100).toInt())
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec))
    }

    /**
     * The default is 200px. EXACTLY uses the given size, AT_MOST uses the smaller of 200 and the
     * limit, and UNSPECIFIED keeps 200.
     */
    private fun measureSize(measureSpec: Int): Int {
        var result = 200 // 默认为200px

        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        when (specMode) {
            // We were told how big to be
            MeasureSpec.EXACTLY -> result = specSize
            // The child can be as large as it wants up to the specified size
            MeasureSpec.AT_MOST -> result = Math.min(result, specSize)
            // The parent has not imposed any constraint on the child
            MeasureSpec.UNSPECIFIED -> {
            }
            else -> {
            }
        }

        return result
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.action) {
            // Touch x from the track's left end, as a fraction of the track width, scaled to 0..255.
            MotionEvent.ACTION_DOWN -> this.indexP = ((event.x - paddingLeft) / (width-(paddingLeft+paddingRight))*255).toInt().coerceIn(0, 255)
            MotionEvent.ACTION_MOVE -> {
                // With a left padding of 20, a width of 320 and a right padding of 20, x = 160
                // gives 140/280*255 = 127.5, which truncates to 127.
                this.indexP = ((event.x - paddingLeft) / (width-(paddingLeft+paddingRight))*255).toInt()
                if (this.indexP <= 0)
                    this.indexP = 0

                if (this.indexP >= 255)
                    this.indexP = 255
            }
            else -> {
            }
        }
        // This also runs for up and cancel events, so the listener hears the final value again.
        onValueChange.onChange((indexP/255F*100).toInt())
        invalidate()
        // Returning true consumes the down event, so the view keeps receiving the move events that
        // drag the pointer.
        return true
    }

    fun setOnValueChangeListener(onValueChangeListener: OnValueChangeListener) {
        this.onValueChange = onValueChangeListener
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        mWidth = this.width
        mHeight = this.height
        invalidate()
    }

    companion object {
        interface OnValueChangeListener {
            fun onChange(value: Int)
        }
    }
}
