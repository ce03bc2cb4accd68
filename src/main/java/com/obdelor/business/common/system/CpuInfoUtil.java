package com.obdelor.business.common.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU use, from the "cpu" line of /proc/stat.
 */
public class CpuInfoUtil {
	private static final long SAMPLE_INTERVAL_MS = 100;

	/**
	 * Busy share of all CPU time between two reads of /proc/stat, as a percentage from 0 to 100.
	 * 0 when /proc/stat cannot be read.
	 */
	public static float getProcessCpuRate(){
		try {
			long[] first = readCpuTimes();
			Thread.sleep(SAMPLE_INTERVAL_MS);
			long[] second = readCpuTimes();
			long total = second[0] - first[0];
			long idle = second[1] - first[1];
			if(total <= 0){
				return 0;
			}
			return 100f * (total - idle) / total;
		} catch (IOException e) {
			return 0;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
	}

	/** Total and idle (idle plus iowait) jiffies of all CPUs. */
	private static long[] readCpuTimes() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
		try {
			String[] fields = reader.readLine().trim().split("\\s+");
			long total = 0;
			for(int i = 1; i < fields.length; i++){
				total += Long.parseLong(fields[i]);
			}
			long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
			return new long[]{total, idle};
		} finally {
			reader.close();
		}
	}
}
