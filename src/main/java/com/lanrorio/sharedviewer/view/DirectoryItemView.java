/*
 * Draws one item of a chain of directory items, each showing a title and a tail image. An item
 * marked last is drawn pressed, and when an item's pressed look changes it also rewrites the
 * previous item's tail so the two pieces meet. Items that are not last get press feedback on touch
 * down and return to normal on up or cancel. Clicks on the whole item reach the outside listener
 * with this item as the source.
 */
package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrorio.sharedviewer.R;

public class DirectoryItemView extends LinearLayout
    implements View.OnClickListener, View.OnTouchListener {
    private static String TAG = DirectoryItemView.class.getSimpleName();
    /**
     * Starts true, so onTouch gives no press feedback until setLast(false) is called, even though
     * the constructor applies only the normal text colour.
     */
    private boolean isLast = true;
    /**
     * Chooses the tail3 drawable variants in onTouch; the owner sets it for the item just before
     * the last.
     */
    private boolean isLastButOne = false;
    private OnClickListener l;
    private TextView titleView;

    private ImageView tailView;
    /**
     * The previous item, whose tail image this item rewrites when its own pressed look changes;
     * null for the first item.
     */
    private DirectoryItemView preItem;

    public DirectoryItemView(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(
                R.layout.directory_list_item, null);
        this.addView(v);
        titleView = (TextView) v.findViewById(R.id.name);
        tailView = (ImageView) v.findViewById(R.id.tail);
        titleView.setTextColor(getResources().getColor(
                R.color.directory_normal_text));
        // Calls super because setOnClickListener is overridden to store the outside listener; this
        // view registers itself so onClick can forward with itself as the source.
        super.setOnClickListener(this);
        super.setOnTouchListener(this);
    }

    public void setPreItem(DirectoryItemView item) {
        this.preItem = item;
    }
    
    /**
     * Must follow setPreItem, since the previous item's tail is updated only when preItem is
     * already set.
     */
    public void setLast(boolean isLast) {

        this.isLast = isLast;

        if (isLast) {
            tailView.setImageResource(R.drawable.directory_pressed_tail);
            titleView.setBackgroundResource(R.drawable.directory_pressed_head);
            titleView.setTextColor(getResources().getColor(
                    R.color.directory_pressed_text));
            // The previous item's tail becomes normal_tail3 whenever this item is drawn pressed
            // and normal_tail2 otherwise, the same pairing onTouch uses.
            if (null != preItem) {
                preItem.setTailImage(R.drawable.directory_normal_tail3);
            }
        } else {

            tailView.setImageResource(R.drawable.directory_normal_tail2);
            titleView.setBackgroundResource(R.drawable.directory_normal_head);
            titleView.setTextColor(getResources().getColor(
                    R.color.directory_normal_text));
            if (null != preItem) {
                preItem.setTailImage(R.drawable.directory_normal_tail2);
            }
        }

    }
    
    public void setLastButOne(boolean isLastButOne) {
        this.isLastButOne = isLastButOne;
    }

    public void setTailImage(int resId) {
        tailView.setImageResource(resId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only non-last items react; the last item keeps the pressed look it got from
        // setLast(true).
        if (!isLast) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                titleView
                        .setBackgroundResource(R.drawable.directory_pressed_head);

                titleView.setTextColor(getResources().getColor(
                        R.color.directory_pressed_text));
                if (null != preItem) {
                    preItem.setTailImage(R.drawable.directory_normal_tail3);
                }
                if (isLastButOne) {
                    tailView.setImageResource(R.drawable.directory_pressed_tail3);
                } else {
                    tailView.setImageResource(R.drawable.directory_pressed_tail2);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {

                titleView.setBackgroundResource(R.drawable.directory_normal_head);
                titleView.setTextColor(getResources().getColor(
                        R.color.directory_normal_text));
                if (null != preItem) {
                    preItem.setTailImage(R.drawable.directory_normal_tail2);
                }
                if (isLastButOne) {
                    tailView.setImageResource(R.drawable.directory_normal_tail3);
                } else {
                    tailView.setImageResource(R.drawable.directory_normal_tail2);
                }
               
            }
        }

        // Returning false leaves the event unconsumed, so the framework's click handling still
        // runs and onClick fires.
        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.l = l;
    }

    @Override
    public void onClick(View v) {
        // The outside listener receives this item rather than the inner inflated view; it must
        // have been set through setOnClickListener before any click.
        l.onClick(this);
    }

}
