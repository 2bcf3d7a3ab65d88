/*
 * Shows a chapter's pages in a RecyclerView with one BigImageView per ChapterPage. Each page loads
 * from its local file path when there is one, and from its image link otherwise. Callers set the
 * page list directly, and both the item count and binding treat a null list as empty. Each holder
 * acts as its own image loader callback, switching between the progress bar and the error layout.
 * Its retry button reloads the page at the holder's current adapter position, and recycled holders
 * release their SubsamplingScaleImageView.
 */
package com.jalvivel.mangaleaf.ui.activity.manga;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import ua.sytor.mangareader.R;

public final class MangaPageAdapter extends RecyclerView.Adapter<MangaPageAdapter.PageViewHolder> {

  /**
   * Non-static so that the retry listener can read the enclosing adapter's current page list.
   */
  public final class PageViewHolder extends RecyclerView.ViewHolder implements ImageLoader.Callback {
    private final BigImageView image;
    private final ProgressBar progressBar;
    private final View errorLayout;
    private final Button retryButton;

    /**
     * Get the image view used by this holder.
     */
    public final BigImageView getImage() {
      return image;
    }

    public PageViewHolder(final View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.image);
      progressBar = itemView.findViewById(R.id.progress_bar);
      errorLayout = itemView.findViewById(R.id.error_layout);
      retryButton = itemView.findViewById(R.id.retry_button);
      // The holder registers itself as the callback, so load progress, failure and success drive
      // its own progress bar and error layout.
      image.setImageLoaderCallback(this);
      // Calling onStart here makes a new holder start with the progress bar visible and the error
      // layout hidden, before any load reports back.
      onStart();
      retryButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          List<ChapterPage> pages = MangaPageAdapter.this.getPages();
          if (pages != null) {
            // getAdapterPosition can be NO_POSITION (-1) or past the end after the list changes.
            // getOrNull returns null in both cases, so the click does nothing.
            ChapterPage page = CollectionsKt.getOrNull(pages, PageViewHolder.this.getAdapterPosition());
            if (page != null) {
                MangaPageAdapter.bindImage(MangaPageAdapter.this, PageViewHolder.this.getImage(), page);
            }
          }
        }
      });
    }

    @Override
    public void onCacheHit(int imageType, File image) {
    }

    @Override
    public void onCacheMiss(int imageType, File image) {
    }

    @Override
    public void onFail(Exception error) {
      // Shows the error layout with its retry button. onStart and onSuccess hide it again.
      errorLayout.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(int progress) {
      Log.d("MangaReader", "progress " + progress);
      progressBar.setProgress(progress);
      progressBar.invalidate();
    }

    @Override
    public void onStart() {
      progressBar.setVisibility(View.VISIBLE);
      errorLayout.setVisibility(View.GONE);
      progressBar.setProgress(1);
    }
    
    @Override
    public void onSuccess(File image) {
      progressBar.setVisibility(View.GONE);
      errorLayout.setVisibility(View.GONE);
    }

  }public static final class Companion {
   private Companion() {
   }

   public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
   }
}

  /**
   * Null until setPages is called. setPages does not notify the adapter, so the caller has to
   * notify RecyclerView after replacing the list.
   */
  private List<ChapterPage> pages;
  public static final MangaPageAdapter.Companion Companion = new MangaPageAdapter.Companion((DefaultConstructorMarker)null);

  public final List<ChapterPage> getPages() {
    return pages;
  }

  public final void setPages(List<ChapterPage> value) {
    this.pages = value;
  }

  @Override
  public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_manga_page_item, parent, false);
    return new MangaPageAdapter.PageViewHolder(view);
  }

  @Override
  public int getItemCount() {
    List<ChapterPage> pages = this.pages;
    return pages != null ? pages.size() : 0;
  }

  @Override
  public void onViewRecycled(PageViewHolder holder) {
    recycleImage(holder);
  }

  /**
   * Runs the base onViewRecycled, then frees the SubsamplingScaleImageView. The null check skips
   * views that have no SSIV.
   */
  public void recycleImage(PageViewHolder holder) {
    super.onViewRecycled(holder);
    SubsamplingScaleImageView ssiv = holder.getImage().getSSIV();
    if (ssiv != null) {
      ssiv.recycle();
    }

  }

  @Override
  public void onBindViewHolder(PageViewHolder holder, int position) {
    bindPage(holder, position);
  }

  public void bindPage(PageViewHolder holder, int position) {
    // A null list or an out-of-range position leaves the holder untouched, so it keeps whatever
    // image it last showed.
    if (this.pages != null) {
      ChapterPage page = CollectionsKt.getOrNull(this.pages, position);
      if (page == null) {
        return;
      }

      this.loadImage(holder.getImage(), page);
    }


  }

  // Shows the local file when there is one, otherwise the remote image.
  private final void loadImage(BigImageView image, ChapterPage page) {
    CharSequence file = page.getFile();
    // A null or empty path both count as no file. For example, a page whose file is "" loads its
    // image link instead.
    boolean usePage = file == null || file.length() == 0;


    Uri uri;
    if (usePage) {
      uri = Uri.parse(page.getImage());
    } else {
      uri = Uri.parse(page.getFile());
    }

    image.showImage(uri);
  }

  /**
   * A static entry point that the holder's retry listener uses to reach the private loadImage.
   */
  public static final void bindImage(MangaPageAdapter adapter, BigImageView image, ChapterPage page) {
    adapter.loadImage(image, page);
  }

}
