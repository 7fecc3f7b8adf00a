package com.icm.jdf.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gateway log: one line a call, with the time and the level.
 * Appended to the file given to initLog; before that, printed to the console.
 */
public class UbiLog {

	private static String logFile = null;

	public static synchronized void initLog(String file) {
		logFile = file;
	}

	public static void info(String msg) {
		write("INFO", msg);
	}

	public static void error(String msg) {
		write("ERROR", msg);
	}

	private static synchronized void write(String level, String msg) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] " + msg;
		if (logFile == null) {
			System.out.println(line);
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			out.println(line);
		} catch (IOException e) {
			System.out.println(line);
		}
	}
}
