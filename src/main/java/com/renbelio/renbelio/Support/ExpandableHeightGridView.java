/*
 * Switches a GridView between normal measuring and measuring all of its rows, controlled by the
 * expanded flag.
 */
package com.renbelio.renbelio.Support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// A GridView that, once expanded, takes the height of all its rows (for use inside a ScrollView)
public class ExpandableHeightGridView extends GridView {

    boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top
            // two bits hold the mode. AT_MOST with that size lets the grid grow to fit every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Storing the measured height in the layout params keeps that height on later passes.
            // This needs the view to have layout params, which it gets once it has been added to a
            // parent.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
