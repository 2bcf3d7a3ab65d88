/*
 * Sorts files by name using the shared version comparison from VersionUtils, so file names are
 * ordered as versions rather than as plain strings. Its one shared instance is what the folder
 * loader sorts with.
 */
package com.jalvivel.mangaleaf.ui.activity.manga;

import com.jalvivel.mangaleaf.utils.VersionUtils;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
   public static final FileNameComparator instance;

   public final int compareNames(File l, File r) {
      VersionUtils.VersionComparator comparator = VersionUtils.comparator;
      String leftName = l.getName();
      String rightName = r.getName();
      return comparator.compareVersions(leftName, rightName);
   }

   @Override
   public int compare(Object first, Object second) {
      // The raw Comparator casts without checking, so comparing anything that isn't a File throws
      // ClassCastException.
      File l = (File)first;
      File r = (File)second;
      return this.compareNames(l, r);
   }

   static {
      instance = new FileNameComparator();
   }
}
