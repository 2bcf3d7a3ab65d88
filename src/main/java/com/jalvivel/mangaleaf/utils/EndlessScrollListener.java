package com.jalvivel.mangaleaf.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int visibleThreshold = 6;

	public abstract void onLoadMore();

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// Other layout managers never trigger loading.
		if(layoutManager instanceof GridLayoutManager) {
			GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
			// Fires on every scroll event while this holds, so onLoadMore must tolerate repeats.
			// With findLastVisibleItemPosition() at 20, any getItemCount() up to 26 triggers it.
			if(layoutManager.getItemCount() <= gridLayoutManager.findLastVisibleItemPosition() + this.visibleThreshold) {
				this.onLoadMore();
			}
		}

	}
}
