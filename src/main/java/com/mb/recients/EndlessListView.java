/*
 * A ListView that listens to its own scrolling and asks an EndlessListener for the next page once
 * the last row is fully on screen. isLoading blocks repeat requests until the loader calls
 * finishedload. LastCallLog holds the id of the last call-log row read, so the next query
 * continues below it.
 */
package com.mb.recients;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    private EndlessListener listener;
    /**
     * Set by each load request and cleared only by finishedload; onScroll fires repeatedly while
     * the bottom stays visible, so without this flag one scroll would queue many loads.
     */
    private boolean isLoading = false;
    private int scrollpos;
    /**
     * 0 means read from the newest call. After a page ending at id 120, the reader queries _ID <
     * 120.
     */
    private int LastCallLog;
    private RecientListAdapter adapter;

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public EndlessListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if(this.getAdapter() == null)
            return;
        
        if(this.getAdapter().getCount() == 0)
            return;

        // Load more when the last row is fully visible
        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1 &&
            view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight() &&
            !isLoading) {
               Log.d("onscroll","Loading more " + scrollpos);
               scrollpos = view.getLastVisiblePosition();
               isLoading = true;
               listener.loadData(false);
               view.setVerticalScrollbarPosition(scrollpos);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A finger drag asks the listener to hide the dialer.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL){
			listener.toggleDialer(false);
	    }
						
	}

	 public EndlessListener getListener() {
	      return listener;
	   }

    public void finishedload()
    {
    	this.isLoading = false;
    }
    
    public void setLastCallLog(int In)
    {
    	LastCallLog = In;
    }
    
    public int getLastCallLog()
    {
    	return LastCallLog;
    }
    
    public void setAdapter(RecientListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
       
    }
    
    public interface EndlessListener {
    	void loadData(boolean reset);
    	void toggleDialer(Boolean boo);
    }
}
