/*
 * Keeps the attachment state of one record: the files attached to it, the files removed from it,
 * and a list of file entries reported by the other sync side, along with flags that say which
 * lists changed. The lists are filled from XML in the record's att_files and del_files columns,
 * and outlook keys are then restored from a per-item sync info file that saveAttachmentsSyncInfo
 * writes. During sync, loadOutlookFilesFromXml fills outlookFiles and fileNeedToSync decides for
 * each remote entry whether to fetch it, keep it or skip it. addFileFromSync or deleteFileFromSync
 * then apply the result. Local edits through addFile, deleteFile and setDefault mostly change the
 * lists and raise flags; processFilesWhenUpdate or processFilesWhenCreate later copies new files
 * into item folders and writes the XML back. For recurring events, one child instance per
 * exception is cached in exceptionEvents, keyed by its original date string.
 */
package com.talvevo.vcorganizer;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TreeMap;

public class ItemAttachments
{
	/**
	 * Context used for item folder paths, new file keys, sync info paths and checkout copies.
	 */
	Context context;
	/**
	 * Set by addFile, deleteFile, deleteFileFromSync and clearFilesFlags. When true, the process
	 * methods rebuild att_files and checkFilesOnDestroy deletes temporary sources that were never
	 * processed.
	 */
	public boolean filesAdded = false;
	/**
	 * Set by setDefault, so a reorder alone still makes processFilesWhenUpdate rewrite att_files;
	 * processFilesWhenCreate does not read it.
	 */
	public boolean filesModified = false;
	/**
	 * Raised when an entry moves to deletedFiles; it makes the process methods rebuild del_files.
	 */
	public boolean filesDeleted = false;
	/**
	 * Entries parsed from the other side's XML by loadOutlookFilesFromXml; they carry no local
	 * File. fileNeedToSync uses them to tell whether a local entry's outlookKey is already claimed
	 * by a remote entry.
	 */
	public ArrayList<AttachEntity> outlookFiles=new ArrayList<AttachEntity>();
	/**
	 * Current attachments in display order. Index 0 is the default file, because setDefault moves
	 * the chosen entry to the front. Each entry's androidKey names its own folder under the item
	 * folder.
	 */
	public ArrayList<AttachEntity> attachedFiles=new ArrayList<AttachEntity>();
	/**
	 * Removed attachments that are still reported to the sync side. fileNeedToSync refuses any
	 * remote entry whose androidKey appears here, so a removed file is not fetched again.
	 */
	public ArrayList<AttachEntity> deletedFiles=new ArrayList<AttachEntity>();
	/**
	 * Together with entryIdKey, selects the sync info file; loadAttachmentsSyncInfo keeps only the
	 * last 100 characters.
	 */
	public String sourceKey = null;
	public String entryIdKey = null;
	/**
	 * Children for exceptions of a recurring event, keyed by original date string. Because this is
	 * a TreeMap, getSyncToOutlookXml visits them in key order. A later addExceptionItem for the
	 * same date replaces the cached child.
	 */
	TreeMap<String, ItemAttachments> exceptionEvents = new TreeMap<String, ItemAttachments>();
	/**
	 * Set by the four-argument attachedFilesToBuffer and reset to -1 by checkFilesOnDestroy.
	 */
	public long parentRowId = -1;
	public int parentType = -1;
	/**
	 * Row and type whose sync files and exceptions this instance uses. Type 2 makes
	 * getEffectiveAttachedFiles and getSyncToOutlookXml turn to exception children, and children
	 * are given type 2 themselves.
	 */
	public long itemRowId = -1;
	public int itemType = -1;
	/**
	 * Set only on exception children, by addExceptionItem; fileNeedToSync logs it.
	 */
	String originalDate = null;
	public int lmtAtCheckout = -1;
	/**
	 * Set to true by checkFilesOnDestroy after it bumps the row's modification time; nothing here
	 * clears it.
	 */
	public boolean rowUpdated = false;
	/**
	 * When true, isAttachedFilesModified reports no change without checking any file.
	 */
	boolean skipUpdateCheck = false;
	
	public ItemAttachments(Context ctx)
	{
		this.context = ctx;
	}

	/**
	 * Parses an x_afiles block into aFiles, replacing what the list held. The text is split on the
	 * closing vc_x_afile tag, and each piece gets that tag back so it is a whole element; the raw
	 * element is kept in name. For example, two elements give two pieces, because String.split
	 * drops the trailing empty string. A failure on one element is logged and leaves only that
	 * element out. When bCheckSize is false, size becomes -1 and lastModified null, which
	 * fileNeedToSync treats as unknown.
	 */
	void loadFilesFromXml(long rowID, int type, String strOrgXML, ArrayList<AttachEntity> aFiles, boolean bCheckSize, boolean loadingDeleted)
	{
		try
		{
			Logger.log("Files2Buffer strOrgXML:" + strOrgXML);
			Logger.log("Files2Buffer loadingDeleted:" + loadingDeleted);
			// Cleared first, so null or empty XML leaves the list empty rather than stale.
			aFiles.clear();
			if (AppUtils.isNullOrEmpty(strOrgXML))
			{
				return;
			}
			String strXML = AppUtils.getXMLValue(strOrgXML, "x_afiles");
			if (AppUtils.isNullOrEmpty(strXML))
			{
				return;
			}

			String[] strTemp = strXML.split("</vc_x_afile>");

			for (int i = 0; i < strTemp.length; i++)
			{
				try
				{
					String strOrg = strTemp[i];
					if (AppUtils.isNullOrEmpty(strOrg))
					{
						continue;
					}
					strOrg += "</vc_x_afile>";
					Logger.log("AttachFiles2Buffer strOrg:" + strOrg);

					String fileName = AppUtils.getXMLValue(strOrg, "x_afname");
					AttachEntity ae = new AttachEntity();
					ae.name = strOrg;
					ae.deleted = loadingDeleted;
					ae.fileName = fileName;
					ae.androidKey = AppUtils.getXMLValue(strOrg, "x_afankey");
					try
					{						
						// The entry's path is the item folder for this androidKey plus the stored
						// file name; an exception here drops the entry.
						String attachmentPath = AttachmentUtils.getItemFolder(this.context,type, rowID, ae.androidKey, false);
						String fileAttach = attachmentPath + "/" + fileName;
						ae.file = new File(fileAttach);

						String lmt = null;

						try
						{
							if (bCheckSize)
							{
								// When a checkout copy is available, only loadFileInfo runs and
								// lastModified is not touched here. Otherwise a missing stored
								// file gets size -1 and a null lastModified. An existing one takes
								// its size from File.length and its lastModified from
								// getFileLastModified.
								if (ae.isFileAvailable())
								{
									ae.loadFileInfo();									
								}
								else
								{
									if (!ae.file.exists())
									{
										ae.size= -1;
									}
									else
									{
										ae.loadFileInfo();										
										ae.size = ae.file.length();
										lmt = AttachmentUtils.getFileLastModified(ae.file);
									}
									ae.lastModified = lmt;
								}
								ae.logDetails();
							}
							else
							{
								ae.size= -1;
								ae.lastModified=null;
							}							
							// Reached only when the size step did not throw; an exception there
							// keeps the entry out of the list.
							aFiles.add(ae);
							Logger.log("added, ae.fileAttach:[" + ae.file.getAbsolutePath() + "]");
							Logger.log("added, ae.fType:[" + ae.fileType + "]");
						}
						catch (Exception e)
						{
							Logger.log("AttachFiles2Buffer Item Error:" + e.getMessage());
						}
					}
					catch (Exception e)
					{
						Logger.log("AttachFiles2Buffer Item Error:" + e.getMessage());
					}
				}
				catch (Exception e)
				{
					Logger.log("AttachFiles2Buffer Item Error:" + e.getMessage());
				}

			}
		}
		catch (Exception e)
		{
			Logger.log("Files2Buffer Error:" + e.getMessage());
		}
		Logger.log("Files2Buffer aFiles.size():" + aFiles.size());
	}

	/**
	 * Returns the cached child for strOrgDate, or builds one from the database's exception event
	 * for this item. The event's attachedFilesXml and deletedFilesXml go into addExceptionItem's
	 * third and fourth arguments, which that method forwards to loadAttachmentsSyncInfo as the
	 * attached and deleted XML. With qtype 1, the child's entryIdKey is also replaced by
	 * database.getEntryId(2, event row id). Returns null when no event exists. An exception raised
	 * after the child was built still returns the child.
	 */
	private ItemAttachments getExceptionAttachedFile(TaskDatabase database, String strOrgDate, int qtype)
	{
		ItemAttachments item = null;
		try
		{
			Logger.log("getExceptionAttachedFile mExceptionEvents.size():" + exceptionEvents.size());
			if (exceptionEvents.containsKey(strOrgDate))
			{
				item = exceptionEvents.get(strOrgDate);
				Logger.log("getExceptionAttachedFile, exception item found in treemap.");
				return item;
			}

			EventData eventData = database.getExceptionEvent(itemRowId, strOrgDate, false);
			if (eventData != null)
			{
				item = addExceptionItem(strOrgDate, eventData.rowId, eventData.attachedFilesXml, eventData.deletedFilesXml);
				if (qtype == 1)
				{
					item.entryIdKey = database.getEntryId(2, eventData.rowId);
				}
			}
			else
			{
				Logger.log("getExceptionAttachedFile, exception event not found.");
				return null;
			}
		}
		catch (Exception e)
		{
			Logger.log("getExceptionAttachedFile Error:" + e.getMessage());
		}
		return item;
	}

	/**
	 * Returns the attached entry matching outlook_key, else the one matching android_key, else a
	 * new entry. A new entry with no android_key gets a fresh key from getNewFileKey using the
	 * list size plus one (with two files the argument is 3) and is marked modified. Unless it is
	 * that kind of entry and newestOverride is set, it is appended and the att_files column is
	 * rewritten at once. Returns null if the name resolves outside its folder or a step throws.
	 */
	public AttachEntity addFileFromSync(TaskDatabase database, long rowID, int tableID, String strFileName, String outlook_key, String android_key, boolean newestOverride)
	{
		AttachEntity outlook_af = new AttachEntity();
		try
		{
			Logger.log("AddFileFromSync, check item by outlook_key:"+outlook_key);
			for (int i=0;i<attachedFiles.size();i++)
			{
				try
				{
					// An entry whose outlookKey is null makes compareTo throw; the catch logs it
					// and the loop moves on to the next entry.
					if (attachedFiles.get(i).outlookKey.compareTo(outlook_key)==0)
					{
						Logger.log("AddFileFromSync, item Found:" + this.attachedFiles.get(i).file.getAbsolutePath());
						return this.attachedFiles.get(i);
					}
				}
				catch (Exception e)
				{
					Logger.log("AddFileFromSync check by outlook_key Error:"+ e.getMessage());					
				}
			}
			
			if (!AppUtils.isNullOrEmpty(android_key))
			{				
				Logger.log("AddFileFromSync, check item by android_key:"+android_key);
				for (int i=0;i<attachedFiles.size();i++)
				{
					try
					{
						if (attachedFiles.get(i).androidKey.compareTo(android_key)==0)
						{
							Logger.log("AddFileFromSync, item Found:" + this.attachedFiles.get(i).file.getAbsolutePath());
							return this.attachedFiles.get(i);
						}
					}
					catch (Exception e)
					{
						Logger.log("AddFileFromSync check by android_key Error:"+ e.getMessage());					
					}
				}
			}
			
			if (AppUtils.isNullOrEmpty(android_key))
			{				
				// Size plus one is passed here, whereas processAttachedFiles passes the zero-based
				// index.
				outlook_af.androidKey = AttachmentUtils.getNewFileKey(database.context , this.attachedFiles.size()+1);
				outlook_af.modified = true;
			}
			else
			{
				outlook_af.androidKey=android_key;
			}
			
			outlook_af.outlookKey = outlook_key;
			String strPath = AttachmentUtils.getItemFolder(this.context,tableID, rowID, outlook_af.androidKey, true);

			File fileAttach = null;
			fileAttach = new File(strPath + "/" + strFileName);
			// For example, a file name of "../x" resolves to the parent of strPath, so the entry
			// is refused and nothing is added.
			if (!isInsideFolder(new File(strPath), fileAttach))
			{
				Logger.log("AddFileFromSync, invalid file name:" + strFileName);
				return null;
			}
			outlook_af.fileName = strFileName;
			outlook_af.file = fileAttach;
			// newFile stays false, so processAttachedFiles only writes this entry's name and key
			// and copies nothing for it.
			outlook_af.newFile = false;
			outlook_af.deleteSourceWhenAdded = false;
			
			// a temporary entity is not added to the list
			if (outlook_af.modified && newestOverride)
			{
				Logger.log("AddFileFromSync, temp entity is created");
			}
			else
			{
				// The entry is appended before processAttachedFiles runs, so its name and key are
				// in the XML written to att_files.
				attachedFiles.add(outlook_af);
				String strFiles = processAttachedFiles(database.context,rowID,tableID);
				database.updateColumn(AppUtils.getTableName(tableID), rowID, "att_files", strFiles);
				Logger.log("AddFileFromSync, file added:" + strFiles);
			}
		}
		catch (Exception e)
		{
			Logger.log("AddFileFromSync Error:" + e.getMessage());
			return null;
		}
		return outlook_af;
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." and symbolic links. The separator is
	 * appended so that folder /a/b does not accept /a/bc/f, whose path merely starts with the same
	 * characters. An IOException from canonicalization goes to the caller's catch.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public ItemAttachments getEffectiveAttachedFiles(TaskDatabase database, String strOrgDate)
	{
		return getEffectiveAttachedFiles(database, strOrgDate,2);
	}

	/**
	 * With a non-empty date and itemType 2, returns the exception child for that date, which is
	 * null when no exception exists; otherwise returns this. qtype matters only on the exception
	 * path, where 1 also refreshes the child's entryIdKey; the two-argument form passes 2.
	 */
	public ItemAttachments getEffectiveAttachedFiles(TaskDatabase database, String strOrgDate, int qtype)
	{
		try
		{
			if (!AppUtils.isNullOrEmpty(strOrgDate) && itemType == 2)
			{
				Logger.log("getEffectiveAttachedFiles, use exception attached files.");
				return getExceptionAttachedFile(database, strOrgDate,qtype);
			}
			else
			{
				Logger.log("getEffectiveAttachedFiles, use this");
				return this;
			}

		}
		catch (Exception e)
		{
			Logger.log("getEffectiveAttachedFiles Error:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Builds a child for one exception and stores it under strOrgDate before loading, so it
	 * replaces any earlier child. The child's lists are then loaded with this item's keys, row
	 * nExceptionRowID and type 2. Despite their names, source_key_val and entryid_key_val are
	 * passed on as the attached and deleted XML. Each loaded entry, attached or deleted, then gets
	 * orgDate set to the date. Returns null if loading throws.
	 */
	public ItemAttachments addExceptionItem(String strOrgDate, long nExceptionRowID, String source_key_val, String entryid_key_val)
	{
		try
		{
			Logger.log("AddExceptionItem exception_rowid:" + nExceptionRowID);
			Logger.log("AddExceptionItem orgDate:" + strOrgDate);
			Logger.log("AddExceptionItem source_key:" + sourceKey);
			Logger.log("AddExceptionItem g_entryid_key:" + entryIdKey);
			ItemAttachments item = new ItemAttachments(this.context);
			this.exceptionEvents.put(strOrgDate, item);
			item.itemRowId = nExceptionRowID;
			item.itemType = 2;
			item.sourceKey = sourceKey;
			item.entryIdKey = this.entryIdKey;
			item.originalDate = strOrgDate;
			// loadAttachmentsSyncInfo sets sourceKey and entryIdKey again from the same values,
			// trims sourceKey to 100 characters, and reads the sync info file under the child's
			// row.
			item.loadAttachmentsSyncInfo(nExceptionRowID, 2, sourceKey, entryIdKey, source_key_val, entryid_key_val);
			
			for (int i=0;i<item.attachedFiles.size();i++)
			{
				item.attachedFiles.get(i).orgDate = strOrgDate;
			}
			
			for (int i=0;i<item.deletedFiles.size();i++)
			{
				item.deletedFiles.get(i).orgDate = strOrgDate;
			}
			Logger.log("getExceptionAttachedFile, exception item is added to the treemap.");
			return item;
		}
		catch (Exception e)
		{
			Logger.log("AddExceptionItem Error:" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Decides what to do with one remote entry. A selection returned with itemType and position
	 * untouched means skip. itemType 1 marks that a sync from the remote side is needed, either
	 * into local entry position or, with position -1, as a new entry. itemType 2 reports a local
	 * entry at position that already matches. Checks run in this order: unknown size and time,
	 * over-size, deleted key, outlook key, android key, name and size, then name only. A match by
	 * android key or by name rewrites that entry's outlookKey.
	 */
	public PendingSelection fileNeedToSync(AttachEntity other_af)
	{
		PendingSelection selected = new PendingSelection(this);
		try
		{
			Logger.log("FileNeed2Sync item_rowid:" + itemRowId);
			Logger.log("FileNeed2Sync strItemOrgDate:" + this.originalDate);
			Logger.log("FileNeed2Sync outlook_files.size():" + outlookFiles.size());
			Logger.log("FileNeed2Sync attached_files.size():" + this.attachedFiles.size());
			Logger.log("FileNeed2Sync deleted_files.size():" + this.deletedFiles.size());

			String outlook_key = other_af.outlookKey;
			String android_key=other_af.androidKey;
			Logger.log("FileNeed2Sync outlook_key:" + outlook_key);		
			
			//File Size is not available
			if (AppUtils.isNullOrEmpty(other_af.lastModified) && other_af.size<0)
			{
				Logger.log("FileNeed2Sync, empty lmt and filesize=-1, do not sync");
				return selected;
			}
			
			//Do not support if the file size is larger than the max size
			if (other_af.size>20971520L)
			{
				// 20971520 is 20 × 1024 × 1024 bytes, so a remote size of 20971521 is skipped
				// while exactly 20971520 passes.
				Logger.log("FileNeed2Sync, filesize is "+other_af.size+", which is larger than max size (20971520), do not sync");
				return selected;
			}
			
			//Check is this items has ever been deleted
			if (!AppUtils.isNullOrEmpty(android_key))
			{
				// Runs only with a non-empty android key, so a remote entry without one is never
				// checked against deletedFiles.
				Logger.log("FileNeed2Sync checking deleted files");
				for (int i=0;i<deletedFiles.size();i++)
				{
					Logger.log("FileNeed2Sync deleted_files +outlook_af.file_andorid_key:" + other_af.androidKey);
					Logger.log("FileNeed2Sync deleted_files deleted_files.get(i).file_andorid_key:" + deletedFiles.get(i).androidKey);
					if (AppUtils.isEqualNullSafe(other_af.androidKey,deletedFiles.get(i).androidKey))
					{				
						Logger.log("FileNeed2Sync, this is a deleted item, do not sync");
						return selected;
					}
				}
			}
			
			//Check by outlook key			
			Logger.log("FileNeed2Sync, checking file by Outlook Key");
			// A match by outlookKey counts as up to date in two cases. Either the remote time is
			// not later than the local time, compared character by character with
			// String.compareTo, provided the local size is known and the local time set. Or both
			// sizes are equal. Example: local 500 and remote 500 skip regardless of times; local
			// -1 with remote 300 gives itemType 1.
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				if (AppUtils.isEqualNullSafe(outlook_key,this.attachedFiles.get(i).outlookKey))
				{
					Logger.log("FileNeed2Sync, key already exist, file_name: " + other_af.fileName);
					Logger.log("FileNeed2Sync, outlook_lmt:" + other_af.lastModified);					
					Logger.log("FileNeed2Sync, moible_lmt:" + this.attachedFiles.get(i).lastModified);					
					Logger.log("FileNeed2Sync, moible file size:" + this.attachedFiles.get(i).size);
					Logger.log("FileNeed2Sync, outlook file size:" + other_af.size);
					if ((!AppUtils.isNullOrEmpty(other_af.lastModified) && this.attachedFiles.get(i).size != -1 && this.attachedFiles.get(i).lastModified != null && other_af.lastModified.compareTo(this.attachedFiles.get(i).lastModified) <= 0) || (this.attachedFiles.get(i).size == other_af.size))
					{						
						Logger.log("FileNeed2Sync, by outlook key, false");
						return selected;
					}
					else
					{
						Logger.log("FileNeed2Sync, by outlook key, true");
						selected.itemType=1;
						selected.position=i;
						return selected;						
					}
				}
			}
			
			//Check by Android key
			Logger.log("FileNeed2Sync, checking file by Android Key");
			// Same test as above, but a match found here is reported as itemType 2 instead of
			// being skipped, so the caller learns the position of the local entry.
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				if (AppUtils.isEqualNullSafe(android_key,this.attachedFiles.get(i).androidKey))
				{
					Logger.log("FileNeed2Sync, key already exist, file_name: " + other_af.fileName);
					Logger.log("FileNeed2Sync, outlook_lmt:" + other_af.lastModified);
					Logger.log("FileNeed2Sync, moible_lmt:" + this.attachedFiles.get(i).lastModified);					
					Logger.log("FileNeed2Sync, moible file size:" + this.attachedFiles.get(i).size);
					Logger.log("FileNeed2Sync, outlook file size:" + other_af.size);
					// outlookKey is copied before the test, so the local entry is linked to the
					// remote key whichever branch is taken.
					this.attachedFiles.get(i).outlookKey=outlook_key;if ((!AppUtils.isNullOrEmpty(other_af.lastModified) && this.attachedFiles.get(i).size != -1 && this.attachedFiles.get(i).lastModified != null && other_af.lastModified.compareTo(this.attachedFiles.get(i).lastModified) <= 0) || (this.attachedFiles.get(i).size == other_af.size))
					{
						Logger.log("FileNeed2Sync, by androd key, false");
						selected.itemType=2;
						selected.position=i;
						return selected;
					}
					else
					{
						Logger.log("FileNeed2Sync, by androd key, true");
						selected.itemType=1;
						selected.position=i;
						return selected;						
					}
				}
			}			
			
			String file_name = other_af.fileName;
			long file_length = other_af.size;
			
			Logger.log("FileNeed2Sync, outlook file_name:" + file_name);		
			Logger.log("FileNeed2Sync, outlook file_size:" + file_length);		

			Logger.log("FileNeed2Sync, this is a new files, checking for duplication by name and size");	
			
			// A name-and-size match is taken only when the local entry's outlookKey is not used by
			// any entry in outlookFiles; a claimed entry is passed over and the search continues.
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				Logger.log("FileNeed2Sync, vco file_name:" + this.attachedFiles.get(i).fileName);
				Logger.log("FileNeed2Sync, vco file_size:" + this.attachedFiles.get(i).size);
				if (AppUtils.isEqualNullSafe(file_name,this.attachedFiles.get(i).fileName) && this.attachedFiles.get(i).size == file_length)
				{
					boolean bFound = false;
					Logger.log("FileNeed2Sync, name and size are matched. Check is the outlook_key for this VCO items is in the outlook file list");
					for (int n = 0; n < this.outlookFiles.size(); n++)
					{
						if (AppUtils.isEqualNullSafe(this.outlookFiles.get(n).outlookKey,this.attachedFiles.get(i).outlookKey ))
						{
							Logger.log("FileNeed2Sync, the outlook key has been used, search for another voc item.");
							bFound = true;
							break;
						}
					}
					if (!bFound)
					{
						Logger.log("FileNeed2Sync, the outlook key is not in the outlook key list, overwrite the outlook in VCO list");
						this.attachedFiles.get(i).outlookKey = outlook_key;
						Logger.log("FileNeed2Sync, false, a same item is found in VCO.");
						selected.itemType=2;
						selected.position=i;
						return selected;						
					}
				}
			}

			Logger.log("FileNeed2Sync, this is a new files, checking for duplication by name only");
			// For a name-only match, the local entry counts as current (itemType 2) when its size
			// is known, its time is set, and the remote time is empty or not later. Otherwise
			// itemType 1 fetches into that position.
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				Logger.log("FileNeed2Sync, vco file_name:" + this.attachedFiles.get(i).fileName);
				if (AppUtils.isEqualNullSafe(file_name,this.attachedFiles.get(i).fileName))
				{
					boolean bFound = false;
					Logger.log("FileNeed2Sync, name is matched. Check is the outlook_key for this VCO items is in the outlook file list");
					for (int n = 0; n < this.outlookFiles.size(); n++)
					{
						if (AppUtils.isEqualNullSafe(this.outlookFiles.get(n).outlookKey,this.attachedFiles.get(i).outlookKey) )
						{
							Logger.log("FileNeed2Sync, the outlook key has been used, search for another voc item.");
							bFound = true;
							break;
						}
					}
					if (!bFound)
					{
						Logger.log("FileNeed2Sync, the outlook key is not in the outlook key list, overwrite the outlook in VCO list");
						this.attachedFiles.get(i).outlookKey = outlook_key;
						if ((this.attachedFiles.get(i).size != -1 && this.attachedFiles.get(i).lastModified != null && (AppUtils.isNullOrEmpty(other_af.lastModified) || other_af.lastModified.compareTo(this.attachedFiles.get(i).lastModified) <= 0)))
						{
							Logger.log("FileNeed2Sync, by androd key, false but save file");
							selected.itemType=2;
							selected.position=i;
							return selected;						
						}
						else
						{
							Logger.log("FileNeed2Sync, by lmt, true");
							selected.itemType=1;
							selected.position=i;
							return selected;						
						}
					}
				}
			}
			
			//need to sync
			Logger.log("FileNeed2Sync, key doesn't exist, need to sync from Outlook");
			// No local entry matched by key or by name, so position -1 marks a new file.
			selected.itemType=1;
			selected.position=-1;
		}
		catch (Exception e)
		{

			Logger.log("FileNeed2Sync Error:" + e.getMessage());
		}
		return selected;
	}
	
	/**
	 * Returns "" when the index is out of range or reading fails; step is passed through
	 * unchanged.
	 */
	public String getFileChunk(int i, int step)
	{
		String v="";
		try
		{
			v = AttachmentUtils.getFileChunk(this.context, this.attachedFiles.get(i).file, step);
		}
		catch (Exception e)
		{
			Logger.log("GetFileChunk Error:" + e.getMessage());
		}
		return v;
	}
	
	/**
	 * Concatenates buildQuery output for attached entries, then deleted entries. When the events
	 * row's IsRecurring parses true, it does the same for each exception child. Everything is
	 * wrapped in x_afiles, so with no entries the result is the wrapper around an empty string.
	 */
	public String getSyncToOutlookXml(int syncVersion, TaskDatabase database)
	{
		Logger.log("getSync2OutlookXML");
		String strFiles = "";
		for (int i = 0; i < this.attachedFiles.size(); i++)
		{			
			strFiles = strFiles + this.attachedFiles.get(i).buildQuery(syncVersion);
		}
		for (int i = 0; i < this.deletedFiles.size(); i++)
		{
			strFiles = strFiles + this.deletedFiles.get(i).buildQuery(syncVersion);
		}

		//if is repeating event, use exception rowids's attached files
		if (itemType==2)
		{
			String v = database.getColumnValue("events", itemRowId, "IsRecurring");
			if (AppUtils.parseBoolean(v))
			{
				// loadExceptionEvents is called with this instance before exceptionEvents is
				// iterated.
				database.loadExceptionEvents(this,this.itemRowId);
				Logger.log("mExceptionEvents.size():" + exceptionEvents.size());
				Iterator<ItemAttachments> I = this.exceptionEvents.values().iterator();
				while (I.hasNext())
				{
					ItemAttachments item = I.next();
					for (int n = 0; n < item.attachedFiles.size(); n++)
					{
						strFiles = strFiles + item.attachedFiles.get(n).buildQuery(syncVersion);
					}
					for (int n = 0; n < item.deletedFiles.size(); n++)
					{
						strFiles = strFiles + item.deletedFiles.get(n).buildQuery(syncVersion);
					}
				}
			}
		}
		strFiles = AppUtils.wrapXMLField("x_afiles", strFiles);
		return strFiles;
	}

	
	/**
	 * Serializes deletedFiles as x_afile elements holding name and android key, wrapped in
	 * x_afiles. Returns null when no entry is written. If an exception occurs mid-loop, the
	 * elements gathered so far are still returned.
	 */
	private String processDeletedFiles(long rowID, int tableID)
{
String strFiles = null;
try
{
	Logger.log("ProcessDeletedFiles parentRowID/parentType:" + rowID + "/" + tableID);
	for (int i = 0; i < this.deletedFiles.size(); i++)
	{
		AttachEntity q1 = this.deletedFiles.get(i);
		q1.logDetails();

		// Stays true for entries handled by an earlier call, so they are written again without a
		// new isItemSynced check.
		boolean bRet = true;

		// newFile marks an entry just moved to the deleted list, so its checkout copies are
		// cleared first. It is written only when a sync source knows the file, so the deletion
		// reaches that source.
		if (q1.newFile)
		{
			// Argument order differs here: deleteAttachmentItemFolder takes tableID before rowID,
			// while isItemSynced takes rowID before tableID.
			AttachmentUtils.deleteAttachmentItemFolder(this.context,tableID, rowID, q1.androidKey);
			q1.newFile = false;
			bRet = AttachmentUtils.isItemSynced(this.context,rowID, tableID, q1.androidKey, null, null);
		}

		if (bRet)
		{
			Logger.log("File added to deleted list:" + q1.file.getName());
			String strName = AppUtils.wrapXMLField("x_afname", q1.file.getName());
			strName = strName + AppUtils.wrapXMLField("x_afankey", q1.androidKey);
			String strTemp = AppUtils.wrapXMLField("x_afile", strName);

			if (strFiles == null)
			{
				strFiles = strTemp;
			}
			else
			{
				strFiles = strFiles + strTemp;
			}
		}
	}
}
catch (Exception e)
{
	Logger.log("ProcessDeletedFiles Error:" + e.getMessage());
}

if (strFiles == null)
{
	Logger.log("ProcessDeletedFiles strFiles is null");
}
else
{
	strFiles = AppUtils.wrapXMLField("x_afiles", strFiles);
	Logger.log("ProcessDeletedFiles strFiles:" + strFiles);
}

return strFiles;

}	
	
	/**
	 * For each entry flagged newFile, it assigns a key from getNewFileKey with the zero-based
	 * index and copies or moves the file into the item folder for that key. It then records meta
	 * info, uploads the file when a network is available, and clears newFile. Each entry not
	 * skipped by a failed copy is written as name plus android key. Outlook keys are not part of
	 * this XML; loadAttachmentsSyncInfo restores them from the sync info file. Returns null for an
	 * empty list, and callers store that null in att_files.
	 */
	public String processAttachedFiles(Context ctx, long rowID, int tableID)
	{
		String strFiles = null;
		try
		{
			Logger.log("ProcessAttachedFiles parentRowID/parentType:" + rowID + "/" + tableID);
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				AttachEntity q1 = this.attachedFiles.get(i);
				q1.logDetails();

				if (q1.newFile)
				{
					// Example: the third entry in the list gets getNewFileKey(ctx, 2).
					q1.androidKey = AttachmentUtils.getNewFileKey(ctx, i);

					String strPath = AttachmentUtils.getItemFolder(ctx,tableID, rowID, q1.androidKey, true);
					File fileAttach = new File(strPath + "/" + q1.file.getName());

					if (q1.deleteSourceWhenAdded)
					{
						if (!AttachmentUtils.moveFile(q1.file, fileAttach))
						{
							Logger.log("Cannot move file to dst:" + fileAttach.getAbsolutePath());
							// A failed copy or move skips this entry only. It is left out of the
							// returned XML and keeps newFile set; the entries after it still load.
							continue;

						}
						else
						{
							q1.deleteSourceWhenAdded = false;
						}
					}
					else
					{
						if (!AttachmentUtils.copyFile(q1.file, fileAttach))
						{
							Logger.log("Cannot copy file to dst:" + fileAttach.getAbsolutePath());
							continue;
						}
					}

					// From here the entry points at the copy, so the serialized name is the copy's
					// name and the source is no longer referenced.
					q1.file = fileAttach;
					AttachmentUtils.createFileMetaInfo(tableID,rowID,fileAttach);
					// Upload files to the Cloud when there's a network.
					if (NetworkUtils.isNetworkAvailable(ctx))
					{
						if (AttachmentUtils.hasLocalOrEncryptedFile(fileAttach))
						{
							//Local file exists, upload to the cloud
							AttachmentUtils.processFileFolder(ctx, tableID, rowID, fileAttach);
						}
					}
					// Clearing newFile stops checkFilesOnDestroy from deleting this entry's source
					// and keeps a later call from copying it again.
					q1.newFile = false;
				}

				String strName = AppUtils.wrapXMLField("x_afname", q1.file.getName());
				strName = strName + AppUtils.wrapXMLField("x_afankey", q1.androidKey);
				String strTemp = AppUtils.wrapXMLField("x_afile", strName);

				if (strFiles == null)
				{
					strFiles = strTemp;
				}
				else
				{
					strFiles = strFiles + strTemp;
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("ProcessAttachedFiles Error:" + e.getMessage());
		}

		if (strFiles == null)
		{
			Logger.log("ProcessAttachedFiles strFiles is null");
		}
		else
		{
			strFiles = AppUtils.wrapXMLField("x_afiles", strFiles);
			Logger.log("ProcessAttachedFiles strFiles:" + strFiles);
		}

		return strFiles;

	}

	
	/**
	 * Turns each attached entry back into an unsaved new file with no keys and empties
	 * deletedFiles, so the next processAttachedFiles copies each file into a fresh folder under
	 * new keys. filesAdded ends true only when files remain; filesDeleted is cleared.
	 */
	public void clearFilesFlags()
	{
		try
		{
			Logger.log("clearFilesFlags attached_files.size():" + attachedFiles.size());
			for (int i = 0; i < attachedFiles.size(); i++)
			{
				attachedFiles.get(i).deleteSourceWhenAdded = false;
				attachedFiles.get(i).newFile = true;
				attachedFiles.get(i).androidKey = null;
				attachedFiles.get(i).outlookKey = null;
			}

			deletedFiles.clear();
			if (attachedFiles.size() > 0)
			{
				this.filesAdded = true;
			}
			else
			{
				this.filesAdded = false;
			}

			this.filesDeleted = false;
		}
		catch (Exception e)
		{
			Logger.log("clearFilesFlags Error:" + e.getMessage());
		}
	}

	/**
	 * Moves entry idx to the front and keeps the others in order: [A, B, C] with idx 2 becomes [C,
	 * A, B]. An index outside the list changes nothing.
	 */
	public void setDefault(int idx)
	{
		try
		{
			if (idx >= 0 && idx < this.attachedFiles.size())
			{
				AttachEntity file = this.attachedFiles.get(idx);
				this.attachedFiles.remove(idx);
				this.attachedFiles.add(0, file);
				this.filesModified = true;
			}
		}
		catch (Exception e)
		{
			Logger.log("setDefault Error:" + e.getMessage());
		}
	}

	
	/**
	 * Fills deletedFiles, not attachedFiles, marking each entry deleted and skipping size checks.
	 */
	public void attachedFilesToBuffer(long rowID, int type, String strOrgXML)
	{
		Logger.log("AttachedFiles2Buffer strOrgXML:" + strOrgXML);
		loadFilesFromXml(rowID, type, strOrgXML, deletedFiles, false, true);
	}

	
	/**
	 * Writes the toKeyString output of each attached entry, wrapped in x_afiles, into the sync
	 * info file for this row, type and keys. Deleted entries are not saved. Negative rows and
	 * empty keys are skipped.
	 */
	public void saveAttachmentsSyncInfo(long rowID, int type, String source_key, String entryid_key)
	{
		try
		{
			String strV=null;
			
			if (rowID < 0)
			{
				Logger.log("SaveAttachmentsSyncInfo parentRowID is negative, skip.");
				return;
			}		

			// Trimmed the same way as in loadAttachmentsSyncInfo, so both compute the same path: a
			// 130-character key keeps characters 30 to 129.
			String key = source_key;
			if (source_key.length() > 100)
			{
				key = source_key.substring(source_key.length() - 100);
			}
			
			if (AppUtils.isNullOrEmpty(key) || AppUtils.isNullOrEmpty(entryid_key))
			{
				Logger.log("SaveAttachmentsSyncInfo Empty source_key or entryid_key, skip.");
				return;
			}
			
			Logger.log("SaveAttachmentsSyncInfo chunkFileName source_key:" + key);
			Logger.log("SaveAttachmentsSyncInfo chunkFileName entryid_key:" + entryid_key);
			String strFiles = "";
			
			for (int i=0;i<this.attachedFiles.size();i++)
			{
				strFiles=strFiles+this.attachedFiles.get(i).toKeyString();
			}
			
			strV = AppUtils.wrapXMLField("x_afiles",strFiles);
			String strPath = AttachmentUtils.getItemSyncFilePath(this.context,rowID,type,key, entryid_key);
			AttachmentUtils.writeToFile(strPath, strV);
			Logger.log("SaveAttachmentsSyncInfo strXML saved:" + strV);
		}
		catch (Exception e)
		{
			Logger.log("SaveAttachmentsSyncInfo Error:" + e.getMessage());
		}
	}

	/**
	 * lmt is ignored; this behaves exactly like saveAttachmentsSyncInfo.
	 */
	public void saveSyncInfo(long rowID, int type, String source_key, String entry_key, String lmt)
	{
		saveAttachmentsSyncInfo(rowID, type, source_key, entry_key);
	}


	
	/**
	 * Replaces both lists from the given XML, attached entries with file checks and deleted
	 * entries without. It then reads the sync info file named by the trimmed source key and entry
	 * id. Each record there is matched by android key, first in attachedFiles and, only if absent
	 * there, in deletedFiles; a non-empty outlook key is copied onto the match. Unmatched records
	 * are ignored. Outlook key checks in fileNeedToSync depend on the keys restored here.
	 */
	public void loadAttachmentsSyncInfo(long rowID, int type, String source_key, String entryid_key, String strOrgXMLAttached, String strOrgXMLDeleted)
	{

		Logger.log("LoadAttachmentsSyncInfo org p_source_key:" + source_key);
		Logger.log("LoadAttachmentsSyncInfo org p_entryid:" + entryid_key);
		this.sourceKey = source_key;
		if (source_key.length() > 100)
		{
			this.sourceKey = source_key.substring(source_key.length() - 100);
		}

		this.entryIdKey = entryid_key;

		this.attachedFiles.clear();
		this.deletedFiles.clear();
		this.itemRowId = rowID;
		this.itemType = type;
		Logger.log("LoadAttachmentsSyncInfo item_rowid:" + itemRowId);
		Logger.log("LoadAttachmentsSyncInfo source_key:" + sourceKey);
		Logger.log("LoadAttachmentsSyncInfo g_entryid_key:" + entryIdKey);

		// Read the attached files
		Logger.log("LoadAttachmentsSyncInfo strOrgXMLAttached:" +strOrgXMLAttached);
		loadFilesFromXml(rowID, type, strOrgXMLAttached, attachedFiles, true,false);

		// Read the deleted files
		Logger.log("LoadAttachmentsSyncInfo strOrgXMLDeleted:" + strOrgXMLDeleted);
		loadFilesFromXml(rowID, type, strOrgXMLDeleted, deletedFiles, false,true);

		// if there's the info file, processing the item_sync_key saved before
		String fullPath = AttachmentUtils.getItemSyncFilePath(this.context,rowID, type, this.sourceKey, this.entryIdKey);
		String strOrgXML = AppUtils.readFileText(fullPath);
		String strXML = AppUtils.getXMLValue(strOrgXML, "x_afiles");
		if (!AppUtils.isNullOrEmpty(strXML))
		{
			String[] strTemp = strXML.split("</vc_x_afile>");
			for (int i = 0; i < strTemp.length; i++)
			{
				try
				{
					String strOrg = strTemp[i];
					if (AppUtils.isNullOrEmpty(strOrg))
					{
						continue;
					}
					String strAndroidKey = AppUtils.getXMLValue(strOrg, "x_afankey");
					String strOutlookKey = AppUtils.getXMLValue(strOrg, "x_afolkey");
					// attached files exists?
					boolean bFound = false;
					for (int n = 0; n < this.attachedFiles.size(); n++)
					{
						if (AppUtils.isEqualNullSafe(this.attachedFiles.get(n).androidKey,strAndroidKey))
						{
							if (!AppUtils.isNullOrEmpty(strOutlookKey))
							{
								this.attachedFiles.get(n).outlookKey = strOutlookKey;
							}
							bFound = true;
							break;
						}
					}

					// deleted files exists?
					for (int n = 0; n < this.deletedFiles.size(); n++)
					{
						// Placed at the loop head so a record already matched in attachedFiles
						// never touches deletedFiles.
						if (bFound)
						{
							break;
						}

						if (AppUtils.isEqualNullSafe (this.deletedFiles.get(n).androidKey,strAndroidKey))
						{
							if (!AppUtils.isNullOrEmpty(strOutlookKey))
							{
								this.deletedFiles.get(n).outlookKey = strOutlookKey;
							}
							break;
						}
					}
				}
				catch (Exception e)
				{
					Logger.log("LoadAttachmentsSyncInfo load Item Error:" + e.getMessage());
				}

			}
		}
		Logger.log("LoadAttachmentsSyncInfo after attached_file size:" + this.attachedFiles.size());
		Logger.log("LoadAttachmentsSyncInfo after deleted_files size:" + this.deletedFiles.size());
		this.printFilesLog();
	}
	
	
	/**
	 * Records the parent row and type, which checkFilesOnDestroy later resets, then loads
	 * attachedFiles with the chosen size checking.
	 */
	public void attachedFilesToBuffer(long rowID, int type, String strOrgXML, boolean bCheckSize)
	{
		Logger.log("AttachedFiles2Buffer strOrgXML:" + strOrgXML);

		this.parentRowId = rowID;
		this.parentType = type;
		loadFilesFromXml(rowID, type, strOrgXML, attachedFiles, bCheckSize,false);
	}	
	
	/**
	 * Puts the rebuilt columns into cv rather than writing the row, so the caller has to save cv.
	 * A reorder through setDefault alone is enough to rewrite att_files. An empty list puts null
	 * into att_files or del_files. filesAdded and filesDeleted are reset; filesModified is left as
	 * it is.
	 */
	public void processFilesWhenUpdate(Context ctx, ContentValues cv, long rowID, int tableID)
	{
		try
		{
			Logger.log("ProcessFilesWhenUpdate isAdded:" + this.filesAdded);
			Logger.log("ProcessFilesWhenUpdate isDeleted:" + this.filesDeleted);

			String strFiles = null;
			if (this.filesAdded||this.filesModified)
			{
				strFiles = this.processAttachedFiles(ctx, rowID, tableID);
				cv.put("att_files", strFiles);
				this.filesAdded = false;
			}

			if (this.filesDeleted)
			{
				strFiles = this.processDeletedFiles(rowID,tableID);
				cv.put("del_files", strFiles);
				this.filesDeleted = false;
			}

		}
		catch (Exception e)
		{
			Logger.log("ProcessFilesWhenUpdate Error:" + e.getMessage());
		}

	}
	
	/**
	 * Writes the rebuilt columns straight to the row. Only filesAdded triggers the att_files
	 * rewrite here, and neither flag is reset.
	 */
	public void processFilesWhenCreate(TaskDatabase database, long rowID, int tableID)
	{
		try
		{
			Logger.log("ProcessFilesWhenCreate isAdded:" + this.filesAdded);
			Logger.log("ProcessFilesWhenCreate isDeleted:" + this.filesDeleted);

			String strFiles = null;
			if (this.filesAdded)
			{
				strFiles = this.processAttachedFiles(database.context,rowID,tableID);
				database.updateColumn(AppUtils.getTableName(tableID), rowID,"att_files",strFiles);
				Logger.log("ProcessFilesWhenCreate added.");
			}

			if (this.filesDeleted)
			{
				strFiles = this.processDeletedFiles(rowID,tableID);
				database.updateColumn(AppUtils.getTableName(tableID), rowID,"del_files",strFiles);
				Logger.log("ProcessFilesWhenCreate deleted.");
			}
	
		}
		catch (Exception e)
		{
			Logger.log("ProcessFilesWhenCreate Error:" + e.getMessage());
		}
	}	
	
	/**
	 * Reads att_files and del_files from the table named by tableID, then loads them as in the
	 * six-argument form.
	 */
	public void loadAttachmentsSyncInfo(TaskDatabase database, long rowID, int tableID, String source_key, String entryid_key)
	{
		try
		{
			String strOrgXMLAttached	= database.getColumnValue(AppUtils.getTableName(tableID),rowID, "att_files");
			String strOrgXMLDeleted		= database.getColumnValue(AppUtils.getTableName(tableID), rowID, "del_files");
			loadAttachmentsSyncInfo(rowID, tableID, source_key, entryid_key, strOrgXMLAttached, strOrgXMLDeleted);
		}
		catch (Exception e)
		{
			Logger.log("LoadAttachmentsSyncInfo Error:" + e.getMessage());
		}
	}
	
	/**
	 * Delegates to AttachmentUtils.v2vLoadToBuffer with this instance; failures are only logged.
	 */
	public void v2vLoadToBuffer(TaskDatabase database, MessageEntity ce)
	{
		try
		{
			AttachmentUtils.v2vLoadToBuffer(this,database,ce);			
		}
		catch (Exception e)
		{

			Logger.log("V2VLoadToBuffer Error:" + e.getMessage());
		}	
	}	
	
	/**
	 * If the row exists and isAttachedFilesChanged finds an edited file, the row's modification
	 * time is bumped and rowUpdated is set; with bSet true, that check also clears or deletes
	 * checkout copies. Then, if files were added, each entry still marked newFile with
	 * deleteSourceWhenAdded has its source file deleted, since it was not moved into the item
	 * folder. parentRowId is reset at the end whatever happened.
	 */
	public void checkFilesOnDestroy(TaskDatabase database, String strTable, long rowID)
	{
		try
		{
			Logger.log("CheckFilesOnDestory strTable/rowid:" + strTable + "/" + rowID);
			if (rowID >= 0)
			{
				if (this.isAttachedFilesChanged())
				{
					boolean bRet = database.updateRowLmt(strTable, rowID);
					rowUpdated=true;
					Logger.log("item lmt row_updated:" + bRet);
				}
			}

			Logger.log("CheckFilesOnDestory isAdded:" + this.filesAdded);
			if (this.filesAdded)
			{
				Logger.log("CheckFilesOnDestory attached_files.size():" + this.attachedFiles.size());
				AttachEntity q1 = null;
				for (int i = 0; i < this.attachedFiles.size(); i++)
				{
					q1 = attachedFiles.get(i);
					if (q1.deleteSourceWhenAdded && q1.newFile)
					{
						if (q1.file.exists())
						{
							q1.file.delete();
							Logger.log("CheckFilesOnDestory temp file deleted:" + q1.file.getAbsolutePath());
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			Logger.log("CheckFileUpdate Error:" + e.getMessage());
		}
		parentRowId = -1;
	}	
	
	/**
	 * Same as saveAttachmentsSyncInfo; the Calendar is ignored and true is returned whatever
	 * happened.
	 */
	public boolean saveSyncInfoAt(long rowid, int tableID, String source_key, String entry_key, Calendar c)
	{
		saveAttachmentsSyncInfo(rowid, tableID, source_key, entry_key);
		return true;
	}	
	
	/**
	 * Handles a removal reported by the sync side for the attached entry carrying af's outlookKey,
	 * and isItemSynced decides the outcome. A synced entry moves to deletedFiles with newFile set
	 * and both flags raised, so the next processing rewrites both columns; otherwise the entry is
	 * simply dropped. Checkout copies are deleted either way. Returns true when an entry matched
	 * and false when none did. Only the first match is handled, and the break right after remove
	 * keeps the index loop valid.
	 */
	public boolean deleteFileFromSync(TaskDatabase database, AttachEntity af, String old_path, String new_path)
	{
		boolean bRet = false;
		Logger.log("DeleteFileFromSync");
		try
		{
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				// Entries with no outlook key cannot be the target and are skipped before
				// compareTo.
				if (AppUtils.isNullOrEmpty(this.attachedFiles.get(i).outlookKey))
				{
					continue;
				}

				if (this.attachedFiles.get(i).outlookKey.compareTo(af.outlookKey) == 0)
				{
					// move the file to the check_out path
					boolean isSynced = AttachmentUtils.isItemSynced(this.context,this.itemRowId, this.itemType, this.attachedFiles.get(i).androidKey, old_path, new_path);
					Logger.log("DeleteFileFromSync, isSynced:" + isSynced);

					bRet = true;

					// try to delete the existing entries from the checkout
					// path
					AttachmentUtils.deleteAttachmentItemFolder(this.context,this.itemType, this.itemRowId, this.attachedFiles.get(i).androidKey);

					
					String strFiles = "";
					if (isSynced)
					{
						AttachEntity q = attachedFiles.get(i);
						q.newFile = true;
						this.attachedFiles.remove(i);						
						this.deletedFiles.add(q);									
						this.filesDeleted = true;
						this.filesAdded=true;
						strFiles="File is moved to the deleted list.";
					}
					else
					{
						this.attachedFiles.remove(i);					
						this.filesAdded = true;
						strFiles="File is removed from attached list.";
					}
					Logger.log(strFiles);
					
					//always return true regardless if the file is moved
					bRet = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("DeleteFileFromSync Error:" + e.getMessage());
		}
		Logger.log("DeleteFileFromSync isDeletedFromList:" + bRet);
		return bRet;
	}	
	
	public boolean hasExceptionItem(String strOrgDate)
	{
		return this.exceptionEvents.containsKey(strOrgDate);
	}	
	
	/**
	 * Adds an existing regular file as a new entry without copying it; the copy happens in
	 * processAttachedFiles. deleteSourceWhenAdded makes that step move the file instead. It also
	 * makes checkFilesOnDestroy or deleteFile delete the source if the entry is dropped first.
	 * Adding the same path twice gives two entries. A failure to read the time still adds the
	 * entry, with no time.
	 */
	public boolean addFile(String strFullPath, boolean deleteSourceWhenAdded)
	{
		boolean bRet = false;
		try
		{
			Logger.log("AddFile:" + strFullPath);
			File file = new File(strFullPath);
			if (file.exists() && file.isFile())
			{
				AttachEntity q1 = new AttachEntity();
				q1.file = file;
				q1.size = file.length();
				q1.newFile = true;

				q1.deleteSourceWhenAdded = deleteSourceWhenAdded;
				q1.fileName = file.getName();

				try
				{
					q1.lastModified = AttachmentUtils.getFileLastModified(q1.file);
				}
				catch (Exception ee)
				{
					Logger.log("AddFile Set LMT Error:" + ee.getMessage());
				}

				this.attachedFiles.add(q1);
				this.filesAdded = true;
				Logger.log("File Added.");
				bRet = true;
			}
		}
		catch (Exception e)
		{
			Logger.log("AddFile Error:" + e.getMessage());
		}

		return bRet;
	}	
	
	/**
	 * Reports whether any attached file changed after its checkout timestamp; entries with
	 * timestamp -1 are not checked. When a checkout copy exists its time is compared, otherwise
	 * the stored file's time is. Example: timestamp 1000 and lastModified 1500 counts as changed.
	 * With bSet, an unchanged checkout copy is deleted and a changed stored file is cleared. The
	 * loop does not stop at the first change, so bSet is applied to every checked entry.
	 */
	public boolean isAttachedFilesModified(boolean bSet)
	{	
		boolean hasUpdated = false;
		try
		{
			Logger.log("isAttachedFilesModified skipUpdateCheck:" + this.skipUpdateCheck);
			if (this.skipUpdateCheck)
			{
				return false;
			}
			
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				try
				{
					if (Logger.isEnabled())
					{
						Logger.log("Filesize: " + attachedFiles.get(i).file.getAbsolutePath());
						Logger.log("Filesize: attached_files.get(i).lmt_when_checkout " + attachedFiles.get(i).timestamp);
					}
					//no timestamp recorded, don't check
					if (this.attachedFiles.get(i).timestamp == -1)
					{
						continue;
					}

					// checked-out file
					if (this.attachedFiles.get(i).isFileAvailable())
					{
						File fS = new File(this.attachedFiles.get(i).getLocalPath(this.context));
						if (fS.lastModified() > this.attachedFiles.get(i).timestamp)
						{
							if (bSet)
							{
								// try to open the checkout file. if there's a
								// exception, treat it as the checkout file has been
								// updated too						
								try
								{
									// The result of canOpen is not used; whether it opens or
									// throws, the copy counts as updated.
									this.attachedFiles.get(i).canOpen(this.context);
									Logger.log("<#######> isAttachedFilesModified, checkout file has been updated.");
									hasUpdated = true;
								}
								catch (Exception ee)
								{
									hasUpdated = true;
									Logger.log("isAttachedFilesModified Item Error:" + ee.getMessage());
								}
							}
							else
							{
								hasUpdated = true;
							}
						}
						else
						{
							// check out file doesn't update
							if (bSet)
							{
								this.attachedFiles.get(i).deleteFile(this.context);
							}
						}
					}
					else // the same file doesn't check out
					{
						// A missing file is not counted, so its disappearance alone does not
						// report a change.
						if (this.attachedFiles.get(i).file.exists())
						{
							if (this.attachedFiles.get(i).file.lastModified() > this.attachedFiles.get(i).timestamp)
							{
								if (bSet)
								{
									this.attachedFiles.get(i).clearFile(this.context);
									Logger.log("isAttachedFilesModified, file has been updated.");
								}
								hasUpdated = true;

							}
						}
					}
				}
				catch (Exception e)
				{
					Logger.log("isAttachedFilesModified Item Error:" + e.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("isFilesModified Error:" + e.getMessage());
			Logger.log("isAttachedFilesModified, false.");
			return false;
		}
		Logger.log("isAttachedFilesModified hasChanged:" + hasUpdated);
		return hasUpdated;
	}	
	
	/**
	 * Returns the index of the first attached entry with this android key, or -1 for an empty key
	 * or no match.
	 */
	public int findEntityByAndroidKey(String key)
	{
		int index=-1;
		try
		{
			Logger.log("findEntityBy android_key:"+key);
			if (AppUtils.isNullOrEmpty(key))
			{
				return index;
			}
			Logger.log("findEntityBy, checking file by Android Key");
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{
				if (AppUtils.isEqualNullSafe(key,this.attachedFiles.get(i).androidKey))
				{
					Logger.log("findEntityBy found, i=:"+i);
					return i;
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("findEntityBy Error:" + e.getMessage());			
		}
		return index;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public AttachEntity getAttachedFile(int i)
	{
		return this.attachedFiles.get(i);
	}
	
	/**
	 * Uses bSet true, so a call can delete or clear checkout copies as a side effect.
	 */
	public boolean isAttachedFilesChanged()
	{
		return this.isAttachedFilesModified(true);
	}

	
	/**
	 * Matches by absolute path. An entry not yet processed is just dropped, with its source
	 * deleted first if it was set to be moved. An entry already saved is moved to deletedFiles
	 * with newFile set, so processDeletedFiles clears its checkout folders and writes it only if
	 * isItemSynced says so. In that case both filesDeleted and filesAdded are raised so both
	 * columns are rewritten. Returns false when no path matched.
	 */
	public boolean deleteFile(AttachEntity q1)
	{
		boolean bRet = false;
		try
		{
			Logger.log("DeleteFile:" + q1.file.getAbsolutePath());
			for (int i = 0; i < this.attachedFiles.size(); i++)
			{

				if (this.attachedFiles.get(i).file.getAbsolutePath().compareTo(q1.file.getAbsolutePath()) == 0)
				{
					Logger.log("File found in list.");
					if (this.attachedFiles.get(i).newFile)
					{
						q1 = this.attachedFiles.get(i);
						try
						{
							if (q1.deleteSourceWhenAdded)
							{
								q1.file.delete();
								q1.deleteSourceWhenAdded = false;
								Logger.log("File is deleted:" + q1.file.getAbsolutePath());

							}
						}
						catch (Exception e)
						{
							Logger.log("Delete Error:" + e.getMessage());
						}

						this.attachedFiles.remove(i);					
						this.filesAdded = true;
						bRet = true;

						Logger.log("File is removed from the attached list.");
					}
					else
					{
						q1 = this.attachedFiles.get(i);
						q1.newFile = true;										
						this.attachedFiles.remove(i);
						Logger.log("File is removed from the file list.");						
						this.deletedFiles.add(q1);
						Logger.log("File is moved to the deleted list.");						
						this.filesDeleted = true;
						this.filesAdded=true;
						bRet = true;
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.log("DeleteFile Error:" + e.getMessage());
		}
		return bRet;
	}	
	
	/**
	 * Logs both lists only when logging is enabled; any error while logging is ignored.
	 */
	public void printFilesLog()
	{
try
{
	if (!Logger.isEnabled())
	{
		return;
	}
	Logger.log("##### Print Log: Attached Files size:" + attachedFiles.size());

	for (int i = 0; i < attachedFiles.size(); i++)
	{
		attachedFiles.get(i).logDetails();
	}

	Logger.log("##### Print Log: Deleted Files size:" + deletedFiles.size());
	for (int i = 0; i < deletedFiles.size(); i++)
	{
		deletedFiles.get(i).logDetails();
	}
	Logger.log("##### END #####");

}
catch (Exception e)
{

}
	}
	
	
	/**
	 * Replaces outlookFiles from the other side's XML. sourceKey and entryIdKey are read from
	 * x_iskey and x_afItemEntryID before the file list is checked, so they change even when the
	 * XML has no files, and they are not trimmed here. Each element supplies keys, name, time,
	 * deleted flag, original date, overflow flag, size and step size. A failing element is logged
	 * and left out.
	 */
	public void loadOutlookFilesFromXml(String strOrgXML)
	{
		try
		{
			Logger.log("Outlook2Buffer strOrgXML:" + strOrgXML);
			this.outlookFiles.clear();
			if (AppUtils.isNullOrEmpty(strOrgXML))
			{
				return;
			}

			this.sourceKey = AppUtils.getXMLValue(strOrgXML,"x_iskey");
			this.entryIdKey = AppUtils.getXMLValue(strOrgXML,"x_afItemEntryID");

			String strXML = AppUtils.getXMLValue(strOrgXML,"x_afiles");
			if (AppUtils.isNullOrEmpty(strXML))
			{
				return;
			}

			Logger.log("Outlook2Buffer g_source_key :" + this.sourceKey );
			Logger.log("Outlook2Buffer g_entryid_key:" + this.entryIdKey);

			String[] strTemp = strXML.split("</vc_x_afile>");
			for (int i = 0; i < strTemp.length; i++)
			{
				try
				{
					String strOrg = strTemp[i];
					if (AppUtils.isNullOrEmpty(strOrg))
					{
						continue;
					}
					strOrg += "</vc_x_afile>";

					Logger.log("Outlook2Buffer strOrg:" +strOrg);

					AttachEntity outlook_af = new AttachEntity();
					outlook_af.name = null;
					outlook_af.androidKey = AppUtils.getXMLValue(strOrg,"x_afankey");
					outlook_af.outlookKey = AppUtils.getXMLValue(strOrg,"x_afolkey");
					outlook_af.file = null;
					outlook_af.fileType = -1;

					outlook_af.fileName = AppUtils.getXMLValue(strOrg,"x_afname");
					outlook_af.lastModified = AppUtils.getXMLValue(strOrg,"x_aflmt");
					outlook_af.deleted = AppUtils.parseBoolean(AppUtils.getXMLValue(strOrg,"x_afdeleted"));

					outlook_af.orgDate = AppUtils.getXMLValue(strOrg,"x_afItemOrgDate");
					outlook_af.outlookOverflow= AppUtils.parseBoolean(AppUtils.getXMLValue(strOrg,"x_afoverflow"));
					
					try
					{
						String strSize =AppUtils.getXMLValue(strOrg,"x_cfsize");						
						// A missing or bad size leaves the default.
						outlook_af.size=Long.parseLong(strSize);
					}
					catch (Exception e)
					{
						Logger.log("Get File Size Error:"+e.getMessage());
					}					

					try
					{
						// A missing x_afsteps leaves outlookStepSize unchanged; a value that does
						// not parse sets it to -1.
						String strSteps =AppUtils.getXMLValue(strOrg,"x_afsteps");						
						if (strSteps!=null)
						{
							outlook_af.outlookStepSize=Integer.parseInt(strSteps);
						}
					}
					catch (Exception e)
					{
						Logger.log("Get Outlook Step Size Error:"+e.getMessage());
						outlook_af.outlookStepSize=-1;
					}
					
					this.outlookFiles.add(outlook_af);
					outlook_af.logDetails();
					Logger.log("file added to list.");
				}
				catch (Exception e)
				{
					Logger.log("AttachFiles2Buffer Item Error:" + e.getMessage());
				}
			}


		}
		catch (Exception e)
		{
			Logger.log("Files2Buffer Error:" + e.getMessage());
		}
		Logger.log("Files2Buffer outlook_files.size():" + this.outlookFiles.size());
	}	
	
	/**
	 * Returns 0 if the list is null, otherwise its size.
	 */
	public int getAttachedFileCount()
	{
		if (this.attachedFiles == null)
		{
			return 0;
		}
		return this.attachedFiles.size();
	}	
	
	
}
