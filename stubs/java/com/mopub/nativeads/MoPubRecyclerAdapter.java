// Stand-in: replaces the MoPub SDK's com.mopub.nativeads.MoPubRecyclerAdapter (no ads). It shows the
// wrapped adapter's items unchanged (no ad rows: isAd is false, positions are the original ones) and
// passes the wrapped adapter's change notifications on.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Unlike MoPub's adapter, which inserts native ad rows among the wrapped adapter's items, this one
 * adds no rows. Positions map one to one, the activity and positioning are ignored, and loadAds
 * and registerAdRenderer do nothing.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final RecyclerView.Adapter originalAdapter;
  private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      if (itemCount == 1) {
        notifyItemMoved(fromPosition, toPosition);
      } else {
        notifyDataSetChanged();
      }
    }
  };

  public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
      MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
    this.originalAdapter = originalAdapter;
    super.setHasStableIds(originalAdapter.hasStableIds());
    originalAdapter.registerAdapterDataObserver(dataObserver);
  }

  public void registerAdRenderer(MoPubStaticNativeAdRenderer adRenderer) {
  }

  public void loadAds(String adUnitId) {
  }

  public boolean isAd(int position) {
    return false;
  }

  public int getOriginalPosition(int position) {
    return position;
  }

  public void destroy() {
    originalAdapter.unregisterAdapterDataObserver(dataObserver);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return originalAdapter.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    originalAdapter.onBindViewHolder(holder, position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
    originalAdapter.onBindViewHolder(holder, position, payloads);
  }

  @Override
  public int getItemCount() {
    return originalAdapter.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    return originalAdapter.getItemViewType(position);
  }

  @Override
  public long getItemId(int position) {
    return originalAdapter.getItemId(position);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    originalAdapter.onViewRecycled(holder);
  }

  @Override
  public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
    return originalAdapter.onFailedToRecycleView(holder);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    originalAdapter.onViewAttachedToWindow(holder);
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    originalAdapter.onViewDetachedFromWindow(holder);
  }
}
