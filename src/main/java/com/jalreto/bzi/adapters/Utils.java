package com.jalreto.bzi.adapters;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies everything that is left in is into os; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			// Read and write failures are only printed. The output may hold a partial copy, and
			// the caller sees no error.
			for (int count; (count = is.read(bytes, 0, buffer_size)) != -1;)
				os.write(bytes, 0, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
