package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import support.PlatformCheck;
import support.ResourceCloser;
import support.StringDecoder;

/**
 * Utility class to catch any uncaught crash/error in the application
 * and save the error message/stack trace details to a file. We will also record the current
 * activity object, when the crash occurred.
 * 
 * To enable this feature, we must call {@link #installCrashHandler()}
 * 
 */
public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {
	
	private static Object lastObject = null; //Object holding the last action
	public static Thread.UncaughtExceptionHandler previousHandler = null; //store the previous handler in case a custom handler was set.
	private static boolean installed;
	
	public static class CrashInfo implements Serializable {
		public int processId = -1;
		public String threadName = null; 
		public String title = null;
		public String osVersion = null;
		public String deviceModel = null;
		public int errorCode = -1;
		public String stackTrace = null;
		public String report = null;
		public String activityName = null;//name of the activity at the time of crash
		public String threadInfo = null;//last action object at the time of crash
		public double usedMemory = -1.0; //in Megabytes
		public double totalStorage = -1.0; //in Megabytes
		public double freeStorage = -1.0; //in Megabytes
		public double cpuUsage = -1.0; //in %
		public double batteryLevel = -1.0; //in %
		public String extra = null;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringBuffer crashReport = new StringBuffer();
		appendHeader(crashReport);
		String errorType = ex.getClass().getPackage().getName() + StringDecoder.decode("", '\u00a5', '\u0004') + ex.getClass().getSimpleName();
		String errorMsg = errorType + StringDecoder.decode("", '!', '\u0002') + ex.getMessage();
		crashReport.append(errorMsg + StringDecoder.decode("", '\u00c3', '\u0002'));
		String stackTrace = formatThreadTrace(thread, ex.getStackTrace());
		crashReport.append(stackTrace + StringDecoder.decode("", '\u00e0', '\u0003'));
		
		//print all threads
		Iterator<Map.Entry<Thread, StackTraceElement[]>> it =  Thread.getAllStackTraces().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> entry =  it.next();
			if (thread == entry.getKey()) continue;
			crashReport.append(formatThreadTrace(entry.getKey(), entry.getValue()));
			crashReport.append(StringDecoder.decode("", '\u001f', '\u0001'));
		}
		CrashInfo info = new CrashInfo();
		info.threadName = errorType;
		info.title = errorMsg;
	    info.stackTrace = stackTrace;
	    String lastActionObject = null;
	    if (lastObject != null) lastActionObject= lastObject.toString();
	    info.threadInfo = lastActionObject;
	    info.report = crashReport.toString();
	    if (KonyMain.getActivityContext() != null)
	    	info.activityName = KonyMain.getActivityContext().getActivityName();
	    
	    saveCrashReport(info);
	    if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * Update the last active object.
	 */
	public static void setLastObject(Object o) {
		lastObject= o;
	}
	
	/**
	 * Install the exception handler. If you had already customized a exception handler
	 * it will be chained with this. 
	 */
	public static void installCrashHandler() {
		if (!installed) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
			KonyJSVM.registerSignalHandler();
			installed = true;
		}
	}
	
	/**
	 * Uninstall the crash handler which are registered.
	 */
	public static void uninstallCrashHandler() {
		if (installed) {
			Thread.setDefaultUncaughtExceptionHandler(KonyAPMCrashReporter.previousHandler);
			installed = false;
		}
	}
	
	private static void saveCrashReport(CrashInfo crashInfo) {
		fillReport(crashInfo);
		FileOutputStream output;
		try {
			output = KonyMain.getAppContext().openFileOutput(StringDecoder.decode("", '1', '\u0005'), Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(output);
			out.writeObject(crashInfo);
			out.flush();
			out.close();
			output.close();
		} catch (Exception e) {
		}
	}
	
	private static void fillReport(CrashInfo crashInfo) {
		crashInfo.usedMemory = getUsedMemory();
		crashInfo.batteryLevel = getBatteryLevel();
		crashInfo.extra = getPlatformName();
		crashInfo.totalStorage = getTotalStorage(Environment.getDataDirectory());
		crashInfo.freeStorage = getAvailableStorage(Environment.getDataDirectory());
		crashInfo.cpuUsage = getCpuUsage();
	}
	
	private static String getPlatformName() {
		String name;
		if (PlatformCheck.matches(1)) {
			name = StringDecoder.decodeExtended("", '\u001c', '-', '\u0002');
		} else if (PlatformCheck.matches(0)) {
			return StringDecoder.decodeExtended("", '\u00f0', '\u00f9', '\u0002');
		} else {
			name = StringDecoder.decode("", '\u00de', '\u0002');
		}
		return name;
	}
	
	private static void appendHeader(StringBuffer report) {
		if (report == null) return;
	}
	
	/**
	 * Formats the thread trace.
	 *
	 * @param thread the thread
	 * @param trace the trace
	 * @return the string
	 */
	public static String formatThreadTrace(Thread thread, StackTraceElement[] trace){
		StringBuffer buffer = new StringBuffer();
		buffer.append(StringDecoder.decodeExtended("", '%', '\u00a5', '\u0003') +
				thread.getName() + StringDecoder.decodeExtended("", '\u00c7', 'k', '\u0003') +
				thread.getId() + StringDecoder.decode("", '\u00a9', '\u0002') +
				thread.getState().name() + StringDecoder.decode("", 'G', '\u0003'));
		
		if(trace == null){
			trace = thread.getStackTrace();
		}
		for (StackTraceElement stackTraceElement : trace) {
			buffer.append(stackTraceElement.toString() + StringDecoder.decodeExtended("", '?', '\u0099', '\u0003'));
		}
		return buffer.toString();
	}
	
	/**
	 * Report native crash.
	 *
	 * @param message the message
	 */
	public static void reportNativeCrash(String message) {
		if (!installed) return;
		StringBuffer buffer = new StringBuffer();
		appendHeader(buffer);
		String errorMsg = StringDecoder.decodeExtended("", '\u00b7', 'q', '\u0002') + message;
		buffer.append(errorMsg + StringDecoder.decodeExtended("", '\u00f7', '\u0084', '\0'));
		Thread thread = Thread.currentThread();
		String trace = formatThreadTrace(thread, thread.getStackTrace());
		buffer.append(trace + StringDecoder.decode("", '\u00de', '\0'));
		
		//print all threads
		Iterator<Map.Entry<Thread, StackTraceElement[]>> it =  Thread.getAllStackTraces().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> entry =  it.next();
			if (thread == entry.getKey()) continue;
			buffer.append(formatThreadTrace(entry.getKey(), entry.getValue()));
			buffer.append(StringDecoder.decode("", '\u00f0', '\u0002'));
		}
		
		CrashInfo info = new CrashInfo();
		info.threadName = errorMsg;
		info.title = errorMsg;
	    info.stackTrace = trace;
	    info.report = buffer.toString();
	    if (KonyMain.getActivityContext() != null)
	    	info.activityName = KonyMain.getActivityContext().getActivityName();
	    saveCrashReport(info);
	}
	
	/**
	 * Load saved crash.
	 *
	 * @return the crash info
	 */
	public static CrashInfo loadSavedCrash() {
		FileInputStream input;
		try {
			input = KonyMain.getAppContext().openFileInput(StringDecoder.decodeExtended("", '\u00a2', '\u00e2', '\u0003'));
		} catch (FileNotFoundException e1) {
			return null;
		} catch (Exception e) {
			return null;
		}
		ObjectInputStream inStream;
		try {
			inStream = new ObjectInputStream(input);
			return (CrashInfo) inStream.readObject();
		}catch (Exception e) {
		} finally {
			ResourceCloser.close(input);
		}
		return null;
	}
	
	/**
	 * Runs a query command for the given process and returns the first line of its output.
	 */
	private static String runProcessQuery(int pid) throws Exception {
		String[] command = new String[3];
		command[0] = StringDecoder.decodeExtended("", ',', '\u00e2', '\u0001');
		command[1] = StringDecoder.decodeExtended("", 'E', '\u00a7', '\u0002');
		command[2] = new StringBuilder()
				.append(StringDecoder.decode("", '\u00e4', '\u0001'))
				.append(pid).append(StringDecoder.decode("", '\u00d2', '\0')).toString();
		Process process = Runtime.getRuntime().exec(command);
		InputStream inputStream = process.getInputStream();
		InputStreamReader reader = new InputStreamReader(inputStream);
		try {
			return new BufferedReader(reader).readLine();
		} finally {
			process.destroy();
		}
	}
	
	/**
	 * Reads the CPU usage from the process query output, falling back to {@link #readProcessStat(int)}.
	 */
	private static double getCpuUsage() {
		int pid = android.os.Process.myPid();
		String usage;
		try {
			usage = runProcessQuery(pid).trim()
					.split(StringDecoder.decodeExtended("", '\u00b7', '\u000f', '\0'))[2]
					.replace(StringDecoder.decode("", '\u00e4', '\u0003'), "");
			return Double.parseDouble(usage);
		} catch (Exception e) {
			return readProcessStat(pid);
		}
	}
	
	private static double readProcessStat(int pid) {
		RandomAccessFile reader = null;
		try {
			String statPath = StringDecoder.decodeExtended("", '\u009a', '\u00b6', '\u0002');
			reader = new RandomAccessFile(statPath, StringDecoder.decodeExtended("", '\u00e8', 'H', '\u0003'));
			String load = reader.readLine();
			reader.close();
			
			String[] toks = load.split(StringDecoder.decodeExtended("", ' ', '\u00b1', '\u0003'));
			long idle1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);
			String processStatPath = StringDecoder.decodeExtended("", '\u00c4', 'Z', '\0') + pid + StringDecoder.decode("", '\u00c5', '\0');
			reader = new RandomAccessFile(processStatPath, StringDecoder.decodeExtended("", '\u00e6', '\u00d4', '\0'));
			load = reader.readLine();
			reader.close();
			
			toks = load.split(StringDecoder.decode("", '\u00d3', '\u0002'));
			long userTime1 = Long.parseLong(toks[13]);
			long systemTime1 = Long.parseLong(toks[14]);
			
			try { 
				Thread.sleep(200);
			} 
			catch (Exception e){
			}
			
			statPath = StringDecoder.decode("", '\u00c9', '\u0004');
			reader = new RandomAccessFile(statPath, StringDecoder.decode("", 'Y', '\u0004'));
			load = reader.readLine();
			reader.close();
			
			toks = load.split(StringDecoder.decode("", '\u00d5', '\u0004'));
			long idle2 = Long.parseLong(toks[1]) + Long.parseLong(toks[3]) + Long.parseLong(toks[5]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[2]);
			
			reader = new RandomAccessFile(processStatPath, StringDecoder.decode("", '\u000b', '\u0002'));
			load = reader.readLine();
			reader.close();
			
			toks = load.split(StringDecoder.decode("", 'W', '\u0001'));
			long userTime2 = Long.parseLong(toks[13]);
			return (double) ((Long.parseLong(toks[14]) - systemTime1 + userTime2 - userTime1) * 100L) / (idle2 - idle1);
		} catch (Exception ex) {
			ResourceCloser.close(reader);
			ex.printStackTrace();
			return -1.0;
		}
	}
	
	private static double getAvailableStorage(File dir) {
		Long availableBlocks;
		Long blockSize;
		StatFs fileStat = new StatFs(dir.getAbsolutePath());
		int sdkLevel = Build.VERSION.SDK_INT;
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlocks = fileStat.getAvailableBlocksLong();
		} else {
			availableBlocks = Long.valueOf(fileStat.getAvailableBlocks());
		}
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = fileStat.getBlockSizeLong();
		} else {
			blockSize = Long.valueOf(fileStat.getBlockSize());
		}
		return (availableBlocks.doubleValue() / 1024) * blockSize / 1024;
	}
	
	private static double getTotalStorage(File dir) {
		Long totalBlocks;
		Long blockSize;
		StatFs fileStat = new StatFs(dir.getAbsolutePath());
		int sdkLevel = Build.VERSION.SDK_INT;
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			totalBlocks = fileStat.getBlockCountLong();
		} else {
			totalBlocks = Long.valueOf(fileStat.getBlockCount());
		}
		if (sdkLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = fileStat.getBlockSizeLong();
		} else {
			blockSize = Long.valueOf(fileStat.getBlockSize());
		}
		return (totalBlocks.doubleValue()/ 1024) * blockSize / 1024;
	}
	
	private static double getBatteryLevel() {
		Intent batteryIntent;
		Context context = KonyMain.getAppContext();
		if(context == null) { return -1.0; }
		IntentFilter filter = new IntentFilter(StringDecoder.decodeExtended("", '\u00f9', 'n', '\0'));
		batteryIntent = context.registerReceiver(null, filter);
		int level = batteryIntent.getIntExtra(StringDecoder.decode("", 'M', '\u0005'), 0);
		int scale = batteryIntent.getIntExtra(StringDecoder.decode("", '\u00dc', '\0'), 100);
		
		return (level * 100.0) / (double)scale;
	}
	
	private static double getUsedMemory() 
	{
		long totalMemory = Runtime.getRuntime().totalMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		return (double) (totalMemory - freeMemory) / 1.048576E06;
	}
	
	/**
	 * Deletes the saved crash
	 */
	public static void deleteSavedCrash(){
		File f;
		try {
			f = new File(KonyMain.getAppContext().getFilesDir(), StringDecoder.decodeExtended("", '5', '\u00d5', '\u0002'));
		} catch (Exception e) {
			return;
		}
		try {
			if (!f.exists()) return; //already deleted
			f.delete();
		} catch (Exception e) {
		}
	}
}
