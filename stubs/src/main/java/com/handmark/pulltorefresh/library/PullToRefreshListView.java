/*
 * Replacement for the open pull-to-refresh library (not served as a jar): a view group that
 * holds the ListView it hands out.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Unlike the library's view, pulling here never refreshes.
 */
public class PullToRefreshListView extends FrameLayout {
    private final ListView mRefreshableView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = new ListView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return mRefreshableView;
    }
}
