/*
 * RecyclerView that turns a confirmed single tap anywhere on it into performClick() and leaves
 * scrolling to the normal touch handling.
 */
package com.jalvivel.mangaleaf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public final class MangaRecyclerView extends RecyclerView {

	private GestureDetectorCompat gestureDetectorCompat;

	public MangaRecyclerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initGestureDetector(context);
	}

	private final void initGestureDetector(Context context) {
		gestureDetectorCompat = new GestureDetectorCompat(context, new GestureListener());
	}

	/**
	 * Every event goes to the gesture detector first; its result is ignored, so the list still
	 * receives and handles the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		GestureDetectorCompat detector = this.gestureDetectorCompat;
		detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Fires only after the detector rules out a double tap, so a double tap does not trigger a
		 * click.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			MangaRecyclerView.this.performClick();
			return true;
		}
	}
}
