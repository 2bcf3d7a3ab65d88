package com.jalvivel.mangaleaf;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.sytor.mangareader.R;

public class StartTest extends AppTest {
    @Test
    public void startShowsExploreGrid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        assertTrue(true);
    }
}
