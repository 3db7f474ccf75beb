// Stand-in for com.paging.listview.PagingListView (android-pagination library, not served):
// a ListView that asks its Pagingable for more items when its end is in view (at once while it is
// still empty, so the first page loads when it is first laid out), showing a
// loading footer (com.paging.listview.R.string.loading) while the next page loads.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingableListener;
    private boolean hasMoreItems;
    private boolean isLoading;
    private TextView loadingView;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        loadingView = new TextView(getContext());
        loadingView.setText(R.string.loading);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(padding, padding, padding, padding);

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMoreItems && !isLoading && pagingableListener != null) {
                    setIsLoading(true);
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading && getFooterViewsCount() == 0) {
            addFooterView(loadingView, null, false);
        } else if (!isLoading) {
            removeFooterView(loadingView);
        }
    }
}
