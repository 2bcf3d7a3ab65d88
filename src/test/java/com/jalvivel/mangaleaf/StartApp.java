/*
 * Builds MainActivity through Robolectric's lifecycle and relies on AppTest.waitFor to pump the
 * main looper while the grid loads. It then draws the decor view into a bitmap; NATIVE graphics
 * mode is what makes that drawing produce real pixels.
 */
package com.jalvivel.mangaleaf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivel.mangaleaf.ui.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ua.sytor.mangareader.R;

/**
 * The start (README: mvn test -Dtest=StartApp): launches MainActivity as the launcher would, with
 * the stand-in site, waits for the explore grid, prints what the screen lists and saves a picture
 * of it to target/start.png. The normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws IOException {
        // visible() attaches the window, which gives the views a size; without it the decor view
        // would be 0 by 0 and createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        long settle = System.currentTimeMillis() + 2000;
        // Waiting on a time condition keeps the looper pumping for two seconds, so images and
        // animations that arrive after the first items can finish.
        waitFor(() -> System.currentTimeMillis() > settle);
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Only attached children are visited, so rows outside the screen are not printed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title);
            if (title != null) System.out.println("Manga: " + title.getText());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        // Creates the target directory if it is missing; the stream below would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
