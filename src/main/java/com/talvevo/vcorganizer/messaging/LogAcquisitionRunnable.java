/*
 * Moves collected log lines into the log view: the constructor starts a collector thread that adds
 * to the shared lines list, and run() waits until that list stops growing, trims it, then once a
 * second appends every buffered line and clears the list. The fragment's writeLock guards the list
 * between both threads; stop() only sets a flag.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LogAcquisitionRunnable implements Runnable
{
	final LogTabFragment fragment;
	final Thread thread;
	
	List<String> lines;
	/**
	 * Checked once per loop, so stopping takes effect within about a second.
	 */
	boolean stopped;
	
	public LogAcquisitionRunnable(LogTabFragment fragment)
	{
		this.fragment = fragment;
		
		lines = new ArrayList<String>();
		stopped = false;
		
		// Background worker that fills the line buffer.
		thread = new Thread(new LogLineCollector(this, fragment));
		thread.start();
	}
	
	public void stop()
	{
		stopped = true;
	}
	
	public void run() 
	{
		try
		{
			//Wait until the log streaming started.
			while(true)
			{
				// Example: sizes 0, 0, 40, 55, 55 keep waiting until the count holds at 55 for one
				// second, then the loop ends.
				int lastCount = lines.size();
				Thread.sleep(1000);
				
				if(lastCount == 0 || lines.size() > lastCount)
					continue;
				else
					break;			
			}
			
			//Lock before keeping only the last ten lines.
			fragment.writeLock.acquire();
			// Keeps at most the last ten lines: with 55 lines the range is 45 to 55; with 4 lines
			// Math.max keeps all of them.
			lines = lines.subList(Math.max(0, lines.size() - 10), lines.size());
			fragment.writeLock.release();
			
			while(!stopped)
			{
				fragment.writeLock.acquire();
				
				Iterator<String> iterator = lines.iterator();
				while(iterator.hasNext())
				{
					String line = iterator.next();
					fragment.appendLog(line);
				}
				
				lines.clear();
				fragment.writeLock.release();

				Thread.sleep(1000);
			}
		}
		catch (Exception ex)
		{
			// An interrupt or other failure ends the loop and its message is shown in the log.
			fragment.appendLog(ex.getLocalizedMessage());
		}
	}
}
