/*
 * Appends log lines of the form level:message to a file, writing each one on a caller-supplied
 * Executor so the caller does not wait on file I/O. Messages passed while no executor is set are
 * dropped. The map overloads and setLocation do nothing, and submit does not consult isEnable.
 */
package com.evrovan.map.mobile.mapsdk.log.impl;

import com.evrovan.map.mobile.mapsdk.log.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.Executor;

public class FileLogger implements Logger {

	String logFile = "log.txt";

	int level;

	Executor executor;

	@Override
	public void debug(String str) {
		submit(DEBUG, str);
	}

	@Override
	public void error(String str) {
		submit(ERROR, str);
	}

	@Override
	public void info(String str) {
		submit(INFO, str);
	}

	@Override
	public boolean isEnable(int currentLevel) {
		// True when the given level is at or above the threshold: with level 1, isEnable(0) is
		// false and isEnable(2) is true.
		return this.level <= currentLevel;
	}

	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void submit(final int level, final String message) {
		if (executor != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					writeLog(level, message);
				}
			});
		}
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	private void writeLog(int level, String message) {
		try {
			// Reopens the file in append mode for every message; a relative name such as log.txt
			// resolves against the process working directory.
			FileOutputStream outStream = new FileOutputStream(logFile, true);
			PrintStream printStream = new PrintStream(outStream);
			printStream.println(level + ":" + message);
			printStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void debug(Map<String, String> params) {

	}

	@Override
	public void error(Map<String, String> params) {

	}

	@Override
	public void info(Map<String, String> params) {

	}

	@Override
	public void setLocation(String location) {
		
	}
}
