/*
 * Names a DatedFile after its day, using a day-month-year pattern joined by hyphens, either by
 * parsing an existing file's name or by formatting the current time. writeHeader then writes a
 * single zero byte through the inherited openOutputStream(true).
 */
package com.talvevo.vcorganizer.messaging;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyFile extends DatedFile {

	private DailyFile(File folder, String string, Date temp) {
		super(folder, string, temp);
	}


	public static DailyFile parseFromFile(File messageFile) throws ParseException {

        // DateFormat.parse reads from the start of the name and throws ParseException when it does
        // not fit the pattern. The parsed date, in the default time zone, is kept with the
        // unchanged name.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date curDate = formatter.parse(messageFile.getName());

		return new DailyFile(messageFile.getParentFile(), messageFile.getName(), curDate); 
	}

	public static DailyFile createForToday(File folder) {
		Date curDate = new Date();
		
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String strDate = formatter.format(curDate);
        
		// Only builds a path to take the name from; nothing is created on disk here.
		File tempMessageFile = new File(folder, strDate);
		
		DailyFile newFile = new DailyFile(folder, tempMessageFile.getName(), curDate);
		
		return newFile;
	}
	
	public void writeHeader() throws IOException {
		DataOutputStream fout = this.openOutputStream(true);
		// The header is exactly one zero byte, and the stream is closed right after.
		fout.writeByte(0);
		fout.close();
	}

}
