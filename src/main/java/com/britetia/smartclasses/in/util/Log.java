/*
 * Writes debug text to files under the external storage folder SmartClasses/Logs.
 * getBufferedWriter opens the log file for the current day in append mode, and each logging method
 * opens it, appends one timestamped entry and closes it again, so no writer is kept between calls.
 * Every write is gated on the constant BUILD; with it set to Release, only i() with the tag
 * "Hazard Scout File Upload" writes, sending the line to logcat and to the file. deleteOldLogFiles
 * prunes log files by the date held in their names.
 */
package com.britetia.smartclasses.in.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
	/**
	 * Passed as the buffer size of every writer here; a BufferedWriter counts this in chars, and
	 * an entry only reaches the file when the writer fills or is closed.
	 */
	private static final int BUFFER_SIZE = 8168; // Bytes
	public static final String LOGS_DIRECTORY_NAME ="Logs";
	/**
	 * Every logging method compares this with Build.Debug; Debug turns on exception logging, csv()
	 * and i() for all tags.
	 */
	private static final Build BUILD = Build.Release;
	public static final String DIRECTORY_NAME ="SmartClasses";
	public static final String APP_NAME ="SmartClasses";
    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/" + DIRECTORY_NAME + "/"+LOGS_DIRECTORY_NAME;

    public static BufferedWriter getBufferedWriter()
            throws IOException
    {
        File folder = new File(PATH);
        if (!folder.exists())
            folder.mkdirs();

        //Create new file with new name for each day
        String fileName = APP_NAME+"_" + getCurrentDate() + ".log";

        // The true argument appends, so calls on the same day share one file, named from
        // getCurrentDate as SmartClasses_MMddyyyy.log.
        return new BufferedWriter(new FileWriter(PATH + "/" + fileName, true), BUFFER_SIZE);
    }

    public static void logException(String tag, Throwable e)
    {
        if(BUILD.equals(Build.Debug)) {
            e.printStackTrace();
            try {
                BufferedWriter logWriter = getBufferedWriter();

                logWriter.append(getCurrentDateTimeString(true)+ "\t"+APP_NAME+"/" + tag + "\t/Exception" + "\n");
                logWriter.append(android.util.Log.getStackTraceString(e) + "\n");

                // Closing flushes the buffered entry; without it the text would not be written.
                logWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as the tagged version but without a tag, and it catches any Exception rather than only
     * IOException.
     */
    public static void logException(Throwable e)
    {
        if(BUILD.equals(Build.Debug)) {
            e.printStackTrace();
            try {
                BufferedWriter logWriter = getBufferedWriter();
                logWriter.append(getCurrentDateTimeString(true)+ "\t"+APP_NAME+"/Exception" + "\n");
                logWriter.append(android.util.Log.getStackTraceString(e)+ "\n");
                logWriter.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public static void i(String tag, String message)
    {
        // This tag is logged even when BUILD is not Debug.
        if(BUILD.equals(Build.Debug) || tag.equals("Hazard Scout File Upload"))
        {
            android.util.Log.i(tag, message);
            try {
                BufferedWriter logWriter = getBufferedWriter();
                logWriter.append(getCurrentDateTimeString(true)+ "\t"+APP_NAME+"/" + tag + "\t" + message + "\n");
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void csv(String message) {
        if(BUILD.equals(Build.Debug))
        {
            try {
                // Appends to a single SmartClasses.csv in PATH, not split by day; unlike
                // getBufferedWriter it does not create the folder first.
                BufferedWriter logWriter = new BufferedWriter(new FileWriter(PATH + "/"+APP_NAME+"." +"csv", true), BUFFER_SIZE);
                logWriter.append(getCurrentDateTimeString(true)+ "," + message + "\n");
                logWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getCurrentDate()
    {
        Date date = new Date(System.currentTimeMillis());

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
            return sdf.format(date);
        } catch (Exception e) {
            return date.toString();
        }
    }

	public static String getCurrentDateTimeString(boolean milli)
	{
		Date date = new Date(System.currentTimeMillis());
		// The literal T separates date and time, hh is a 12-hour clock and the trailing a adds the
		// AM or PM marker.
		String format = "MM/dd/yyyy'T'hh:mm:ss";
	if(milli){
		format+= ".SSS";
	}
		 format+=" a";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			return sdf.format(date);
		} catch (Exception e) {
			return date.toString();
		}
	}
	
	/**
	 * Deletes log files from the Logs folder that are older than 7 days.
	 * @param directory
	 */
	public static void deleteOldLogFiles(File directory){
		
		// One try covers the whole loop, so an exception for one file ends the scan of the
		// remaining files.
		try{
			File[] list  = directory.listFiles();
			if(list!=null&&list.length>0){
				for(File file : list){
					if(file.getName().contains(".log")){
						// Strips the name built in getBufferedWriter back to its MMddyyyy part,
						// the same pattern getCurrentDate writes.
						String strFileDate = file.getName().replace(".log", "").replace(APP_NAME+"_", "");
						long lsPeriodMillis = Common.getDateMillis(7);

						long lngFileMillis = Common.getConvertedDateInMillis(strFileDate, "MMddyyyy") ;
						if(lngFileMillis  < lsPeriodMillis){
							if(file.exists()) file.delete();
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Private to this class and separate from android.os.Build, which is not imported here.
     */
    private enum Build
    {
        Debug,
        Release
    }
}
