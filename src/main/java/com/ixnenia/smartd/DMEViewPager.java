/*
 * ViewPager that never intercepts touches while page 0 is current, so that page's own views
 * receive every drag; on other pages, swipes change pages as usual.
 */
package com.ixnenia.smartd;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DMEViewPager extends ViewPager{
	public DMEViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DMEViewPager(Context context) {
		super(context);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        if(getCurrentItem()==0) {
        	return false;
        }
        return super.onInterceptTouchEvent(event);
    }

}
