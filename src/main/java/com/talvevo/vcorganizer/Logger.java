/*
 * Static application log that writes lines to a trace file on external storage or to logcat.
 * enableFileWriting checks the storage state, sets writable only when the media is mounted and the
 * directory can be written, then starts the file with a marker line. disableFileWriting appends a
 * closing marker and clears the directory. While writable, log appends timestamped lines to
 * vc_log/vc_trace_file.log and echoes them to logcat. Otherwise log writes to logcat only after
 * enableLogCat.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
  private static BluetoothHolder reporter = null;
  /**
   * Together with logCatEnabled it decides isEnabled, which callers such as MachineEntity.dump
   * check before building output.
   */
  private static boolean logEnabled = false;
  private static boolean logCatEnabled = false;
  /**
   * Counts exceptions caught in log; from the second one on, logEnabled is cleared.
   */
  private static int errorCount = 0;
  private static boolean traceFlag = false;

  /**
   * Gates every file write; writeToFile returns at once while it is false.
   */
  private static boolean writable = false;

  private static File traceDir = null;

  public static void enableFileWriting(Context context) {
	try {  
		traceDir = Environment.getExternalStorageDirectory();
	    String state = Environment.getExternalStorageState();
	
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
			if (traceDir.canWrite()) {
				writable = true;
			} else {
				  writable = false;
				  Toast.makeText(context,
					"External Storage is not writable.", Toast.LENGTH_SHORT).show();
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			  Toast.makeText(context,
				"External Storage is Read Only.", Toast.LENGTH_SHORT).show();
			  writable = false;
			  return;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			  Toast.makeText(context,
				"External Storage not ready.", Toast.LENGTH_SHORT).show();
			  writable = false;
			  return;
		}
		// This first write uses overwrite mode, so each enable truncates the previous trace file.
		Logger.writeToFile("[WRITE TO TRACE ENABELD]",true);
   } catch (Exception e) {
	   writable = false;
		Toast.makeText(context,
			"EnableWriteToFile Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
   }
  }

  private static void writeToFile(String data,boolean overwrite) {
	  if (!writable) {
		  return;
	  }
	  // The logcat echo comes before the directory check, so each line is mirrored to logcat while
	  // writable, even if no file is written.
	  Log.w("VCO-CAT", data);
	  if (traceDir == null) {
		  return;
	  }
	  try {
		// Creates vc_log if needed, then opens the file to truncate or append; any I/O failure is
		// swallowed and the line is lost.
		new File(traceDir,"vc_log").mkdirs();
		  File file = new File(traceDir,"vc_log/vc_trace_file.log");
		  FileOutputStream fos = null;
		  if (overwrite) {
			  fos = new FileOutputStream(file.getAbsolutePath());
		  } else {
			  fos = new FileOutputStream(file.getAbsolutePath(),true);
		  }
		  try {
			  OutputStreamWriter sw = new OutputStreamWriter(fos, "UTF-8");
			  // Each record is "[timestamp] data" followed by a newline.
			  sw.write("[" + timestamp() +"] " + data + "\n");
			  sw.close();
		  } finally {
			  fos.close();
		  }
	  } catch (Exception e) {
	  }

  }

  public static boolean isEnabled() {
	  return (logEnabled || logCatEnabled);
  }
  public static boolean log(String data)
  {
    try
    {
      if(Logger.writable) {
    	  writeToFile(data,false);
      }
      // Skips logcat while writable, because writeToFile has already echoed the line there.
      if(Logger.logCatEnabled && !writable) {
    	Log.w("VCO-CAT", data);
      }
      return true;
    }
    catch (Exception localException)
    {
      errorCount++;
      if (errorCount >= 2) {
        logEnabled = false;
      }
    }
    return false;
  }

  public static void enableLogCat() {
    logCatEnabled = true;
    log("LogCat Enabled");
  }
  
  public static void disableLogCat() {
	    logCatEnabled = false;
	    log("LogCat Disabled");
  }
  
  public static boolean isWritable() {
	  return writable;
  }

  public static void disableFileWriting() {
	  try {
			  if (Logger.writable) {
				  // The disable marker is written before writable is cleared, because writeToFile
				  // ignores calls once writable is false.
				  Logger.writeToFile("[WRITE TO TRACE DISABLED]",false);
			  }
			  Logger.writable = false;
			  traceDir = null;
	   } catch (Exception e) {
	   }
  }

  public static String timestamp() {
      // Uses the 1 to 12 hour field with no AM/PM marker, so morning and afternoon times look
      // alike.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy h:mm:ss.SSS");
      Date date = new Date();
      return dateFormat.format(date);
  }
}
