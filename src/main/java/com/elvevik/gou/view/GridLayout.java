/*
 * A ViewGroup that places its children in a fixed two-column grid with 10 dp between columns and
 * 18 dp between rows. onMeasure gives every child the same exact width and sums the tallest child
 * of each row into the group's height; onLayout then places the children left to right, starting a
 * new row after each last column. The two methods must use the same column width and spacing
 * rules, or the layout will not match the measured height.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elvevik.gou.helper.AppUtils;

public class GridLayout extends ViewGroup{

    private int mColumns = 1;
    private int mVerticalSpace = 0;
    private int mHorizontalSpace = 0;
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor always sets two columns and ignores the XML attributes; the fallbacks in
        // onLayout and onMeasure only matter if these fields are changed.
        mColumns = 2;
        mVerticalSpace = AppUtils.DpUtils.dpToPx(context, 18.0f);
        mHorizontalSpace = AppUtils.DpUtils.dpToPx(context, 10.0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count  = getChildCount();
        if(count == 0){
            return;
        }
        int specWidth = r - l - getPaddingLeft() - getPaddingRight();
        final int columns = mColumns > 0 ? mColumns : 1;
        final int horizontalSpace = mHorizontalSpace > 0 ? mHorizontalSpace : 0;
        final int verticalspace = mVerticalSpace > 0 ? mVerticalSpace : 0;
        // Example: 720 px of content width with a 20 px gap gives (720 - 20) / 2 = 350 px per
        // child.
        int childWidth = (specWidth - (columns -1) * horizontalSpace)/columns;
        int topPos = getPaddingTop();
        int rowNum = 0 ;
        int heightBySameRow = 0;
        int leftPos = getPaddingLeft();
        for(int i = 0; i<count; i++){
            View child = getChildAt(i);
            int  height = child.getMeasuredHeight();
            child.layout(leftPos, topPos, leftPos + childWidth, topPos + height);
            // Each row advances by its tallest child, so shorter children in the same row leave
            // space below them.
            heightBySameRow = heightBySameRow >= height? heightBySameRow:height;
            // rowNum is the index of the current column, so a row ends once it reaches the last
            // one; a partial last row needs no advance.
            if(rowNum >= columns -1){
                rowNum = 0;
                topPos += heightBySameRow + verticalspace;
                heightBySameRow = 0;
                leftPos = getPaddingLeft();
            }else {
                leftPos += childWidth + horizontalSpace;
                ++rowNum;
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if(widthSize > 0) {
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            final int specWidth = widthSize - paddingLeft - paddingRight;
            final int columns = mColumns >0? mColumns:1;
            final int space = mVerticalSpace >0? mVerticalSpace:0;
            int childWidth = (specWidth - (columns -1)*(mHorizontalSpace >0? mHorizontalSpace:0))/columns;
            final int count = getChildCount();
            int totalHeight = 0;
            int heightBySameRow = 0;
            int rowNum = 0;
            int rowCount = 0;
            for(int i = 0; i< count; i++){
                final View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));
                final int  height = child.getMeasuredHeight();
                heightBySameRow = heightBySameRow >= height ? heightBySameRow:height;
                // A row is closed at the last column or at the last child, so a final half-full
                // row is still counted.
                if(rowNum < (columns-1) && i != (count -1)){
                    rowNum += 1;
                    continue;
                }else {
                    totalHeight += heightBySameRow;
                    // The gap is added only before rows after the first. Example: heights 100 and
                    // 120 in row one and 80 in row two, with a 36 px gap, give 120 + 36 + 80 =
                    // 236.
                    if(rowCount >0) {
                        totalHeight += space;
                    }
                    rowCount++;
                    rowNum = 0;
                    heightBySameRow = 0;
                }
            }
            final int heightSize = totalHeight + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = heightSize;
        }
        setMeasuredDimension(widthSize, heightMeasureSpec);
    }
}
