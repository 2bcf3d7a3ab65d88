/*
 * Pins the order that VersionUtils.comparator.compareVersions gives to file names. sorted copies
 * the names into a list and sorts it with that comparator. The cases cover numeric parts that
 * compare as numbers, a name without a number coming first, and a hyphen read as a separator. They
 * also cover equal numbers falling back to text in both directions, and equal names comparing as
 * 0.
 */
package com.jalvivel.mangaleaf.reader;

import static org.junit.Assert.assertEquals;

import com.jalvivel.mangaleaf.utils.VersionUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order a local folder's images are read in (MangaReaderViewModel.loadFolder sorts them with VersionUtils). */
public class PageOrderTest {
    private static List<String> sorted(String... names) {
        // The names are copied into an ArrayList, so the sort does not reorder the varargs array
        // that Arrays.asList would be backed by.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(VersionUtils.comparator::compareVersions);
        return list;
    }

    @Test
    public void namesSortByTheirNumbersThenByText() {
        // By plain string order "10.png" would come before "2.png", so this order shows that the
        // digits are compared as numbers.
        assertEquals(List.of("1.png", "2.png", "10.png"), sorted("10.png", "2.png", "1.png"));
        assertEquals(List.of("ch1_p9.jpg", "ch1_p10.jpg", "ch2_p1.jpg"), sorted("ch2_p1.jpg", "ch1_p10.jpg", "ch1_p9.jpg"));
        // cover.png has no number and sorts first. v1.png comes before v1.1.png, so when the
        // shared numeric parts are equal, the name with fewer parts comes first.
        assertEquals(List.of("cover.png", "v1.png", "v1.1.png"), sorted("v1.1.png", "v1.png", "cover.png"));
        // a hyphen before a number is a separator, not a minus sign
        assertEquals(List.of("page-1.png", "page-2.png", "page-10.png"), sorted("page-10.png", "page-2.png", "page-1.png"));
        // names with the same numbers fall back to their text, both ways round
        assertEquals(List.of("a.png", "b.png", "c.png"), sorted("c.png", "b.png", "a.png"));
        // Only the sign is asserted, because a comparator may return any magnitude.
        assertEquals(-1, Integer.signum(VersionUtils.comparator.compareVersions("a1.png", "b1.png")));
        assertEquals(1, Integer.signum(VersionUtils.comparator.compareVersions("b1.png", "a1.png")));
        assertEquals(0, VersionUtils.comparator.compareVersions("1.png", "1.png"));
    }
}
