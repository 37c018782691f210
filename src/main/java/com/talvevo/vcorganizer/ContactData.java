/*
 * Holds one contact record as public fields, fills it from an XML string, and compares, checks,
 * summarises and prints it. loadXml reads tagged values into the fields and resolves a folder id
 * through FolderCache. hasUsableData and isEmpty then judge whether the record carries enough
 * data, and isSameContact compares it with another record field by field. apiLevel, fixed in the
 * constructor, decides throughout whether the single fullName and combined address strings are
 * used (level 1) or the split name and street fields. Ordering, equality and hashing all go
 * through the one key built by getSortKey, so they agree with each other.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.util.Base64;

/**
 * Implements the raw Comparable, so compareTo accepts any Object and casts it; sorting a
 * collection that holds other types fails with a ClassCastException.
 */
public class ContactData implements Comparable 
{
	public boolean flagged;
	public boolean active;
	/**
	 * Read from AppUtils.getContactApiLevel in the constructor and set to -1 by clear. A value of
	 * 1 switches naming, comparison and printing to fullName, homeAddress and workAddress, while
	 * values above 1 add webPage to isSameContact and toString.
	 */
	public int apiLevel;
    /**
     * extraId, contactId and rawContactId start at -1 in both the constructor and clear, and hold
     * that value until a caller assigns them.
     */
    public long extraId;
    public long contactId;
    public long rawContactId;
	public String categories;
	public String slinkGuids;
	public String slinkLinks;
	public String attachFiles;
	public String deleteFiles;
	/**
	 * Set by loadXml to the resolved folder row id, or its parent's id, when the Ent or USB
	 * licence is present, and to 0 otherwise; clear also resets it to 0.
	 */
	public long primaryFolderId;
	/**
	 * Kept as text and read through AppUtils.parseBoolean; loadXml writes "False" here when the
	 * picture tag is empty or decoding fails.
	 */
	public String hasPicture;
	/**
	 * Raw bytes decoded from the Base64 picture tag; isSameContact looks only at its length, and
	 * dumpToLog logs only its size.
	 */
	public byte [] picture;
	public String lastModifiedTime;
	public String firstName;
	public String middleName;
	public String lastName;
	public String fullName;
	public String homePhone;
	public String mobilePhone;
	public String workPhone;
	public String homeFax;
	public String workFax;
	public String email1Address;
	public String email2Address;
	public String webPage;
	public String company;
	public String jobTitle;
	public String note;
    public String homeAddress;
    public String homeStreet;  
    public String homeState;	  
    public String homeCity;	  
    public String homePostalCode;	
    public String homeCountry;	
    public String workAddress;
    public String workStreet;  
    public String workState;	  
    public String workCity;	  
    public String workPostalCode;	
    public String workCountry;	
	public String orgType;
	
	public String spareText;
	public String children;
	public String fileAs;
	public String title;
	public String suffix;
	public String email3Address;
	public String email1DisplayName;
	public String email2DisplayName;
	public String email3DisplayName;
	public String imAddress;
	public String otherStreet;
	public String otherCity;
	public String otherState;
	public String otherPostalCode;
	public String otherCountry;
	public String assistantPhone;
	public String business2Phone;
	public String callbackPhone;
	public String carPhone;
	public String companyMainPhone;
	public String home2Phone;
	public String isdnNumber;
	public String otherPhone;
	public String otherFax;
	public String pagerNumber;
	public String primaryPhone;
	public String radioPhone;
	public String telexNumber;
	public String ttyTddPhone;
	public String department;
	public String officeLocation;
	public String profession;
	public String managerName;
	public String assistantName;
	public String nickName;
	public String spouse;
	public String birthday;
	public String anniversary;
	public String internetFreeBusyAddress;
	public String mailingAddress;
	public String mailingStreet;
	public String mailingCity;
	public String mailingState;
	public String mailingPostalCode;
	public String mailingCountry;
	public String selectedMailingAddress;
	
	public String taskStartDate;
	public String taskCompletedDate;
	public String flagRequest;
	public String flagStatus;
	public String reminderSet;
	/**
	 * After loadXml this holds at most 12 characters of the formatted reminder value.
	 */
	public String reminderTime;
	public String dueDate;
    public String sensitivity;  
    
    public String favorite;
    
    public String spareTextOne;
    public String spareTextTwo;
    public String spareTextThree;
    public int    spareCount;
    public boolean spareFlag;
    public boolean hasFlag;
    public boolean isSyncImport;

	/**
	 * Sets the three id fields to -1 and primaryFolderId to 0; the text fields it does not name
	 * stay null by Java default.
	 */
	public ContactData()
	{
        extraId     = -1;
        contactId   = -1;
        rawContactId = -1;
		active      = true;
		slinkGuids  = null;
		slinkLinks  = null;
		attachFiles = null;
		deleteFiles = null;
		primaryFolderId = 0;
		
		spareTextOne = null;
		spareTextTwo = null;
		spareTextThree = null;
		spareCount = 0;
		spareFlag = false;
		
		// apiLevel is taken once here, so every later branch on it in this object follows the
		// level read at construction, unless clear or a caller changes it.
		apiLevel = AppUtils.getContactApiLevel();
	}

	/**
	 * Builds one "label : date" line for the Details section, passing the value through
	 * HtmlFragments.formatDate. When AppUtils.isDateOutOfRange reports the value as out of range,
	 * the whole line is dropped, so buildSummary's emptiness test treats the field as absent.
	 */
	private String formatLabeledField(Context context, int labelResId, String value)
	{
		if (AppUtils.isDateOutOfRange(value))
		{
			return "";
		}

		return context.getString(labelResId) + " : " + com.talvevo.web2phone.webserver.HtmlFragments.formatDate(context, value) + "\n";
	}

	/**
	 * Returns "label : value" plus a newline for a non-empty value and an empty string otherwise.
	 * buildSummary relies on the empty result to decide whether a whole section, header included,
	 * is written. For company "Acme" the line is the resource label, " : Acme" and a newline.
	 */
	private String formatOptionalLine(Context context, int labelResId, String value)
	{
		if (AppUtils.isNullOrEmpty(value))
		{
			return "";
		}

		return context.getString(labelResId) + " : " + value + "\n";
	}

	/**
	 * Returns 0 only when requireFolder is set and no folder is found for the folder_entryid tag.
	 * Every other path returns 1, including one where an exception cut the field reading short, so
	 * the result does not report a partial read. Fields whose tags are read overwrite whatever the
	 * object held. Fields not read here, such as orgType, favorite, attachFiles and deleteFiles,
	 * keep their values.
	 */
	public int loadXml(ContactDatabase ddb, String xml, long ownerId, boolean reserved, boolean loadFolder, boolean requireFolder)
	{
		try
		{
			Logger.log("LoadXML :" + xml);
			// Stays -1 if loading is skipped, the lookup throws, or no folder is found while
			// requireFolder is false. With the folder licence present, that -1 is then stored in
			// primaryFolderId.
			long folderId = -1;

			// Resolve the primary folder from the folder entry id
			if (loadFolder)
			{
				try
				{
					// An empty entry id skips the cache lookup and goes straight to the not-found
					// path.
					String folderEntryId = AppUtils.getXmlValue(xml, "folder_entryid");
					FolderEntity folder;
					if (!AppUtils.isNullOrEmpty(folderEntryId))
						folder = FolderCache.getFolderByEntryId(ddb, null, ownerId, folderEntryId);
					else
						folder = null;

					// Returning here leaves every contact field as it was, since the field reading
					// comes later.
					if (folder == null && requireFolder)
					{
						Logger.log("Cannot find folder by entry id, return:" + folderEntryId);
						return 0;
					}

					String message;
					if (folder == null)
					{
						message = "getFolderByEntryID return, fe is null";
					}
					else
					{
						// A primaryFolderId of 0 marks a primary folder. Otherwise the parent id is
						// used, so only one level is walked: a folder two levels down gets its
						// immediate parent's id.
						if (folder.primaryFolderId == 0)
						{
							Logger.log("This is a primary folder:" + folder.folderName);
							folderId = folder.rowId;
						}
						else
						{
							Logger.log("This is not a primary folder:" + folder.folderName);
							folderId = folder.primaryFolderId;
						}
						message = "primary_folder_id:" + folderId;
					}
					Logger.log(message);
				}
				catch (Exception e)
				{
					Logger.log("Skip load folder info");
				}
			}

			new ContactData();

			try
			{
				// hasPicture is read first so that the picture tag is decoded only when the flag
				// parses as true; otherwise picture is reset to null.
				this.hasPicture = AppUtils.getXmlValue(xml, "hasPicture");
				if (AppUtils.parseBoolean(this.hasPicture))
				{
					// An empty picture tag downgrades the flag to "False", so later comparisons
					// see no picture rather than a flag with no bytes.
					String pictureData = AppUtils.getXmlValue(xml, "ContactPicture");
					if (AppUtils.isNullOrEmpty(pictureData))
						this.hasPicture = "False";
					else
						this.picture = Base64.decode(pictureData, Base64.DEFAULT);
				}
				else
				{
					this.picture = null;
				}
			}
			catch (Exception e)
			{
				// Android's Base64.decode throws IllegalArgumentException on malformed input.
				// Landing here marks the contact as having no picture, while picture keeps
				// whatever it held before.
				this.hasPicture = "False";
				Logger.log("Invalid Image File Error" + e.getMessage());
			}

			// Each field below takes whatever AppUtils.getXmlValue returns for its tag. If one
			// read throws, the outer catch ends the sequence and the remaining fields keep their
			// previous values.
			this.slinkGuids = AppUtils.getXmlValue(xml, "slink_guids");
			this.slinkLinks = AppUtils.getXmlValue(xml, "slink_links");
			this.lastModifiedTime = AppUtils.getXmlValue(xml, "lmtime");
			this.categories = AppUtils.getXmlValue(xml, "categories");
			this.fullName = AppUtils.getXmlValue(xml, "FullName");
			this.firstName = AppUtils.getXmlValue(xml, "FirstName");
			this.lastName = AppUtils.getXmlValue(xml, "LastName");
			this.middleName = AppUtils.getXmlValue(xml, "MiddleName");
			this.fileAs = AppUtils.getXmlValue(xml, "FileAs");
			this.company = AppUtils.getXmlValue(xml, "CompanyName");
			this.jobTitle = AppUtils.getXmlValue(xml, "JobTitle");
			this.email1Address = AppUtils.getXmlValue(xml, "Email1Address");
			this.email2Address = AppUtils.getXmlValue(xml, "Email2Address");
			this.homePhone = AppUtils.getXmlValue(xml, "HomeTelephoneNumber");
			this.workPhone = AppUtils.getXmlValue(xml, "BusinessTelephoneNumber");
			this.mobilePhone = AppUtils.getXmlValue(xml, "MobileTelephoneNumber");
			this.homeFax = AppUtils.getXmlValue(xml, "HomeFaxNumber");
			this.workFax = AppUtils.getXmlValue(xml, "BusinessFaxNumber");
			this.homeAddress = AppUtils.getXmlValue(xml, "HomeAddress");
			this.homeStreet = AppUtils.getXmlValue(xml, "HomeAddressStreet");
			this.homeCity = AppUtils.getXmlValue(xml, "HomeAddressCity");
			this.homeState = AppUtils.getXmlValue(xml, "HomeAddressState");
			this.homePostalCode = AppUtils.getXmlValue(xml, "HomeAddressPostalCode");
			this.homeCountry = AppUtils.getXmlValue(xml, "HomeAddressCountry");
			this.workAddress = AppUtils.getXmlValue(xml, "WorkAddress");
			this.workStreet = AppUtils.getXmlValue(xml, "BusinessAddressStreet");
			this.workCity = AppUtils.getXmlValue(xml, "BusinessAddressCity");
			this.workState = AppUtils.getXmlValue(xml, "BusinessAddressState");
			this.workPostalCode = AppUtils.getXmlValue(xml, "BusinessAddressPostalCode");
			this.workCountry = AppUtils.getXmlValue(xml, "BusinessAddressCountry");
			this.webPage = AppUtils.getXmlValue(xml, "WebPage");
			this.note = AppUtils.getXmlValue(xml, "ContactNote");
			this.title = AppUtils.getXmlValue(xml, "Title");
			this.suffix = AppUtils.getXmlValue(xml, "Suffix");
			this.email3Address = AppUtils.getXmlValue(xml, "Email3Address");
			this.email1DisplayName = AppUtils.getXmlValue(xml, "Email1DisplayName");
			this.email2DisplayName = AppUtils.getXmlValue(xml, "Email2DisplayName");
			this.email3DisplayName = AppUtils.getXmlValue(xml, "Email3DisplayName");
			this.imAddress = AppUtils.getXmlValue(xml, "IMAddress");
			this.otherStreet = AppUtils.getXmlValue(xml, "OtherAddressStreet");
			this.otherCity = AppUtils.getXmlValue(xml, "OtherAddressCity");
			this.otherState = AppUtils.getXmlValue(xml, "OtherAddressState");
			this.otherPostalCode = AppUtils.getXmlValue(xml, "OtherAddressPostalCode");
			this.otherCountry = AppUtils.getXmlValue(xml, "OtherAddressCountry");
			this.assistantPhone = AppUtils.getXmlValue(xml, "AssistantTelephoneNumber");
			this.business2Phone = AppUtils.getXmlValue(xml, "Business2TelephoneNumber");
			this.callbackPhone = AppUtils.getXmlValue(xml, "CallbackTelephoneNumber");
			this.carPhone = AppUtils.getXmlValue(xml, "CarTelephoneNumber");
			this.companyMainPhone = AppUtils.getXmlValue(xml, "CompanyMainTelephoneNumber");
			this.home2Phone = AppUtils.getXmlValue(xml, "Home2TelephoneNumber");
			this.isdnNumber = AppUtils.getXmlValue(xml, "ISDNNumber");
			this.otherPhone = AppUtils.getXmlValue(xml, "OtherTelephoneNumber");
			this.otherFax = AppUtils.getXmlValue(xml, "OtherFaxNumber");
			this.pagerNumber = AppUtils.getXmlValue(xml, "PagerNumber");
			this.primaryPhone = AppUtils.getXmlValue(xml, "PrimaryTelephoneNumber");
			this.radioPhone = AppUtils.getXmlValue(xml, "RadioTelephoneNumber");
			this.telexNumber = AppUtils.getXmlValue(xml, "TelexNumber");
			this.ttyTddPhone = AppUtils.getXmlValue(xml, "TTYTDDTelephoneNumber");
			this.department = AppUtils.getXmlValue(xml, "Department");
			this.officeLocation = AppUtils.getXmlValue(xml, "OfficeLocation");
			this.profession = AppUtils.getXmlValue(xml, "Profession");
			this.managerName = AppUtils.getXmlValue(xml, "ManagerName");
			this.assistantName = AppUtils.getXmlValue(xml, "AssistantName");
			this.nickName = AppUtils.getXmlValue(xml, "NickName");
			this.spouse = AppUtils.getXmlValue(xml, "Spouse");
			this.birthday = AppUtils.getXmlValue(xml, "Birthday");
			this.anniversary = AppUtils.getXmlValue(xml, "Anniversary");
			this.internetFreeBusyAddress = AppUtils.getXmlValue(xml, "InternetFreeBusyAddress");
			this.mailingAddress = AppUtils.getXmlValue(xml, "MailingAddress");
			this.mailingStreet = AppUtils.getXmlValue(xml, "MailingAddressStreet");
			this.mailingCity = AppUtils.getXmlValue(xml, "MailingAddressCity");
			this.mailingState = AppUtils.getXmlValue(xml, "MailingAddressState");
			this.mailingPostalCode = AppUtils.getXmlValue(xml, "MailingAddressPostalCode");
			this.mailingCountry = AppUtils.getXmlValue(xml, "MailingAddressCountry");
			this.selectedMailingAddress = AppUtils.getXmlValue(xml, "SelectedMailingAddress");
			this.taskStartDate = AppUtils.getXmlValue(xml, "TaskStartDate");
			this.taskCompletedDate = AppUtils.getXmlValue(xml, "TaskCompletedDate");
			this.flagRequest = AppUtils.getXmlValue(xml, "FlagRequest");
			this.flagStatus = AppUtils.getXmlValue(xml, "FlagStatus");
			this.reminderSet = AppUtils.getXmlValue(xml, "reminderset");
			// The raw tag value goes through AppUtils.formatDateTimeValue before the 12-character
			// cut below, so the limit applies to the formatted text; a 16-character result keeps
			// only its first 12 characters.
			this.reminderTime = AppUtils.formatDateTimeValue(AppUtils.getXmlValue(xml, "contact_remindertime"));

			// The resolved folder is stored only with an Ent or USB licence (folders). Otherwise
			// 0 is stored, whatever was found.
			if (AppSettings.isEntOrUsbLicensed(ddb))
				this.primaryFolderId = folderId;
			else
				this.primaryFolderId = 0;

			// Limit the reminder time to 12 characters
			if (!AppUtils.isNullOrEmpty(this.reminderTime) && this.reminderTime.length() > 12)
				this.reminderTime = this.reminderTime.substring(0, 12);

			this.dueDate = AppUtils.getXmlValue(xml, "duedate");
			this.sensitivity = AppUtils.getXmlValue(xml, "Sensitivity");
			this.children = AppUtils.getXmlValue(xml, "Children");

			Logger.log("Outlook Contact####");
			AppUtils.getXmlValue(xml, "entryid");
			AppUtils.getXmlValue(xml, "lmtime");
		}
		catch (Exception e)
		{
			Logger.log("LoadXML Error:" + e.getMessage());
		}

		return 1;
	}

	/**
	 * Returns false when there is no name and no company. With allowCompanyOnly false, a contact
	 * that passes the name test must also have at least one of the checked phone, e-mail, web,
	 * job, note, address or fullName fields. For example, firstName "Ann" with all of those empty
	 * gives false, and adding mobilePhone "555" gives true. With allowCompanyOnly true, any name
	 * or company is enough.
	 */
	public boolean hasUsableData(boolean allowCompanyOnly)
	{
		boolean noNameData = false;
		if (this.apiLevel == 1)
		{
			if (AppUtils.isNullOrEmpty(this.fullName)) noNameData = true; 
		}
		else
		{
			// Names are trimmed and joined with no separator only to test for any non-blank
			// character. First "  " and last null give an empty string, so the contact counts as
			// nameless.
			String checkName = "";
			if (this.firstName != null) checkName += this.firstName.trim();
			if (this.middleName != null) checkName += this.middleName.trim();
			if (this.lastName != null) checkName += this.lastName.trim();
			
			if (checkName.length() <= 0) noNameData = true;  
		}
		
		// A company name overrides a missing name, so company-only records pass this first test.
		if (!AppUtils.isNullOrEmpty(this.company)) noNameData = false;
		
		// fullName is in this list, so a level 1 contact that passed the name test on a non-empty
		// fullName always gets past this block.
		if (!allowCompanyOnly && !noNameData &&
			AppUtils.isNullOrEmpty(this.homePhone) &&
			AppUtils.isNullOrEmpty(this.mobilePhone) &&
			AppUtils.isNullOrEmpty(this.workPhone) &&
			AppUtils.isNullOrEmpty(this.homeFax) &&
			AppUtils.isNullOrEmpty(this.workFax) &&
			AppUtils.isNullOrEmpty(this.email1Address) &&
			AppUtils.isNullOrEmpty(this.email2Address) &&
			AppUtils.isNullOrEmpty(this.webPage) &&
			AppUtils.isNullOrEmpty(this.jobTitle) &&
			AppUtils.isNullOrEmpty(this.note) &&
		    AppUtils.isNullOrEmpty(this.homeStreet) &&
		    AppUtils.isNullOrEmpty(this.homeState) &&
		    AppUtils.isNullOrEmpty(this.homeCity) &&
		    AppUtils.isNullOrEmpty(this.homePostalCode) &&
		    AppUtils.isNullOrEmpty(this.homeCountry) &&
		    AppUtils.isNullOrEmpty(this.workStreet) &&
		    AppUtils.isNullOrEmpty(this.workState) &&
		    AppUtils.isNullOrEmpty(this.workCity) &&
		    AppUtils.isNullOrEmpty(this.workPostalCode) &&
		    AppUtils.isNullOrEmpty(this.workCountry) &&
		    AppUtils.isNullOrEmpty(this.homeAddress) &&
		    AppUtils.isNullOrEmpty(this.workAddress) &&
		    AppUtils.isNullOrEmpty(this.fullName)){
			return false;
		}

		return !noNameData;		
	}

	/**
	 * Resets the contact fields to null and the ids to -1 for reuse, but sets apiLevel to -1
	 * rather than reading it again. Until a caller assigns apiLevel, the level branches take their
	 * non-1 paths and skip webPage. categories, the slink and file lists, lastModifiedTime, the
	 * spare fields and every boolean except active are left as they were.
	 */
	public void clear()
	{
		this.active = true;
		this.apiLevel = -1;
	    this.extraId = -1;
	    this.contactId = -1;
	    this.rawContactId = -1;
		this.firstName = null;
		this.middleName = null;
		this.lastName = null;
		this.homePhone = null;
		this.mobilePhone = null;
		this.workPhone = null;
		this.homeFax = null;
		this.workFax = null;
		this.email1Address = null;
		this.email2Address = null;
		this.webPage = null;
		this.company = null;
		this.jobTitle = null;
		this.note = null;
		this.homeStreet = null;
		this.homeState  = null;	  
		this.homeCity  = null;	  
		this.homePostalCode  = null;	
		this.homeCountry  = null;
		this.workStreet  = null;  
		this.workState  = null;	  
		this.workCity  = null;	  
		this.workPostalCode  = null;	
		this.workCountry   = null;	
		this.orgType  = null;
		this.homeAddress  = null;
		this.workAddress  = null;
		this.fullName  = null;
		this.hasPicture = null;
		this.picture  = null;
	
		this.title  = null;
		this.suffix  = null;
		this.email3Address  = null;
		this.email1DisplayName  = null;
		this.email2DisplayName  = null;
		this.email3DisplayName  = null;
		this.imAddress  = null;
		this.otherStreet  = null;
		this.otherCity  = null;
		this.otherState  = null;
		this.otherPostalCode  = null;
		this.otherCountry  = null;
		this.assistantPhone  = null;
		this.business2Phone  = null;
		this.callbackPhone  = null;
		this.carPhone  = null;
		this.companyMainPhone  = null;
		this.home2Phone  = null;
		this.isdnNumber  = null;
		this.otherPhone  = null;
		this.otherFax  = null;
		this.pagerNumber  = null;
		this.primaryPhone  = null;
		this.radioPhone  = null;
		this.telexNumber  = null;
		this.ttyTddPhone  = null;
		this.department  = null;
		this.officeLocation  = null;
		this.profession  = null;
		this.managerName  = null;
		this.assistantName  = null;
		this.nickName  = null;
		this.spouse  = null;
		this.birthday  = null;
		this.anniversary  = null;
		this.internetFreeBusyAddress  = null;
		this.mailingAddress  = null;
		this.mailingStreet  = null;
		this.mailingCity  = null;
		this.mailingState  = null;
		this.mailingPostalCode  = null;
		this.mailingCountry  = null;
		this.selectedMailingAddress  = null;
		this.taskStartDate  = null;
		this.taskCompletedDate  = null;
		this.flagRequest  = null;
		this.flagStatus  = null;
		this.reminderSet  = null;
		this.reminderTime  = null;
		this.dueDate  = null;
		this.sensitivity  = null;
		this.favorite = null;
		this.children  = null;
	    this.fileAs  = null;
	    this.primaryFolderId = 0;
	}
	
	/**
	 * Builds a plain-text card of up to eight sections in a fixed order: name, internet, phones,
	 * home, business and other addresses, note, and details. Each section collects its lines in
	 * section, and the "[ title ]" header is written only when at least one line was produced, so
	 * empty sections leave no trace. Each section after the first is preceded by one newline.
	 * Because every line already ends in a newline, this gives a blank line between sections.
	 */
	public String buildSummary(Context context)
	{
		StringBuilder summary = new StringBuilder();
		// Reused for every section and emptied with setLength(0) before each one, so its length
		// alone tells whether the current section had content.
		StringBuilder section = new StringBuilder();

		section.append(formatOptionalLine(context, R.string.hint_title, title));
		section.append(formatOptionalLine(context, R.string.hint_firstname, firstName));
		section.append(formatOptionalLine(context, R.string.hint_middle, middleName));
		section.append(formatOptionalLine(context, R.string.hint_lastname, lastName));
		section.append(formatOptionalLine(context, R.string.hint_suffix, suffix));
		section.append(formatOptionalLine(context, R.string.contact_file_as, fileAs));
		section.append(formatOptionalLine(context, R.string.hint_company, company));
		section.append(formatOptionalLine(context, R.string.hint_job, jobTitle));
		// Example: with only firstName "Ann" set, this writes "[ ", the name resource string, " ]"
		// and a newline, then the first-name label, " : Ann" and a newline.
		if (section.length() > 0)
		{
			summary.append("[ ").append(context.getString(R.string.name)).append(" ]\n");
			summary.append(section.toString());
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_email, email1Address));
		section.append(formatOptionalLine(context, R.string.hint_email_displayas, email1DisplayName));
		section.append(formatOptionalLine(context, R.string.hint_email1, email2Address));
		section.append(formatOptionalLine(context, R.string.hint_email_displayas, email2DisplayName));
		section.append(formatOptionalLine(context, R.string.hint_email2, email3Address));
		section.append(formatOptionalLine(context, R.string.hint_email_displayas, email3DisplayName));
		section.append(formatOptionalLine(context, R.string.hint_webpage, webPage));
		section.append(formatOptionalLine(context, R.string.hint_imaddress, imAddress));
		if (section.length() > 0)
		{
			// The separator is added only when something was written before, so the first
			// non-empty section starts the text with no leading newline.
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.internet)).append(" ]\n");
			summary.append(section.toString());
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_AssistantTelephoneNumber, assistantPhone));
		section.append(formatOptionalLine(context, R.string.hint_TEL_WORK, workPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_Business2TelephoneNumber, business2Phone));
		section.append(formatOptionalLine(context, R.string.hint_TEL_WORK_FAX, workFax));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_CallbackTelephoneNumber, callbackPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_CarTelephoneNumber, carPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_CompanyMainTelephoneNumber, companyMainPhone));
		section.append(formatOptionalLine(context, R.string.hint_TEL_HOME, homePhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_Home2TelephoneNumber, home2Phone));
		section.append(formatOptionalLine(context, R.string.hint_TEL_HOME_FAX, homeFax));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_ISDNNumber, isdnNumber));
		section.append(formatOptionalLine(context, R.string.hint_TEL_MOBILE, mobilePhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_OtherTelephoneNumber, otherPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_OtherFaxNumber, otherFax));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_PagerNumber, pagerNumber));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_PrimaryTelephoneNumber, primaryPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_RadioTelephoneNumber, radioPhone));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_TelexNumber, telexNumber));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_TTYTDDTelephoneNumber, ttyTddPhone));
		if (section.length() > 0)
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.phone_number)).append(" ]\n");
			summary.append(section.toString());
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STREET, homeStreet));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_CITY, homeCity));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STATE, homeState));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_ZIP, homePostalCode));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_COUNTRY, homeCountry));
		if (section.length() > 0)
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.hint_ADDRESS_HOME)).append(" ]\n");
			summary.append(section.toString());
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STREET, workStreet));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_CITY, workCity));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STATE, workState));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_ZIP, workPostalCode));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_COUNTRY, workCountry));
		if (section.length() > 0)
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.hint_ADDRESS_BUSINESS)).append(" ]\n");
			summary.append(section.toString());
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STREET, otherStreet));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_CITY, otherCity));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_STATE, otherState));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_ZIP, otherPostalCode));
		section.append(formatOptionalLine(context, R.string.hint_ADDRESS_COUNTRY, otherCountry));
		if (section.length() > 0)
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.hint_ADDRESS_OTHER)).append(" ]\n");
			summary.append(section.toString());
		}

		// The note gets no label line and is appended as it is, with no newline after it. The
		// newline written before a following Details header therefore only ends the note's last
		// line.
		if (!AppUtils.isNullOrEmpty(note))
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.note_name)).append(" ]\n");
			summary.append(note);
		}

		section.setLength(0);
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_Department, department));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_OfficeLocation, officeLocation));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_Profession, profession));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_ManagerName, managerName));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_AssistantName, assistantName));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_NickName, nickName));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_Spouse, spouse));
		// Birthday and anniversary go through formatLabeledField, so they are shown as formatted
		// dates and dropped when out of range, unlike the plain values around them.
		section.append(formatLabeledField(context, R.string.hint_KEY_CONTACT_Birthday, birthday));
		section.append(formatLabeledField(context, R.string.hint_KEY_CONTACT_Anniversary, anniversary));
		section.append(formatOptionalLine(context, R.string.hint_CONTACT_Children, children));
		section.append(formatOptionalLine(context, R.string.hint_KEY_CONTACT_InternetFreeBusyAddress, internetFreeBusyAddress));
		if (section.length() > 0)
		{
			if (summary.length() > 0) summary.append("\n");
			summary.append("[ ").append(context.getString(R.string.details)).append(" ]\n");
			summary.append(section.toString());
		}

		// Returns an empty string when no section produced a line and the note is empty.
		return summary.toString();
	}
	
	/**
	 * Returns null unchanged. Otherwise it keeps only ASCII letters and digits, so "(555) 12-34"
	 * becomes "5551234" and accented letters are removed as well.
	 */
	private String stripNonAlphanumeric(String value)
	{
		if (value == null) return value;
		// Limit compare to A-Z and 0-9 only
		return value.replaceAll("[^a-zA-Z0-9]", "");
	}
	
	/**
	 * Strict form used throughout isSameContact: case and symbols count, and only surrounding
	 * whitespace and the null-versus-empty difference are ignored.
	 */
	private boolean isEqualField(String field1, String field2)
	{
		return compareFields(field1, field2, false, false);
	}

	/**
	 * Normalises both values in a fixed order: null to empty, optional lower-casing, optional
	 * symbol stripping, then trimming. It then reports equality through compareTo. With both flags
	 * set, "Ann-Lee " and "annlee" compare equal. With neither flag, null and "  " compare equal,
	 * because null becomes "" and trimming empties the other value.
	 */
	private boolean compareFields(String field1, String field2, Boolean ignoreCase, Boolean ignoreSymbol)
	{
		int ret = 0;
		boolean result = true;

		if (field1 == null && field2 == null)
		{
			return true;
		}

		try
		{
			// Only one side can be null at this point; turning it into "" makes null equal to an
			// empty or blank string.
			if (field1 == null) field1 = "";
			if (field2 == null) field2 = "";
			
			if (ignoreCase)
			{
				field1 = field1.toLowerCase();
				field2 = field2.toLowerCase();
			}
			
			// Stripping also removes spaces, so when ignoreSymbol is set the trim below has
			// nothing left to remove.
			if (ignoreSymbol)
			{
				field1 = stripNonAlphanumeric(field1);
				field2 = stripNonAlphanumeric(field2);
			}
			
			field1 = field1.trim();
			field2 = field2.trim();

			// compareTo returns 0 only for identical strings, so the result is plain equality
			// after normalisation.
			ret = field1.compareTo(field2);
		}
		catch (Exception e)
		{
			Logger.log("isEqualField Error:" + e.getMessage());
			// Any failure counts as a mismatch, so an error here never makes two fields look
			// equal.
			ret = 1;
		}

		if (ret != 0) result = false;
		
		return result;
	}

	/**
	 * Returns false at the first field that differs between fieldData and this contact, using
	 * isEqualField. The order is name and address fields chosen by apiLevel, then phones, e-mails,
	 * web page, company, job title, the note when note sync is on, and optionally the picture.
	 * ignoreMatchWarning loosens two checks: middle names are skipped, and only the e-mail
	 * addresses this contact has are compared, which makes that part of the test one-sided.
	 */
	public boolean isSameContact(ContactData fieldData, ContactDatabase ddb, boolean comparePicture, boolean ignoreMatchWarning)
	{
		if (this.apiLevel==1)
		{
			if (!isEqualField(fieldData.fullName, this.fullName)) 
			{
				return false;
			}
			
			if (!isEqualField(fieldData.homeAddress, this.homeAddress)) 
			{
				return false;
			}
			
			if (!isEqualField(fieldData.workAddress, this.workAddress)) 
			{
				return false;
			}																
		}
		else
		{
			if (!isEqualField(fieldData.firstName, this.firstName)) 
			{
				return false;
			}

			// With ignoreMatchWarning set, "Ann B Lee" and "Ann Lee" can still match, because the
			// middle name is not compared.
			if (!ignoreMatchWarning)
			{
				if (!isEqualField(fieldData.middleName, this.middleName)) 
				{
					return false;
				}			
			}
			
			if (!isEqualField(fieldData.lastName, this.lastName)) 
			{
				return false;
			}

			if (!isEqualField(fieldData.homeStreet, this.homeStreet)) return false;
			if (!isEqualField(fieldData.homeState, this.homeState)) return false;
			if (!isEqualField(fieldData.homeCity, this.homeCity)) return false;
			if (!isEqualField(fieldData.homePostalCode, this.homePostalCode)) return false;
			if (!isEqualField(fieldData.homeCountry, this.homeCountry)) return false;
			if (!isEqualField(fieldData.workStreet, this.workStreet)) return false;
			if (!isEqualField(fieldData.workState, this.workState)) return false;
			if (!isEqualField(fieldData.workCity, this.workCity)) return false;
			if (!isEqualField(fieldData.workPostalCode, this.workPostalCode)) return false;
			if (!isEqualField(fieldData.workCountry, this.workCountry)) return false;
		} 

		if (!isEqualField(fieldData.homePhone, this.homePhone)) 
		{
			return false;
		}
		
		if (!isEqualField(fieldData.mobilePhone, this.mobilePhone)) 
		{
			return false;
		}
		
		if (!isEqualField(fieldData.workPhone, this.workPhone)) 
		{
			return false;
		}
		
		if (!isEqualField(fieldData.homeFax, this.homeFax)) 
		{
			return false;
		}
		
		if (!isEqualField(fieldData.workFax, this.workFax)) 
		{
			return false;
		}
		
		// Example with ignoreMatchWarning: this email1 "a@x" against fieldData email1 "b@x" fails.
		// An empty email1 here against fieldData "b@x" passes, since only this object's non-empty
		// addresses are checked. email3Address is not compared in either branch.
		if (ignoreMatchWarning)
		{
			// Only compare the e-mail addresses this contact has
			if (!AppUtils.isNullOrEmpty(this.email1Address) || !AppUtils.isNullOrEmpty(this.email2Address))
			{
				if (!AppUtils.isNullOrEmpty(this.email1Address))
				{
					if (!isEqualField(fieldData.email1Address, this.email1Address)) 
					{
						return false;
					}
				}
				
				if (!AppUtils.isNullOrEmpty(this.email2Address))
				{
					if (!isEqualField(fieldData.email2Address, this.email2Address)) 
					{
						return false;
					}
				}
			}
		}
		else
		{
			if (!isEqualField(fieldData.email1Address, this.email1Address)) 
			{
				return false;
			}
			
			if (!isEqualField(fieldData.email2Address, this.email2Address)) 
			{
				return false;
			}
		}
		
		// webPage is compared only above level 1, which matches toString printing it only there.
		if (this.apiLevel > 1)
		{
			if (!isEqualField(fieldData.webPage, this.webPage)) 
			{
				return false;
			}
		}
		
		if (!isEqualField(fieldData.company, this.company)) 
		{
			return false;
		}
		
		if (!isEqualField(fieldData.jobTitle, this.jobTitle)) 
		{
			return false;
		}

		// The note takes part only when AppUtils.isSyncContactNote reports note sync as on for
		// this database.
		if (AppUtils.isSyncContactNote(ddb))
		{
			if (!isEqualField(fieldData.note, this.note)) 
			{
				return false;
			}
		}

		try
		{
			// A picture mismatch is found only when both flags parse as true and both byte arrays
			// exist with different lengths. Same-length arrays with different bytes still match,
			// and so do a true flag and a false flag.
			if (comparePicture)
			{
      		boolean ret1 = AppUtils.parseBoolean(fieldData.hasPicture);
      		boolean ret2 = AppUtils.parseBoolean(this.hasPicture);

      		if ( ret1 == ret2 && ret2)
      		{							
      			if (fieldData.picture != null && this.picture != null && fieldData.picture.length != this.picture.length)
      			{
      				return false;
      			}
      		}
			}
		}
		catch(Exception e)
		{
			Logger.log("Compare Image Error:" + e.getMessage());
		}
	
		return true;
	}
	
	/**
	 * Builds one string of name[value] entries separated by CRLF and writes it in a single
	 * Logger.log call. Most fields appear only when non-null. apiLevel, the ids, the folder id,
	 * the picture size and the link and file lists are always written, and the lists show "null"
	 * when unset.
	 */
	public void dumpToLog()
	{
		// Skips all the string building when the logger is neither enabled nor writable.
		if(!Logger.isEnabled() && !Logger.isWritable()) return;
		
		String dbgString = "";
		

		dbgString +="apiLevel[" + this.apiLevel + "]\r\n";
		
		dbgString +="RawContactID[" + this.rawContactId + "]\r\n";
		dbgString +="ContactID[" + this.contactId + "]\r\n";
		dbgString +="primary_folder[" + this.primaryFolderId + "]\r\n";
		if (this.fullName != null)
			dbgString +="fullname[" + this.fullName + "]\r\n";

		if (this.firstName != null)
			dbgString +="firstname[" + this.firstName + "]\r\n";

		if (this.middleName != null)
			dbgString +="middlename[" + this.middleName + "]\r\n";

		if (this.lastName != null)
			dbgString +="lastname[" + this.lastName + "]\r\n";

		if (this.fileAs != null)
			dbgString +="Children[" + this.fileAs + "]\r\n";

		if (this.homePhone != null)
			dbgString +="phone_home[" + this.homePhone + "]\r\n";

		if (this.mobilePhone != null)
			dbgString +="phone_mobile[" + this.mobilePhone + "]\r\n";

		if (this.workPhone != null)
			dbgString +="phone_work[" + this.workPhone + "]\r\n";

		if (this.homeFax != null)
			dbgString +="faxhome[" + this.homeFax + "]\r\n";

		if (this.workFax != null)
			dbgString +="faxwork[" + this.workFax + "]\r\n";

		if (this.email1Address != null)
			dbgString +="email_home[" + this.email1Address + "]\r\n";

		if (this.email2Address != null)
			dbgString +="email_work[" + this.email2Address + "]\r\n";

		if (this.webPage != null)
			dbgString +="website[" + this.webPage + "]\r\n";  

		if (this.orgType != null)
			dbgString +="orgtype[" + this.orgType + "]\r\n";

		if (this.company != null)
			dbgString +="company[" + this.company + "]\r\n";

		if (this.jobTitle != null)
			dbgString +="job[" + this.jobTitle + "]\r\n";
		
        if (this.note != null)
		    dbgString +="note[" + this.note + "]\r\n";
		
		if (this.homeAddress != null)
			dbgString +="home_address[" + this.homeAddress + "]\r\n";

		if (this.homeStreet != null)
			dbgString +="home_street[" + this.homeStreet + "]\r\n";

		if (this.homeState != null)
			dbgString +="home_state[" + this.homeState + "]\r\n";

		if (this.homeCity != null)
			dbgString +="home_city[" + this.homeCity + "]\r\n";

		if (this.homePostalCode != null)
			dbgString +="home_zip[" + this.homePostalCode + "]\r\n";
		
		if (this.homeCountry != null)
			dbgString +="home_zip[" + this.homeCountry + "]\r\n";

		if (this.workAddress != null)
			dbgString +="work_address[" + this.workAddress + "]\r\n";    

		if (this.workStreet != null)
			dbgString +="work_street[" + this.workStreet + "]\r\n";

		if (this.workState != null)
			dbgString +="work_state[" + this.workState + "]\r\n";

		if (this.workCity != null)
			dbgString +="work_city[" + this.workCity + "]\r\n";

		if (this.workPostalCode != null)
			dbgString +="work_zip[" + this.workPostalCode + "]\r\n";

		if (this.workCountry != null)
			dbgString +="work_zip[" + this.workCountry + "]\r\n";

		// Only the byte count is logged, never the picture data.
		if (this.picture == null)
			dbgString +="imageArray[" + null + "]\r\n";
		else
			dbgString +="imageArray[Size:" + this.picture.length + "]\r\n";
		
		dbgString +="link_guids[" + this.slinkGuids + "]\r\n";		
		dbgString +="link_links[" + this.slinkLinks + "]\r\n";
		dbgString +="attach_files[" + this.attachFiles + "]\r\n";
		dbgString +="delete_files[" + this.deleteFiles + "]\r\n";

		if (this.title != null)
			dbgString +="Title[" + this.title + "]\r\n";
		if (this.suffix != null)
			dbgString +="Suffix[" + this.suffix + "]\r\n";
		if (this.email3Address != null)
			dbgString +="Email3Address[" + this.email3Address + "]\r\n";
		if (this.email1DisplayName != null)
			dbgString +="Email1DisplayName[" + this.email1DisplayName + "]\r\n";
		if (this.email2DisplayName != null)
			dbgString +="Email2DisplayName[" + this.email2DisplayName + "]\r\n";
		if (this.email3DisplayName != null)
			dbgString +="Email3DisplayName[" + this.email3DisplayName + "]\r\n";
		if (this.imAddress != null)
			dbgString +="IMAddress[" + this.imAddress + "]\r\n";
		if (this.otherStreet != null)
			dbgString +="OtherAddressStreet[" + this.otherStreet + "]\r\n";
		if (this.otherCity != null)
			dbgString +="OtherAddressCity[" + this.otherCity + "]\r\n";
		if (this.otherState != null)
			dbgString +="OtherAddressState[" + this.otherState + "]\r\n";
		if (this.otherPostalCode != null)
			dbgString +="OtherAddressPostalCode[" + this.otherPostalCode + "]\r\n";
		if (this.otherCountry != null)
			dbgString +="OtherAddressCountry[" + this.otherCountry + "]\r\n";
		if (this.assistantPhone != null)
			dbgString +="AssistantTelephoneNumber[" + this.assistantPhone + "]\r\n";
		if (this.business2Phone != null)
			dbgString +="Business2TelephoneNumber[" + this.business2Phone + "]\r\n";
		if (this.callbackPhone != null)
			dbgString +="CallbackTelephoneNumber[" + this.callbackPhone + "]\r\n";
		if (this.carPhone != null)
			dbgString +="CarTelephoneNumber[" + this.carPhone + "]\r\n";
		if (this.companyMainPhone != null)
			dbgString +="CompanyMainTelephoneNumber[" + this.companyMainPhone + "]\r\n";
		if (this.home2Phone != null)
			dbgString +="Home2TelephoneNumber[" + this.home2Phone + "]\r\n";
		if (this.isdnNumber != null)
			dbgString +="ISDNNumber[" + this.isdnNumber + "]\r\n";
		if (this.otherPhone != null)
			dbgString +="OtherTelephoneNumber[" + this.otherPhone + "]\r\n";
		if (this.otherFax != null)
			dbgString +="OtherFaxNumber[" + this.otherFax + "]\r\n";
		if (this.pagerNumber != null)
			dbgString +="PagerNumber[" + this.pagerNumber + "]\r\n";
		if (this.primaryPhone != null)
			dbgString +="PrimaryTelephoneNumber[" + this.primaryPhone + "]\r\n";
		if (this.radioPhone != null)
			dbgString +="RadioTelephoneNumber[" + this.radioPhone + "]\r\n";
		if (this.telexNumber != null)
			dbgString +="TelexNumber[" + this.telexNumber + "]\r\n";
		if (this.ttyTddPhone != null)
			dbgString +="TTYTDDTelephoneNumber[" + this.ttyTddPhone + "]\r\n";
		if (this.department != null)
			dbgString +="Department[" + this.department + "]\r\n";
		if (this.officeLocation != null)
			dbgString +="OfficeLocation[" + this.officeLocation + "]\r\n";
		if (this.profession != null)
			dbgString +="Profession[" + this.profession + "]\r\n";
		if (this.managerName != null)
			dbgString +="ManagerName[" + this.managerName + "]\r\n";
		if (this.assistantName != null)
			dbgString +="AssistantName[" + this.assistantName + "]\r\n";
		if (this.nickName != null)
			dbgString +="NickName[" + this.nickName + "]\r\n";
		if (this.spouse!= null)
			dbgString +="Spouse[" + this.spouse + "]\r\n";
		if (this.birthday != null)
			dbgString +="Birthday[" + this.birthday + "]\r\n";
		if (this.anniversary!= null)
			dbgString +="Anniversary[" + this.anniversary + "]\r\n";
		if (this.internetFreeBusyAddress != null)
			dbgString +="InternetFreeBusyAddress[" + this.internetFreeBusyAddress + "]\r\n";
		if (this.mailingAddress != null)
			dbgString +="MailingAddress[" + this.mailingAddress + "]\r\n";
		if (this.mailingStreet != null)
			dbgString +="MailingAddressStreet[" + this.mailingStreet + "]\r\n";
		if (this.mailingCity != null)
			dbgString +="MailingAddressCity[" + this.mailingCity + "]\r\n";
		if (this.mailingState != null)
			dbgString +="MailingAddressState[" + this.mailingState + "]\r\n";
		if (this.mailingPostalCode != null)
			dbgString +="MailingAddressPostalCode[" + this.mailingPostalCode + "]\r\n";
		if (this.mailingCountry != null)
			dbgString +="MailingAddressCountry[" + this.mailingCountry + "]\r\n";
		if (this.selectedMailingAddress != null)
			dbgString +="SelectedMailingAddress[" + this.selectedMailingAddress + "]\r\n";
		if (this.taskStartDate != null)
			dbgString +="TaskStartDate[" + this.taskStartDate + "]\r\n";
		if (this.taskCompletedDate!= null)
			dbgString +="TaskCompletedDate[" + this.taskCompletedDate + "]\r\n";
		if (this.flagRequest != null)
			dbgString +="FlagRequest[" + this.flagRequest + "]\r\n";
		if (this.flagStatus != null)
			dbgString +="FlagStatus[" + this.flagStatus + "]\r\n";
		if (this.reminderSet!= null)
			dbgString +="reminderset[" + this.reminderSet + "]\r\n";
		if (this.reminderTime != null)
			dbgString +="remindertime[" + this.reminderTime + "]\r\n";
		if (this.dueDate!= null)
			dbgString +="duedate[" + this.dueDate + "]\r\n";
		if (this.sensitivity != null)
			dbgString +="Sensitivity[" + this.sensitivity + "]\r\n";
		if (this.favorite!= null)
			dbgString +="favorite[" + this.favorite + "]\r\n";
		if (this.children != null)
			dbgString +="Children[" + this.children + "]\r\n";
                                
		Logger.log(dbgString);
	}

	/**
	 * Orders by getSortKey using String.compareTo, so contacts sort by lower-cased, space-free
	 * names and then by company. Contacts with no name and no company all share the key "" and
	 * sort before every other contact.
	 */
	@Override
	public int compareTo(Object arg0) 
	{
		ContactData cd1 = (ContactData) arg0;
		return this.getSortKey().compareTo(cd1.getSortKey());
	}
	
	/**
	 * For level 1 it returns the trimmed fullName or "", with no fallback. Otherwise it joins the
	 * trimmed first, middle and last names, putting a space before middle and last whenever they
	 * are non-null, so "Ann", "J", "Lee" give "Ann J Lee". If that is empty it falls back to
	 * company, then email1, email2 and email3 in turn, each tried only while the result is still
	 * empty.
	 */
	public String getShortName()
	{
		String checkName = "";
		
		if (apiLevel==1)
		{
			if (fullName != null) checkName += fullName.trim();			
		} else
		{
			if (firstName != null) checkName += firstName.trim();
			if (middleName != null) checkName += " " + middleName.trim();
			if (lastName != null) checkName += " " + lastName.trim();
		
			// A company of "" is assigned but leaves the length at zero, so the chain moves on to
			// the e-mail fields.
			if (checkName.length() <= 0)
			{	
				if (company != null) checkName = company;
				if (checkName.length() <= 0)
				{
					if (email1Address != null) checkName = email1Address;
					if (checkName.length() <= 0)
					{
						if (email2Address != null) checkName = email2Address;
						if (checkName.length() <= 0)
						{
							if (email3Address != null) checkName = email3Address;
						}
					}
				}
			}						
		}
		
		return checkName;
	}
	
	/**
	 * A non-empty fileAs is returned unchanged. Otherwise the first, middle and last names are
	 * joined untrimmed, with single spaces between the non-null parts, then company is tried, then
	 * the literal "No Name". For example, middle "J" and last "Lee" with no first name give "J
	 * Lee". Any exception also yields "No Name".
	 */
	public String getDisplayName()
	{
		try
		{
			if (AppUtils.isNullOrEmpty(fileAs))
			{
				String checkName = "";
				if (firstName != null) checkName = firstName;
				if (middleName != null)
				{
					if (checkName.length() == 0)
						checkName = middleName;
					else
						checkName += " " + middleName;
				}
				if (lastName != null)
				{
					if (checkName.length() == 0)
						checkName = lastName;
					else
						checkName += " " + lastName;				
				}
	
				// company is used even when it is "", and in that case the next test still sets
				// "No Name".
				if (checkName.length() == 0 && company != null)
					checkName = company;
		
				if (checkName.length() == 0)
					checkName = "No Name";
				
				return checkName;
			}
	
			return fileAs;
		}
		catch (Exception e)
		{
			return "No Name";
		}
	}
	
	/**
	 * Returns the first non-empty value in a fixed priority order, or "" if none is set. The order
	 * is home, mobile, work, home fax, work fax, the three e-mail addresses, and home2Phone last.
	 * The result may therefore be an e-mail address rather than a number.
	 */
	public String	getPrimaryPhone()
	{
		if (!AppUtils.isNullOrEmpty(homePhone)) return homePhone;
		if (!AppUtils.isNullOrEmpty(mobilePhone)) return mobilePhone;
		if (!AppUtils.isNullOrEmpty(workPhone)) return workPhone;
		if (!AppUtils.isNullOrEmpty(homeFax)) return homeFax;
		if (!AppUtils.isNullOrEmpty(workFax)) return workFax;
		// E-mail addresses rank above home2Phone, so a contact with only an e-mail and a second
		// home phone gets the e-mail.
		if (!AppUtils.isNullOrEmpty(email1Address)) return email1Address;
		if (!AppUtils.isNullOrEmpty(email2Address)) return email2Address;
		if (!AppUtils.isNullOrEmpty(email3Address)) return email3Address;
		if (!AppUtils.isNullOrEmpty(home2Phone)) return home2Phone;
		
		return "";
	}
		
	/**
	 * Two contacts are equal when their sort keys match. Records that differ only in phones or
	 * addresses, or only in the case and spacing of names, therefore count as equal. Any two
	 * contacts with no name and no company are equal through the shared "" key.
	 */
	@Override
	public boolean equals(Object arg0) 
	{
		// A null or non-ContactData argument is rejected here before the cast, unlike in
		// compareTo.
		if (!(arg0 instanceof ContactData)) return false;
		
		ContactData cd1 = (ContactData) arg0;
		return (cd1.getSortKey().compareTo(this.getSortKey()) == 0);
	}

	/**
	 * Hashes the same key that equals compares, which keeps hash-based collections consistent with
	 * equals.
	 */
	@Override
	public int hashCode()
	{
		return getSortKey().hashCode();
	}

	/**
	 * Checks a wider set of fields than hasUsableData, but not firstName, middleName, lastName or
	 * company, so a contact holding only a first name counts as empty. The mailing address fields,
	 * title, suffix, children, fileAs and the task and reminder fields are not checked either.
	 */
	public boolean isEmpty()
	{
		return (AppUtils.isNullOrEmpty(homePhone) &&
				AppUtils.isNullOrEmpty(mobilePhone) &&
				AppUtils.isNullOrEmpty(workPhone) &&
				AppUtils.isNullOrEmpty(homeFax) &&
				AppUtils.isNullOrEmpty(workFax) &&
				AppUtils.isNullOrEmpty(email1Address) &&
				AppUtils.isNullOrEmpty(email2Address) && 
				AppUtils.isNullOrEmpty(webPage) &&
				AppUtils.isNullOrEmpty(jobTitle) &&
				AppUtils.isNullOrEmpty(note) &&
			    AppUtils.isNullOrEmpty(homeStreet) &&
			    AppUtils.isNullOrEmpty(homeState) &&
			    AppUtils.isNullOrEmpty(homeCity) &&
			    AppUtils.isNullOrEmpty(homePostalCode) &&
			    AppUtils.isNullOrEmpty(homeCountry) &&
			    AppUtils.isNullOrEmpty(workStreet) &&
			    AppUtils.isNullOrEmpty(workState) &&
			    AppUtils.isNullOrEmpty(workCity) &&
			    AppUtils.isNullOrEmpty(workPostalCode) &&
			    AppUtils.isNullOrEmpty(workCountry) &&
			    AppUtils.isNullOrEmpty(homeAddress) &&
			    AppUtils.isNullOrEmpty(workAddress) &&
			    AppUtils.isNullOrEmpty(fullName) &&
			    AppUtils.isNullOrEmpty(email3Address) &&
			    AppUtils.isNullOrEmpty(email1DisplayName) &&
			    AppUtils.isNullOrEmpty(email2DisplayName) &&
			    AppUtils.isNullOrEmpty(email3DisplayName) &&
			    AppUtils.isNullOrEmpty(imAddress) &&
			    AppUtils.isNullOrEmpty(otherStreet) &&
			    AppUtils.isNullOrEmpty(otherCity) &&
			    AppUtils.isNullOrEmpty(otherState) &&
			    AppUtils.isNullOrEmpty(otherPostalCode) &&
			    AppUtils.isNullOrEmpty(otherCountry) &&
			    AppUtils.isNullOrEmpty(assistantPhone) &&
			    AppUtils.isNullOrEmpty(business2Phone) &&
			    AppUtils.isNullOrEmpty(callbackPhone) &&
			    AppUtils.isNullOrEmpty(carPhone) &&
			    AppUtils.isNullOrEmpty(companyMainPhone) &&
			    AppUtils.isNullOrEmpty(home2Phone) &&
			    AppUtils.isNullOrEmpty(isdnNumber) &&
			    AppUtils.isNullOrEmpty(otherPhone) &&
			    AppUtils.isNullOrEmpty(otherFax) &&
			    AppUtils.isNullOrEmpty(pagerNumber) &&
			    AppUtils.isNullOrEmpty(primaryPhone) &&
			    AppUtils.isNullOrEmpty(radioPhone) &&
			    AppUtils.isNullOrEmpty(telexNumber) &&
			    AppUtils.isNullOrEmpty(ttyTddPhone) &&
			    AppUtils.isNullOrEmpty(department) &&
			    AppUtils.isNullOrEmpty(officeLocation) &&
			    AppUtils.isNullOrEmpty(profession) &&
			    AppUtils.isNullOrEmpty(managerName) &&
			    AppUtils.isNullOrEmpty(assistantName) &&
			    AppUtils.isNullOrEmpty(nickName) &&
			    AppUtils.isNullOrEmpty(spouse) &&
			    AppUtils.isNullOrEmpty(birthday) &&
			    AppUtils.isNullOrEmpty(anniversary) &&
			    AppUtils.isNullOrEmpty(internetFreeBusyAddress));
				
	}
	
	/**
	 * Builds "names|company" from lower-cased values with spaces removed, so first "Mary Ann",
	 * last "Lee" and company "Acme Co" give "maryannlee|acmeco". Level 1 uses fullName instead of
	 * the three name parts. Only spaces are removed, so tabs and punctuation still count.
	 */
	public String getSortKey()
	{
		
		String compareFirst = "";
		String compareCompany = "";
		
		if (this.apiLevel==1)
		{
			if (!AppUtils.isNullOrEmpty(fullName))
				compareFirst += fullName.replace(" ", "").toLowerCase();
		}
		else
		{
			// Parts are joined without a separator, so first "Ann" with last "Lee" and a single
			// first name "AnnLee" give the same key.
			if (!AppUtils.isNullOrEmpty(firstName))
				compareFirst += firstName.replace(" ", "").toLowerCase();
			if (!AppUtils.isNullOrEmpty(middleName))
				compareFirst += middleName.replace(" ", "").toLowerCase();
			if (!AppUtils.isNullOrEmpty(lastName))
				compareFirst += lastName.replace(" ", "").toLowerCase();
		}
		
		// The company part is built at every level and placed after the "|" separator.
		if (!AppUtils.isNullOrEmpty(company)) compareCompany += company.replace(" ", "").toLowerCase();

		// When both parts are empty the key is "" rather than "|", so contacts with no name and no
		// company share one key.
		if (AppUtils.isNullOrEmpty(compareFirst) &&
			AppUtils.isNullOrEmpty(compareCompany))
			return "";
			
		return compareFirst + "|" + compareCompany;
		
	}
	
	/**
	 * Produces one tab-separated row, with "[null]" in place of each null field. The columns
	 * depend on apiLevel: level 1 gives 14 columns using fullName and the combined addresses.
	 * Other levels give the three name parts and the ten split address parts, and add webPage only
	 * above level 1. Every column is followed by a tab except workCountry, which is the last
	 * column of the non-level-1 layout.
	 */
	@Override
	public String toString()
	{
		String dbString = "";
		
		if (apiLevel==1)
		{
			dbString += (fullName == null) ? "[null]\t" : fullName + "\t";
		}
		else
		{
			dbString += (firstName == null) ? "[null]\t" : firstName + "\t";
			dbString += (middleName == null) ? "[null]\t" : middleName + "\t";
			dbString += (lastName == null) ? "[null]\t" : lastName + "\t";
		}
		dbString += (homePhone == null) ? "[null]\t" : homePhone + "\t";
		dbString += (mobilePhone == null) ? "[null]\t" : mobilePhone + "\t";
		dbString += (workPhone == null) ? "[null]\t" : workPhone + "\t";
		dbString += (homeFax == null) ? "[null]\t" : homeFax + "\t";
		dbString += (workFax == null) ? "[null]\t" : workFax + "\t";
		dbString += (email1Address == null) ? "[null]\t" : email1Address + "\t";
		dbString += (email2Address == null) ? "[null]\t" : email2Address + "\t";
		
		if (apiLevel > 1)
			dbString += (webPage == null) ? "[null]\t" : webPage + "\t";
		
		dbString += (orgType == null) ? "[null]\t" : orgType + "\t";
		dbString += (company == null) ? "[null]\t" : company + "\t";
		dbString += (jobTitle == null) ? "[null]\t" : jobTitle + "\t";
		dbString += (note == null) ? "[null]\t" : note + "\t";
		if (apiLevel==1)
		{
			dbString += (homeAddress == null) ? "[null]\t" : homeAddress + "\t";
			dbString += (workAddress == null) ? "[null]\t" : workAddress + "\t";
		} else
		{
			dbString += (homeStreet == null) ? "[null]\t" : homeStreet + "\t";
			dbString += (homeState == null) ? "[null]\t" : homeState + "\t";
			dbString += (homeCity == null) ? "[null]\t" : homeCity + "\t";
			dbString += (homePostalCode == null) ? "[null]\t" : homePostalCode + "\t";
			dbString += (homeCountry == null) ? "[null]\t" : homeCountry + "\t";		
			dbString += (workStreet == null) ? "[null]\t" : workStreet + "\t";
			dbString += (workState == null) ? "[null]\t" : workState + "\t";
			dbString += (workCity == null) ? "[null]\t" : workCity + "\t";
			dbString += (workPostalCode == null) ? "[null]\t" : workPostalCode + "\t";
			dbString += (workCountry == null) ? "[null]\t" : workCountry;
		}
		
		return dbString;
	}

}
