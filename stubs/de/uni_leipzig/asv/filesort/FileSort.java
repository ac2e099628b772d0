/*
 * Stand-in for the external file sorter, which no package registry serves. It sorts in memory and
 * offers only what medusa calls.
 */
package de.uni_leipzig.asv.filesort;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Sorts the lines of a file by the given columns in order, each compared as a string ('s') or as
 * an integer ('i').
 */
public class FileSort {

	private final String separator;

	private final int[] columns;

	private final char[] types;

	public FileSort(String separator, int[] columns, char[] types) {
		this.separator = separator;
		this.columns = columns;
		this.types = types;
	}

	public void sort(String in, String out) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		reader.close();
		final Pattern split = Pattern.compile(Pattern.quote(separator));
		lines.sort(new Comparator<String>() {
			public int compare(String a, String b) {
				String[] fieldsA = split.split(a, -1);
				String[] fieldsB = split.split(b, -1);
				for (int i = 0; i < columns.length; i++) {
					String fieldA = columns[i] < fieldsA.length ? fieldsA[columns[i]].trim() : "";
					String fieldB = columns[i] < fieldsB.length ? fieldsB[columns[i]].trim() : "";
					int result = types[i] == 'i' ? compareNumbers(fieldA, fieldB) : fieldA.compareTo(fieldB);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}
		});
		BufferedWriter writer = new BufferedWriter(new FileWriter(out));
		for (String sorted : lines) {
			writer.write(sorted);
			writer.write("\n");
		}
		writer.close();
	}

	private static int compareNumbers(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
