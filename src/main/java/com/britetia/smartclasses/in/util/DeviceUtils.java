package com.britetia.smartclasses.in.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Helpful utilities for getting various information about the current device
 * 
 */
@SuppressLint("NewApi")
public class DeviceUtils {

	/**
	 * Don't allow construction
	 */
	private DeviceUtils() {
	}

	/**
	 * Gets the total amount of internal phone memory available.
	 * 
	 * @return The total amount of phone memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalPhoneMemory() {
		// Measures the partition holding Environment.getDataDirectory(), the internal data storage.
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

		long totalBytes;

		// Byte getters exist from API 18; older levels multiply block count by block size.
		if (Build.VERSION.SDK_INT >= 18) {
			totalBytes = stat.getTotalBytes();
		} else {
			// Cast before multiplying so the product is done in long: 2,000,000 blocks of 4096
			// bytes is 8,192,000,000, past the int limit of 2,147,483,647.
			totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
		}

		return totalBytes;
	}

	/**
	 * Gets the free amount of internal phone memory available.
	 * 
	 * @return The free amount of phone memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getFreePhoneMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

		long availBytes;

		if (Build.VERSION.SDK_INT >= 18) {
			availBytes = stat.getAvailableBytes();
		} else {
			availBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return availBytes;
	}

	/**
	 * Gets the consumed amount of internal phone memory available.
	 * 
	 * @return The consumed amount of phone memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getConsumedPhoneMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

		long totalBytes;
		long availBytes;

		if (Build.VERSION.SDK_INT >= 18) {
			totalBytes = stat.getTotalBytes();
			availBytes = stat.getAvailableBytes();
		} else {
			totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
			availBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return totalBytes - availBytes;
	}

	/**
	 * Gets the total amount of external sdcard memory available.
	 * 
	 * @return The total amount of sdcard memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalSdcardMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long totalBytes;

		if (Build.VERSION.SDK_INT >= 18) {
			totalBytes = stat.getTotalBytes();
		} else {
			totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
		}

		return totalBytes;
	}

	/**
	 * Gets the free amount of external sdcard memory available.
	 * 
	 * @return The free amount of sdcard memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getFreeSdcardMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long availBytes;

		if (Build.VERSION.SDK_INT >= 18) {
			availBytes = stat.getAvailableBytes();
		} else {
			availBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return availBytes;
	}

	/**
	 * Gets the consumed amount of external sdcard memory available.
	 * 
	 * @return The consumed amount of sdcard memory in bytes.
	 */
	@SuppressWarnings("deprecation")
	public static long getConsumedSdcardMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

		long totalBytes;
		long availBytes;

		if (Build.VERSION.SDK_INT >= 18) {
			totalBytes = stat.getTotalBytes();
			availBytes = stat.getAvailableBytes();
		} else {
			totalBytes = (long) stat.getBlockCount() * stat.getBlockSize();
			availBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		}

		return totalBytes - availBytes;
	}

	/**
	 * Returns only the first line of /proc/stat, the aggregate "cpu" line, or null if it can't be
	 * read.
	 */
	private static String readSystemStat() {
		RandomAccessFile reader = null;
		String load = null;
		try {
			try{
			reader = new RandomAccessFile("/proc/stat", "r");
			load = reader.readLine();
			reader.close();
		}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		} finally
		{
			
		}
		return load;
	}

	/**
	 * Busy share of elapsed ticks between two /proc/stat samples. Busy 1000 to 1300 and idle 5000
	 * to 5700 give 300 / 1000 * 100 = 30. Returns -1 if a field failed to parse, no ticks passed,
	 * or busy time went down.
	 */
	private static float getSystemCpuUsage(String statFrom, String statTo) {
		String[] toks = statFrom.split(" ");
		long idle1 = getSystemIdleTime(toks);
		long cpu1 = getSystemUptime(toks);

		toks = statTo.split(" ");
		long idle2 = getSystemIdleTime(toks);
		long cpu2 = getSystemUptime(toks);

		if (idle1 >= 0 && cpu1 >= 0 && idle2 >= 0 && cpu2 >= 0) {
			if ((cpu2 + idle2) > (cpu1 + idle1)) {
				if (cpu2 >= cpu1) {
					return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)) * 100f;
				}
			}
		}
		return -1;
	}

	/**
	 * Sums all cpu time columns except the idle one.
	 */
	private static long getSystemUptime(String[] toks) {
		long uptime = 0;
		// The line starts "cpu" followed by two spaces, so split(" ") leaves toks[1] empty and the
		// counters begin at index 2. Index 5 is the idle column and is left out. Any non-numeric
		// field returns -1.
		for (int i = 2; i < toks.length; i++) {
			if(i!=5){
			try {
				uptime += Long.parseLong(toks[i]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return -1;
			}
		}
		}

		return uptime;
	}

	private static long getSystemIdleTime(String[] toks) {
		long uptime = 0;

		try {
			uptime = Long.parseLong(toks[5]);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return -1;
		}

		return uptime;
	}

	/**
	 * Returns the single line of /proc/<pid>/stat, or null if the process is gone or the file
	 * can't be read.
	 */
	private static String readProcessStat(int pid) {
		RandomAccessFile reader = null;
		try {

			String load = null;
			try{
			reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
			load = reader.readLine();
			reader.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		} 
			return load;
		} finally
		{
			
		}
		
		
	}

	/**
	 * Process ticks as a share of system busy ticks: 200 to 230 against a system busy delta of 300
	 * gives 30 * 100 / 300 = 10.
	 */
	private static float getProcessCpuUsage(String statFrom, String statTo, long totalCpuTime) {
		String[] toks = statFrom.split(" ");
		long cpu1 = getProcessUptime(toks);

		toks = statTo.split(" ");
		long cpu2 = getProcessUptime(toks);

		if (cpu1 >= 0 && cpu2 >= cpu1 && totalCpuTime > 0.0) {
			return (float) (cpu2 - cpu1) * 100f / totalCpuTime;
		}
		return -1;
	}

	private static long getProcessUptime(String[] toks) {
		// Unlike the system-side helpers, a non-numeric field here throws NumberFormatException
		// instead of returning -1.
		// utime and stime, fields 14 and 15 of /proc/<pid>/stat, are toks[13] and toks[14].
		long uptime = Long.parseLong(toks[13]) + Long.parseLong(toks[14]);

		return uptime;
	}

	private static long getProcessIdleTime(String[] toks) {
		long utime = Long.parseLong(toks[16]);
		long stime = Long.parseLong(toks[17]);
		return utime + stime;
	}

	/*
	 * returns -1 if it can't calculate for some reason.
	 * 
	 * otherwise, returns a percentage between 0 and 100 that determines how much CPU time the overall system spent in a given time
	 * window.
	 * 
	 * This method takes some time to complete.
	 */
	private static float syncGetSystemCpuUsage(long sleepFor) {
		String stat1 = readSystemStat();
		if (stat1 == null) return -1;
		try {
			Thread.sleep(sleepFor);
		} catch (Exception ex) {
		}
		String stat2 = readSystemStat();
		if (stat2 == null) return -1;
		return getSystemCpuUsage(stat1,stat2);
	}

	/*
	 * returns -1 if it can't calculate for some reason.
	 * 
	 * otherwise, returns a percentage between 0 and 100 that determines how much CPU time the given process spent in a given time
	 * window.
	 * 
	 * This method takes some time to complete.
	 */
	public static float getProcessCpuUsage(int pid, long sleepFor) {
		
		
			// Process and system stats are read back to back, so both deltas cover nearly the same
			// window.
			String toCpu1 = readProcessStat(pid);
			String sysStat1 = readSystemStat();
			if (toCpu1 == null || sysStat1 == null) return -1;
			
			try {
				Thread.sleep(sleepFor); // wait some time before taking another sample.
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the system-only variant, an interrupted sleep here gives -1.
				return -1;
			}
			String toCpu2 = readProcessStat(pid);
			String sysStat2 = readSystemStat();
			if (toCpu2 == null || sysStat2 == null) return -1;

			// The denominator is system ticks without idle, so the result is the process share of
			// busy time.
			long syscpu1 = getSystemUptime(sysStat1.split(" "));
			long syscpu2 = getSystemUptime(sysStat2.split(" "));
			return getProcessCpuUsage(toCpu1,toCpu2,syscpu2 - syscpu1);
	}


}
