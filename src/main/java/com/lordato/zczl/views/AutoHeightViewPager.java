package com.lordato.zczl.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lordato.zczl.adapter.ProjectAdapter;

/**
 * A ViewPager whose height follows the current item's page instead of filling its spec.
 */
public class AutoHeightViewPager extends ViewPager{

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The current item's page is measured with the pager's own specs. Children stand in the
        // order their pages were made, so a ProjectAdapter's page is found through its fragment.
        View view = getAdapter() instanceof ProjectAdapter && getCurrentItem() < getAdapter().getCount()
                ? ((ProjectAdapter) getAdapter()).getItem(getCurrentItem()).getView() : getChildAt(getCurrentItem());
        if (view != null)
            view.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),
                measureHeight(heightMeasureSpec, view));
    }

    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the given size. Otherwise the child height is used, capped under AT_MOST:
        // a child of 600 with AT_MOST 500 gives 500. With no child the result is 0.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void measeureView(View views){
        int width = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        views.measure(width,height);
        int measuredHeight = views.getMeasuredHeight();
        int measuredWidth = views.getMeasuredWidth();
    }
}
