/*
 * Handles left swipes on a news list with dragging disabled. It paints a coloured strip and an
 * icon in the space the row uncovers. Each frame looks up the message behind the row through
 * newsItems and Global.group, then picks the look from its read flag. newsItems must therefore
 * match the adapter's order. The swipe action itself is left to subclasses.
 */
package de.teldaza.meinestadt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

abstract class SwipeToReadCallback(
    val context: Context,
    var newsItems: ArrayList<String> = ArrayList()
) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * The icon is replaced on every draw. The intrinsic sizes below are taken once from icon_read
     * and used for the unread icon as well.
     */
    private var icon: Drawable = ContextCompat.getDrawable(context, R.drawable.icon_read)!!
    private val intrinsicWidth: Int = icon.intrinsicWidth
    private val intrinsicHeight: Int = icon.intrinsicHeight
    private val background = ColorDrawable()
    private var backgroundColor: Int = Color.LTGRAY
    /**
     * CLEAR mode erases pixels instead of painting over them.
     */
    private val clearPaint: Paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    /**
     * Returning false means rows never move, which matches the zero drag directions passed to
     * SimpleCallback.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // newsItems maps the adapter position to a message key, and that message decides the look:
        // a read message gets the unread icon on red, otherwise the read icon on grey.
        var entry = Global.group!!.messages[newsItems[viewHolder.adapterPosition]]!!
        if (entry.read) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_unread)!!
            backgroundColor = Color.RED
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_read)!!
            backgroundColor = Color.LTGRAY
        }
        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        // dX of 0 with no active touch means the swipe was released back to its start.
        val isCanceled = dX == 0f && !isCurrentlyActive

        if (isCanceled) {
            clearCanvas(c, itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // Draw the swipe background
        background.color = backgroundColor
        // dX is negative on a left swipe, so the strip runs from right+dX to the right edge. For
        // example, right 1080 and dX -300 give 780 to 1080.
        background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        background.draw(c)

        // Calculate position of the read/unread icon
        val iconTop = itemView.top + (itemHeight - intrinsicHeight) / 2
        // The margin equals the vertical gap, so the icon is inset from the right as far as from
        // the top. For example, height 200 and icon 80 give margin 60 and iconLeft = right - 140.
        val iconMargin = (itemHeight - intrinsicHeight) / 2
        val iconLeft = itemView.right - iconMargin - intrinsicWidth
        val iconRight = itemView.right - iconMargin
        val iconBottom = iconTop + intrinsicHeight

        // Draw the read/unread icon
        icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
        icon.draw(c)

        // The superclass call applies the translation to the row itself, so the row is drawn over
        // the background.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }
}
