/*
 * Hide-animation callback that runs the superclass handling first, then forces the button to
 * INVISIBLE, so FABBehavior's not-visible check can show it again.
 */
package com.jalvivel.mangaleaf.ui.view;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class HideCallback extends FloatingActionButton.OnVisibilityChangedListener {

	HideCallback() {
	}

	@Override
	public void onHidden(FloatingActionButton fab) {
		super.onHidden(fab);
		// leave the hidden button invisible rather than gone
		if (fab != null) {
			fab.setVisibility(View.INVISIBLE);
		}
	}

}
