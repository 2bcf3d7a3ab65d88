package com.jalvivel.mangaleaf.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionUtils {

	public static final VersionUtils.VersionComparator comparator = new VersionUtils.VersionComparator();
	public static final class VersionComparator {

		private final ArrayList<Double> extractNumbers(String s) {
			ArrayList<Double> numbers = new ArrayList<>();
			// Long digit runs parse as doubles and lose precision rather than overflow.
			Matcher matcher = Pattern.compile("\\d+").matcher(s);
			while(matcher.find()) {
				String group = matcher.group();
				numbers.add(Double.parseDouble(group));
			}

			return numbers;
		}

		// compares the numbers in both strings one by one, then their count, then the text
		public final int compareVersions(String s1, String s2) {
			ArrayList numbers1 = extractNumbers(s1);
			ArrayList numbers2 = extractNumbers(s2);
			int i = 0;

			int size1;
			// Example: "1.10" against "1.9" gives [1, 10] and [1, 9], so the result is 1 at index
			// 1.
			for(size1 = numbers1.size(); i < size1; ++i) {
				if(i >= numbers2.size()) {
					break;
				}

				double value = (Double)numbers1.get(i);
				Object other = numbers2.get(i);
				if(value > ((Number)other).doubleValue()) {
					return 1;
				}

				value = (Double)numbers1.get(i);
				other = numbers2.get(i);
				if(value < ((Number)other).doubleValue()) {
					return -1;
				}
			}

			if(size1 > numbers2.size()) {
				return 1;
			} else if(size1 < numbers2.size()) {
				return -1;
			} else {
				// When the number lists are equal, the text decides.
				return s1.compareTo(s2);
			}
		}

		private VersionComparator() {
		}
	}
}
