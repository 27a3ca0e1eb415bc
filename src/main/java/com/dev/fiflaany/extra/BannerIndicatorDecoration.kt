/*
 * Draws page dots for a horizontal banner RecyclerView and reserves space for them. getItemOffsets
 * adds a strip below each item. onDrawOver paints one circle per adapter item as a centred row
 * inside that strip, dark for the active position and light for the rest. It needs a
 * LinearLayoutManager; with another layout manager or no adapter, nothing is drawn.
 */
package com.dev.fiflaany.extra

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Page dots under the horizontal banner carousel: one dot per banner, the current one drawn dark.
 * Each banner gets room below it for the dots.
 */
class BannerIndicatorDecoration : RecyclerView.ItemDecoration() {

    private val density = Resources.getSystem().displayMetrics.density
    /**
     * 16 dp in pixels, which is the height of the strip the dots sit in. At density 2 this is 32
     * px.
     */
    private val indicatorHeight = (16 * density).toInt()
    private val dotRadius = 3 * density
    private val dotSpacing = 8 * density
    private val activeColor = Color.parseColor("#333333")
    private val inactiveColor = Color.parseColor("#BDBDBD")
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val itemCount = parent.adapter?.itemCount ?: return
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        // The settled banner is the completely visible one; mid-scroll, the first visible one.
        var activePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        if (activePosition == RecyclerView.NO_POSITION) {
            activePosition = layoutManager.findFirstVisibleItemPosition()
        }

        // Example with 3 items at density 2 (radius 6 px, spacing 16 px): the row is 3 × 12 + 2 ×
        // 16 = 68 px wide. x therefore starts at (width − 68) / 2 + 6, the centre of the first
        // dot.
        val totalWidth = itemCount * 2 * dotRadius + (itemCount - 1) * dotSpacing
        var x = (parent.width - totalWidth) / 2f + dotRadius
        // The vertical middle of the strip that getItemOffsets reserves at the bottom.
        val y = parent.height - indicatorHeight / 2f
        for (i in 0 until itemCount) {
            paint.color = if (i == activePosition) activeColor else inactiveColor
            c.drawCircle(x, y, dotRadius, paint)
            x += 2 * dotRadius + dotSpacing
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = indicatorHeight
    }
}
