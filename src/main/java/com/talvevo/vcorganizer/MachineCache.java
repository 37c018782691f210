/*
 * Caches MachineEntity records in one static list shared across the process, so repeated lookups
 * by name (getMachineRowId) or by row id (getMachine) skip the database after the first hit. A
 * miss loads from TaskDatabase and adds the result; a name miss with no row in the database
 * inserts a new machine first. Entries stay until clearBuffer empties the list, so a machine
 * changed in the database keeps its cached values until then.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class MachineCache
{
	private static ArrayList<MachineEntity> buffer = new ArrayList<MachineEntity>();
	
	/**
	 * Returns the row id for a machine name, creating the row if needed, or -1 if any step throws.
	 * It scans the buffer by name, then calls findMachine, then insertMachine.
	 */
	public static long getMachineRowId (TaskDatabase pDb, String pName, String pMachineId){
		try{
			Logger.log ("getMachineRowID: " + pName);

			MachineEntity machine;

			String log;
			
			int i, iCount = buffer.size ();
			for (i = 0; i < iCount; i ++){
				if (AppUtils.isEqualNullSafe (buffer.get (i).machineName, pName)){
					Logger.log ("Machine Found rowid/name :" +
							buffer.get (i).rowId + "/" +
							pName);
					return buffer.get (i).rowId;
				}
			}
			
			machine = pDb.findMachine (pName);

			if (machine == null)
			{
				machine = new MachineEntity ();
				machine.machineName = pName;
				// The id from insertMachine is stored on the entity before caching, so later name
				// lookups return it without a query.
				machine.rowId = pDb.insertMachine (machine);
				log = "Machine created rowid:" + machine.rowId;
			}else
				log = "Machine already exist, by name.";
			
			Logger.log (log);

			Logger.log ("Add Machine to Buffer:" + machine.machineName);
			
			buffer.add (machine);

			return machine.rowId;
		}catch(Exception e){
			Logger.log ("getMachineRowID Error:" + e.getMessage ());
		}
		return -1;
	}
	
	
	/**
	 * The display name the user gave the machine, else its name. Returns "" for a negative id, and
	 * also when the machine cannot be found, because the null dereference is caught.
	 */
	public static String getMachineName (TaskDatabase pDb, long pMachineID){
		try{
			if (pMachineID < 0)
				return "";

			MachineEntity machine = getMachine (pDb, pMachineID);
			return AppUtils.isNullOrEmpty (machine.displayName) ? machine.machineName : machine.displayName;
		}catch(Exception e){
			Logger.log ("getMachineName Error:" + e.getMessage ());
		}
		return "";
		
	}
	
	public static void clearBuffer (){
		Logger.log ("COMM_MACHINE clearBuffer");
		buffer.clear ();
	}
	
	/**
	 * Scans the buffer by row id, then calls loadMachine; a found machine is cached, but a missing
	 * one is not, so each later call for that id queries again. Returns null when the machine is
	 * absent or on error.
	 */
	public static MachineEntity getMachine  (TaskDatabase pDb,
			long pRowID){
		
		try{
			
			Logger.log ("getMachine rowID:" + pRowID);
			
			int i, iCount = buffer.size ();
			for (i = 0; i < iCount; i ++)
			{
				if (buffer.get (i).rowId == pRowID)
				{
					Logger.log ("Folder found:" + buffer.get (i).machineName);
					return buffer.get (i);
				}
			}
			
			Logger.log ("Machine is not in buffer, fetching it from db.");
			
			MachineEntity machine = pDb.loadMachine (pRowID);
			if (machine != null)
			{
				Logger.log ("Add Machine to Buffer:" + machine.machineName);
				
				buffer.add (machine);
				
				return machine;
			}else{
				Logger.log ("Machine doesnt exist:" + pRowID);
			}
		}catch(Exception e){
			Logger.log ("getMachine Error:" + e.getMessage ());
		}
		return null;
	}

}
