/*
 * Appends timestamped lines to text files under FileHelper.LOG_PATH: a daily log named by date,
 * ping.txt and start.txt. The static initializer opens the daily and ping writers once when the
 * class loads. The daily file therefore follows the date at which its writer was opened. sysout
 * and sysout1 echo to standard output before writing to file, while sysoutE and sysoutW go only to
 * Logcat.
 */
package com.veldavio.microshare.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DBLog {

	private static FileWriter writer = null;

	private static FileWriter pingWriter = null;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * This lock is shared by writeLoseMesage and writeStartMesage; writePingMesage does not take
	 * it.
	 */
	private static Object obj = new Object();

	static {
		try {
			File file = new File(FileHelper.LOG_PATH, sdf1.format(Calendar.getInstance().getTime()) + "-log.txt");

			if (!file.exists()) {
				file.createNewFile();
			}

			writer = new FileWriter(file, true);

			if (pingWriter == null) {
				File pingFile = new File(FileHelper.LOG_PATH, "ping.txt");

				if (!pingFile.exists()) {
					pingFile.createNewFile();
				}

				pingWriter = new FileWriter(pingFile, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void sysout(String info) {
		System.out.println(info);
		writeLoseMesage(info);
	}

	public static void sysout1(String info) {
		System.out.println(info);
		writePingMesage(info);
	}

	public static void sysoutE(String info) {
		Log.e("E_NetCam", info);
	}

	public static void sysoutW(String info) {
		Log.w("W_NetCam", info);
	}

	public static void writeLoseMesage(String info) {

		// When FileHelper reports the card unmounted, the message is dropped and no writer is
		// opened.
		if (!FileHelper.isSDCardMounted())
			return;

		synchronized (obj) {
		try {
			if (writer == null) {
				File file = new File(FileHelper.LOG_PATH, sdf1.format(Calendar.getInstance().getTime()) + "-log.txt");

				if (!file.exists()) {
					file.createNewFile();
				}

				writer = new FileWriter(file, true);
			}
			// Each entry is "yyyy-MM-dd HH:mm:ss:info" followed by CRLF. Flushing every line keeps
			// the file current if the process dies.
			writer.append(sdf.format(Calendar.getInstance().getTime()) + ":" + info + "\r\n");
			writer.flush();
		} catch (Exception e) {
			// On any failure the writer is closed and reopened on today's dated file, so the next
			// call gets a fresh writer. The message that failed is not written again.
			e.printStackTrace();
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			writer = null;

			try {
				File file = new File(FileHelper.LOG_PATH, sdf1.format(Calendar.getInstance().getTime()) + "-log.txt");

				if (!file.exists()) {
					file.createNewFile();
				}

				writer = new FileWriter(file, true);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		}
	}

	public static void writePingMesage(String info) {

		if (!FileHelper.isSDCardMounted())
			return;

		try {
			if (pingWriter == null) {
				File file = new File(FileHelper.LOG_PATH, "ping.txt");

				if (!file.exists()) {
					file.createNewFile();
				}

				pingWriter = new FileWriter(file, true);
			}
			pingWriter.append(sdf.format(Calendar.getInstance().getTime()) + ":" + info + "\r\n");
			pingWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeStartMesage(String info) {

		if (!FileHelper.isSDCardMounted())
			return;

		synchronized (obj) {
			try {
				File file = new File(FileHelper.LOG_PATH, "start.txt");

				if (!file.exists()) {
					file.createNewFile();
				}

				// A new writer is opened for each call and closed in finally, so no handle to
				// start.txt stays open between calls.
				FileWriter startWriter = new FileWriter(file, true);
				try {
					startWriter.append(sdf.format(Calendar.getInstance().getTime()) + ":" + info + "\r\n");
					startWriter.flush();
				} finally {
					startWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
