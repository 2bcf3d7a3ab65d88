package com.jalvivel.mangaleaf.ui.activity.manga;

import com.jalvivel.mangaleaf.utils.VersionUtils;

import java.io.File;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Orders files by name using the VersionUtils version comparison, not plain string order.
 */
final class FileNameComparator implements Comparator {
   public static final FileNameComparator instance;

   public final int compareNames(File l, File r) {
      VersionUtils.VersionComparator it = VersionUtils.comparator;
      Intrinsics.checkExpressionValueIsNotNull(l, "p1");
      String leftName = l.getName();
      Intrinsics.checkExpressionValueIsNotNull(leftName, "p1.name");
      Intrinsics.checkExpressionValueIsNotNull(r, "p2");
      String rightName = r.getName();
      Intrinsics.checkExpressionValueIsNotNull(rightName, "p2.name");
      return it.compareVersions(leftName, rightName);
   }

   @Override
   public int compare(Object first, Object second) {
      // Raw Comparator, so non-File arguments throw ClassCastException on these casts.
      File l = (File)first;
      File r = (File)second;
      return this.compareNames(l, r);
   }

   static {
      instance = new FileNameComparator();
   }
}
