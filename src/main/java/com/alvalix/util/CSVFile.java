/*
 * Turns a stream of comma-separated lines into a list of Country objects. readCountry reads the
 * stream given to the constructor line by line and closes the reader after the last line.
 */
package com.alvalix.util;

import com.alvalix.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads res/raw/country_codes: one country a line, "Country Name,ISO,dialcode".
 */
public class CSVFile {

	private InputStream mInputStream;

	public CSVFile(InputStream inputStream) {
		mInputStream = inputStream;
	}

	public ArrayList<Country> readCountry() {
		ArrayList<Country> countries = new ArrayList<Country>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] row = line.split(",");
				// Lines that do not split into exactly three fields are skipped. An empty line
				// gives one field, and "Korea, Republic of,KR,82" gives four, so both are dropped.
				if (row.length == 3) {
					countries.add(new Country(row[0], row[1], row[2]));
				}
			}
			reader.close();
		} catch (IOException e) {
			// Read failures come out as unchecked exceptions, so callers need no IOException
			// handling.
			throw new RuntimeException("Error in reading CSV file: " + e);
		}
		return countries;
	}
}
