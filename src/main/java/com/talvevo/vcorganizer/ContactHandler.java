/*
 * Reads, creates, updates and deletes phone contacts for a sync process, choosing at each public
 * entry point between the legacy People provider and the raw-contact/data-row provider according
 * to apiMode. Add, update and delete first pass two gates, the contact-sync setting and the
 * category setting, unless the caller sets skipCheck; refusals return -1 or false without touching
 * the provider. On the raw path each contact field is one data row keyed by raw_contact_id,
 * mimetype and often a type code in data2, and updates reconcile one row per field by inserting,
 * updating or deleting it. The legacy path stores the same fields in People, Phones,
 * ContactMethods, Organizations and Photos tables keyed by person. Most provider failures are
 * logged and swallowed, so callers learn of them only through -1, false or null results.
 */
package com.talvevo.vcorganizer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Holds a Context for content-resolver access plus two pieces of per-instance state: the provider
 * mode read once at construction and a flag that disables a probe query after it fails once.
 */
public class ContactHandler {

  Context context;
  /**
   * Becomes true the first time the link-priority query in getContactIdCursor throws, and is never
   * reset, so that branch skips the probe for the rest of this handler's life.
   */
  boolean linkPriorityUnsupported = false;
  // 1 = legacy People provider, otherwise raw contacts provider
  int apiMode = AppUtils.getContactApiLevel();

  /**
   * The context is used only through getContentResolver, and by getPhoneOnlyAccountName through
   * NetworkUtils, so any Context able to reach the contacts provider will do.
   */
  public ContactHandler(Context context) {
    this.context = context;
  }

  /**
   * Shortcut that adds with no ItemDetails, so the raw path uses the configured account.
   */
  public long addContact(ContactData ce, ContactDatabase db) {
    return addContact(ce, db, null);
  }

  /**
   * Shortcut that keeps the setting gates active by passing skipCheck as false.
   */
  public long addContact(ContactData ce, ContactDatabase db, ItemDetails id) {
    return addContact(ce, false, db, id);
  }


  /**
   * Returns the new row id from the chosen provider, or -1 when a gate refuses or the first insert
   * fails; with skipCheck true the gates and setRetryTimeLong are bypassed entirely.
   */
  public long addContact(ContactData ce, boolean skipCheck, ContactDatabase db, ItemDetails id) {

    if (!skipCheck) {
      // Runs before the gates, so it is called even when the add is then refused.
      AppUtils.setRetryTimeLong();

      // Contact-sync gate: when the setting is off nothing is written and -1 is returned.
      if (!(AppUtils.isSyncContacts(db))) {
        Logger.log("AddContact, not added due to Contact2Mobile");
        return -1;
      }

      // Category gate: the contact's categories string must pass the stored category selection,
      // otherwise -1.
      if (!(AppUtils.isSettingTrue(db, ce.categories))) {
        Logger.log("AddContact, not added due to selected Categories");
        return -1;
      }
    }

    // apiMode 1 writes a People row; any other value writes a raw contact with data rows, the only
    // path that honours ItemDetails.
    if (apiMode == 1)
      return addLegacyContact(ce, db);
    else
      return addRawContact(ce, db, id);

  }

  /**
   * Returns a cursor of contact ids whose shape depends on mode and platform: legacy gives only
   * _id, the raw path gives _id and version for rows not marked deleted, and the pre-Eclair-MR1
   * probe can instead return a single-column contacts cursor. Callers read column 0 as the id.
   */
  public Cursor getContactIdCursor(String importAccountName) {
    // The account filter is off only for the exact string "ALL"; a null or empty name keeps it on
    // and selects phone-only contacts, any other name selects that account.
    boolean checkImportAccount = true;
    if (AppUtils.isNullOrEmpty(importAccountName) == false && (importAccountName.compareTo("ALL") == 0))
      checkImportAccount = false;
    Logger.log("GetContactIDCursor checkImportAccount:" + checkImportAccount);

    // The legacy provider has no account columns, so the account argument is ignored here.
    if (apiMode == 1)
      return context.getContentResolver().query(LegacyContactsUris.PEOPLE_URI, new String[]{"_id"}, null, null, null);
    else {
      // Stays empty unless the phone-only clause is needed, so the plain "deleted=0 " selection
      // still works when it is appended.
      String strPhoneOnlyWhere = "";
      String[] phoneOnlyArgs = null;
      // Phone-only contacts are those with an empty or null account name or the device's own local
      // account name, found by getPhoneOnlyAccountName.
      if (checkImportAccount && AppUtils.isNullOrEmpty(importAccountName)) {
        // String.valueOf keeps the bind argument non-null even if the lookup yields null.
        phoneOnlyArgs = new String[]{String.valueOf(getPhoneOnlyAccountName())};
        // The leading " and" lets this clause be appended straight after "deleted=0 ".
        strPhoneOnlyWhere = " and (account_name=''" + " or account_name is null or account_name =?) ";
        Logger.log("strPhoneOnlyWhere:" + strPhoneOnlyWhere);
      }
      // Eclair MR1 and later go straight to raw contacts; the three queries below differ only in
      // the account clause.
      if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.ECLAIR_MR1) {
        if (checkImportAccount) {
          // Example: importAccountName "" gives "deleted=0  and (account_name='' or account_name
          // is null or account_name =?) " bound to the phone-only account name.
          if (AppUtils.isNullOrEmpty(importAccountName))
            return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
                new String[]{"_id", "version"},
                "deleted=0 " + strPhoneOnlyWhere, phoneOnlyArgs, null);
          else
            return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
                new String[]{"_id", "version"},
                "deleted=0 and account_name=?", new String[]{importAccountName}, null);
        } else
          return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
              new String[]{"_id", "version"},
              "deleted=0", null, null);
      } else {
        // Older platforms first try a contacts query on the raw_contact_linkpriority1 column; if
        // it succeeds its cursor is returned unchanged and the account filter is not applied.
        if (!linkPriorityUnsupported) {
          try {
            return context.getContentResolver().query(ContactsUris.CONTACTS_URI,
                new String[]{"raw_contact_linkpriority1"},
                null, null, null);
          } catch (Exception e) {
            // A failure here is expected on platforms without that column; it is logged and the
            // raw-contact queries below are used instead.
            Logger.log("GetContactIDCursor Error:" + e.getMessage());
            linkPriorityUnsupported = true;
          }
        }
        // Same three account cases as the newer-platform branch above.
        if (checkImportAccount) {
          if (AppUtils.isNullOrEmpty(importAccountName))
            return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
                new String[]{"_id", "version"},
                "deleted=0 " + strPhoneOnlyWhere, phoneOnlyArgs, null);
          else
            return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
                new String[]{"_id", "version"},
                "deleted=0 and account_name=?", new String[]{importAccountName}, null);
        } else
          return context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
              new String[]{"_id", "version"},
              "deleted=0", null, null);
      }
    }
  }

  /**
   * Builds one string holding every contact id from the "ALL" cursor, each enclosed in commas, so
   * ids 5 and 7 give ",5,7,". An empty cursor gives "", and any failure, including a null cursor,
   * gives null.
   */
  public String getAllContactIds() {
    try {
      StringBuilder sb = new StringBuilder();
      Cursor ceListCursor = getContactIdCursor("ALL");
      // moveToFirst on an empty cursor leaves it after the last row, so the loop body is skipped.
      ceListCursor.moveToFirst();
      while (!ceListCursor.isAfterLast()) {
        // Column 0 is _id for both raw and legacy cursors.
        long contactId = ceListCursor.getLong(0);
        // Only the first id gets a leading comma; together with the trailing comma appended after
        // each id, every id ends up between two commas.
        if (sb.length() == 0) {
          sb.append("," + contactId);
        } else
          sb.append(contactId);
        sb.append(",");
        ceListCursor.moveToNext();
      }
      ceListCursor.close();
      return sb.toString();
    } catch (Exception e) {
      Logger.log("getAllContactIDs Error:" + e.getMessage());
      return null;
    }
  }

  /**
   * Negative ids and query failures count as existing in both helpers, so callers never treat an
   * error as proof that a contact is gone.
   */
  public boolean isContactExist(long contactId) {
    if (apiMode == 1)
      return isLegacyContactExist(contactId);
    else
      return isRawContactExist(contactId);
  }

  /**
   * Shortcut that keeps the setting gates active.
   */
  public boolean updateContact(long contactId, ContactData ce, ContactDatabase db) {
    return updateContact(contactId, ce, false, db);
  }

  /**
   * Returns false for non-positive ids, refused gates or a failed legacy/raw update; the raw and
   * legacy updaters themselves always return true.
   */
  public boolean updateContact(long contactId, ContactData ce, boolean skipCheck, ContactDatabase db) {
    Logger.log("ContactHandler UpdateContact:" + contactId);
    // Rejects 0 and negative ids before the gates, so setRetryTimeLong is not called for them.
    if (contactId <= 0)
      return false;
    // Same two gates as addContact, run in the same order.
    if (!skipCheck) {
      AppUtils.setRetryTimeLong();

      if (!(AppUtils.isSyncContacts(db))) {
        Logger.log("UpdateContact, not updated due to Contact2Mobile");
        return false;
      }
      if (!(AppUtils.isSettingTrue(db, ce.categories))) {
        Logger.log("UpdateContact, not updated due to selected Categories");
        return false;
      }
    }
    if (apiMode == 1)
      return updateLegacyContact(contactId, ce, db);
    else
      return updateRawContact(contactId, ce, db);
  }

  /**
   * Shortcut that keeps the setting gates active.
   */
  public boolean deleteContact(long contactID, String categories, ContactDatabase db) {
    return deleteContact(contactID, categories, false, db);
  }

  /**
   * Once the gates pass this returns true whether or not a row was removed, because both delete
   * helpers log errors instead of throwing and ignore negative ids.
   */
  public boolean deleteContact(long contactID, String categories, boolean skipCheck, ContactDatabase db) {

    if (!skipCheck) {
      AppUtils.setRetryTimeLong();
      if (!(AppUtils.isSyncContacts(db))) {
        Logger.log("DeleteContact, not deleted due to Contact2Mobile");
        return false;
      }
      // Unlike add and update, the categories come from the caller because no ContactData is
      // passed.
      if (!(AppUtils.isSettingTrue(db, categories))) {
        Logger.log("DeleteContact, not deleted due to selected categories");
        return false;
      }
    }

    if (apiMode == 1) {
      deleteLegacyContact(contactID);
      return true;
    } else {
      deleteRawContact(contactID, db);
      return true;
    }
  }

  /**
   * Looks the id up as a People row; true if the row exists, for negative ids, or when the query
   * throws.
   */
  public boolean isLegacyContactExist(long contactID) {
    // Negative ids are reported as existing without a query.
    if (contactID < 0)
      return true;

    try {
      Uri uri = Uri.withAppendedPath(LegacyContactsUris.PEOPLE_URI,
          Long.toString(contactID));
      Cursor cursor = context.getContentResolver().query(uri, null,
          null, null, null);
      // A null cursor makes getCount throw, which the catch turns into true.
      boolean result = (cursor.getCount() == 0) ? false : true;
      cursor.close();
      return result;
    } catch (Exception e) {

      Logger.log("IsContactExist1 Error:" + e.getMessage());
      return true;

    }

  }

  /**
   * Fills contact from the provider for the given id; hasFlag records whether notes take part in
   * sync and is set before the mode-specific loader runs.
   */
  public boolean loadContact(long contactID, ContactData contact, ContactDatabase db) {
    contact.hasFlag = AppUtils.isSyncContactNote(db);

    if (apiMode == 1)
      return loadLegacyContact(contactID, contact);
    else
      return loadRawContact(contactID, contact);

  }

  //***************************************************************
  // The following code is based on Raw Content Provider
  //***************************************************************

  private long addRawContact(ContactData ce, ContactDatabase db, ItemDetails id) {
    // Inserts an empty raw contact first, then one data row per non-empty field, each in its own
    // try block so a failing field is logged and the rest still run. Only a failed raw-contact
    // insert returns -1; otherwise the new raw contact id is returned even if some data rows were
    // not written.
    Logger.log("AddContact2:" + ce.getShortName());

    // Stays -1 unless the raw-contact insert below yields an id.
    long rawContactId = -1;
    // One ContentValues is reused for every insert, so each section must clear it before putting
    // its columns.
    ContentValues values = new ContentValues();

    // add a new raw contact

    String strAccountName = AppUtils.getAccountName(db);
    // A selected ItemDetails forces a local contact: the account name is dropped and, below, no
    // account columns are set.
    if ((id != null) && (id.selected)) {
      strAccountName = null;
    }

    // Contacts in the "pcsc" account never get a middle name written.
    boolean skipMiddleName = false;

    try {
      if (!AppUtils.isNullOrEmpty(strAccountName)) {
        if (strAccountName.compareTo("pcsc") == 0)
          skipMiddleName = true;
      }
    } catch (Exception e) {
    }

    try {

      values.clear();

      // Aggregation mode 3 is the platform's disabled mode, so the new raw contact is not merged
      // automatically into an existing aggregate contact.
      values.put("aggregation_mode", 3);

      // The account columns are set only when an account name is in effect; otherwise the
      // provider's default account applies.
      if (!AppUtils.isNullOrEmpty(strAccountName)) {//Not Local
        if (Logger.isEnabled())
          Logger.log("Add Contact:" + AppUtils.getAccountName(db));

        values.put("account_name",
            AppUtils.getAccountName(db));
        values.put("account_type",
            AppUtils.getAccountType(db));
      }

      // parseId reads the trailing id from the returned URI; a null URI or a provider exception
      // lands in the catch and makes the whole add return -1.
      rawContactId = ContentUris.parseId
          (context.getContentResolver().insert(
              ContactsUris.RAW_CONTACTS_URI,
              values));

    } catch (Exception e) {

      Logger.log("Cannot Get rawContactId");
      return -1;

    }

    // Add a photo

    try {
      // A photo is written only when hasPicture is exactly "True"; the blob goes in data15 and is
      // marked super-primary.
      if (!AppUtils.isNullOrEmpty(ce.hasPicture))
        if (ce.hasPicture.compareTo("True") == 0) {
          Logger.log("isnertPhoto");
          values.clear();
          values.put("raw_contact_id",
              rawContactId);
          values.put("mimetype",
              "vnd.android.cursor.item/photo");
          values.put("is_super_primary", 1);
          values.put("data15", ce.picture);

          long currentContactPhotoId = ContentUris.parseId(
              context.getContentResolver().insert(
                  ContactsUris.DATA_URI,
                  values));

          // Reads the stored blob back by the new data row id; if the provider changed its size,
          // ce.picture is replaced so the caller holds the stored bytes and a later length
          // comparison in updateRawContact matches.
          byte[] dstArr = getContactPhoto(currentContactPhotoId);
          if (dstArr != null && dstArr.length != ce.picture.length) {
            Logger.log("Image Size has been changed after adding to Android");
            Logger.log("Org Image Size:" + (ce.picture).length);
            Logger.log("New Image Size:" + dstArr.length);
            ce.picture = dstArr;
          }
        }
    } catch (Exception e) {

      Logger.log("Cannot Add Image Error:" + e.getMessage());

    }

    // Add Name
    try {
      // The name row is skipped only when all three parts are null; if any is non-null the row is
      // inserted, even when isEmptyValue leaves it without data columns.
      if ((ce.firstName == null) && (ce.middleName == null) && (ce.lastName == null)) {
      } else {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/name");
        // data2 = given name, data3 = family name, data5 = middle name
        if (!ContactsUris.isEmptyValue(ce.firstName))
          values.put("data2",
              ContactsUris.nullIfPlaceholder(ce.firstName));
        if (!ContactsUris.isEmptyValue(ce.lastName))
          values.put("data3",
              ContactsUris.nullIfPlaceholder(ce.lastName));
        // The middle name is written to data5 unless the account is "pcsc".
        if ((!ContactsUris.isEmptyValue(ce.middleName)) && (!skipMiddleName))
          values.put("data5",
              ContactsUris.nullIfPlaceholder(ce.middleName));

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Name Error:" + e.getMessage());
    }

    // Add Phone

    try {
      // Phone rows use data2 as the type code: 1 home here, 2 mobile, 3 work, 5 home fax and 4
      // work fax below, matching the codes loadRawContact switches on.
      if (!ContactsUris.isEmptyValue(ce.homePhone)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/phone_v2");
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.homePhone));
        values.put("data2",
            1);

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Phone Home Error:" + e.getMessage());
    }

    try {

      if (!ContactsUris.isEmptyValue(ce.mobilePhone)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/phone_v2");
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.mobilePhone));
        values.put("data2",
            2);

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Phone Mobile Error:" + e.getMessage());

    }

    try {

      if (!ContactsUris.isEmptyValue(ce.workPhone)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/phone_v2");
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.workPhone));
        values.put("data2",
            3);

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Phone Work Error:" + e.getMessage());

    }

    try {

      if (!ContactsUris.isEmptyValue(ce.homeFax)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/phone_v2");
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.homeFax));
        values.put("data2",
            5);

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Fax Home Error:" + e.getMessage());

    }

    try {

      if (!ContactsUris.isEmptyValue(ce.workFax)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/phone_v2");
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.workFax));
        values.put("data2",
            4);

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Fax Work Error:" + e.getMessage());

    }

    // Add Email

    try {

      // Email rows use data2 1 for the first address and 2 for the second, matching loadRawContact
      // and updateRawContact.
      if (!ContactsUris.isEmptyValue(ce.email1Address)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/email_v2");
        values.put("data2",
            1);
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.email1Address));
        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }

    } catch (Exception e) {
      Logger.log("Email Home Error:" + e.getMessage());

    }

    try {

      if (!ContactsUris.isEmptyValue(ce.email2Address)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/email_v2");
        values.put("data2",
            2);
        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.email2Address));
        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }

    } catch (Exception e) {

      Logger.log("Email Work Error:" + e.getMessage());
    }

    // Add WebSite

    try {

      // The web page is stored with data2 7, the website type loadRawContact reads back; other
      // website types are not read.
      if (!ContactsUris.isEmptyValue(ce.webPage)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/website");
        values.put("data2",
            7);

        values.put("data1",
            ContactsUris.nullIfPlaceholder(ce.webPage));
        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {

      Logger.log("WebSite Error:" + e.getMessage());
    }

    // Add Note
    if (AppUtils.isSyncContactNote(db)) {
      try {

        // The note row is written only when note sync is on, mirroring the check in
        // updateRawContact.
        if (!ContactsUris.isEmptyValue(ce.note)) {
          values.clear();
          values.put("raw_contact_id",
              rawContactId);
          values.put("mimetype",
              "vnd.android.cursor.item/note");

          values.put("data1",
              ContactsUris.nullIfPlaceholder(ce.note));
          context.getContentResolver().insert(ContactsUris.DATA_URI,
              values);
        }
      } catch (Exception e) {

        Logger.log("Note Error:" + e.getMessage());

      }
    }

    // Add Address
    // data4 = street, data8 = region, data7 = city, data9 = postcode, data10 = country

    try {

      // A home address row is created only when street, region, city or postcode is present; the
      // country is added only alongside one of those, never alone. data2 1 marks it home.
      if (!ContactsUris.isEmptyValue(ce.homeStreet) || !ContactsUris.isEmptyValue(ce.homeState)
          || !ContactsUris.isEmptyValue(ce.homeCity)
          || !ContactsUris.isEmptyValue(ce.homePostalCode)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/postal-address_v2");
        values.put("data2",
            1);
        if (!ContactsUris.isEmptyValue(ce.homeStreet))
          values.put("data4",
              ContactsUris.nullIfPlaceholder(ce.homeStreet));
        if (!ContactsUris.isEmptyValue(ce.homeState))
          values.put("data8",
              ContactsUris.nullIfPlaceholder(ce.homeState));
        if (!ContactsUris.isEmptyValue(ce.homeCity))
          values.put("data7",
              ContactsUris.nullIfPlaceholder(ce.homeCity));
        if (!ContactsUris.isEmptyValue(ce.homePostalCode))
          values.put("data9",
              ContactsUris.nullIfPlaceholder(ce.homePostalCode));
        if (!ContactsUris.isEmptyValue(ce.homeCountry))
          values.put("data10",
              ContactsUris.nullIfPlaceholder(ce.homeCountry));

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {
      Logger.log("Address Home Error:" + e.getMessage());

    }

    try {

      // Work address with data2 2; the same presence rule as the home address applies.
      if (!ContactsUris.isEmptyValue(ce.workStreet) || !ContactsUris.isEmptyValue(ce.workState)
          || !ContactsUris.isEmptyValue(ce.workCity)
          || !ContactsUris.isEmptyValue(ce.workPostalCode)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/postal-address_v2");
        values.put("data2",
            2);
        if (!ContactsUris.isEmptyValue(ce.workStreet))
          values.put("data4",
              ContactsUris.nullIfPlaceholder(ce.workStreet));
        if (!ContactsUris.isEmptyValue(ce.workState))
          values.put("data8",
              ContactsUris.nullIfPlaceholder(ce.workState));
        if (!ContactsUris.isEmptyValue(ce.workCity))
          values.put("data7",
              ContactsUris.nullIfPlaceholder(ce.workCity));
        if (!ContactsUris.isEmptyValue(ce.workPostalCode))
          values.put("data9",
              ContactsUris.nullIfPlaceholder(ce.workPostalCode));
        if (!ContactsUris.isEmptyValue(ce.workCountry))
          values.put("data10",
              ContactsUris.nullIfPlaceholder(ce.workCountry));

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {

      Logger.log("Address Work Error:" + e.getMessage());

    }

    // Add Company

    try {

      // One organization row holds both company (data1) and job title (data4), typed 1, the only
      // type updateRawContact reconciles.
      if (!ContactsUris.isEmptyValue(ce.company)
          || !ContactsUris.isEmptyValue(ce.jobTitle)) {
        values.clear();
        values.put("raw_contact_id",
            rawContactId);
        values.put("mimetype",
            "vnd.android.cursor.item/organization");
        values.put("data2",
            1);

        if (!ContactsUris.isEmptyValue(ce.company))
          values.put("data1",
              ContactsUris.nullIfPlaceholder(ce.company));
        if (!ContactsUris.isEmptyValue(ce.jobTitle))
          values.put("data4",
              ContactsUris.nullIfPlaceholder(ce.jobTitle));

        context.getContentResolver().insert(ContactsUris.DATA_URI,
            values);
      }
    } catch (Exception e) {

      Logger.log("Company Error:" + e.getMessage());

    }

    // Reached even when some data-row inserts failed, since each section catches its own errors.
    return rawContactId;
  }

  /**
   * Rebuilds contact from all data rows of one raw contact. Returns false for a negative id, a
   * failed query or any row that could not be read, and true when every row was read or when the
   * raw contact has no data rows at all.
   */
  private boolean loadRawContact(long contactId, ContactData contact) {

    Logger.log("GetContact2:" + contactId);
    // Cleared before the id check, so a rejected id still leaves contact emptied.
    contact.clear();
    if (contactId < 0)
      return false;

    try {

      Cursor cursor = context.getContentResolver().query(ContactsUris.DATA_URI,
          null, "raw_contact_id" + "=" + contactId,
          null, null);

      // No data rows yields true with contact left cleared, so callers see an empty but successful
      // load.
      if (cursor.getCount() == 0) {
        cursor.close();
        return true;
      }

      try {

        // The raw contact's account name is copied into spareText; a failure here is logged and
        // does not stop the load.
        Cursor groupCursor = context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
            new String[]{"account_name"},
            "_id=" + contactId, null, null);
        groupCursor.moveToFirst();
        if (!groupCursor.isAfterLast()) {
          contact.spareText = groupCursor.getString(0);
        }
        groupCursor.close();


      } catch (Exception e) {

        Logger.log("Check if PCSync Error:" + e.getMessage());
      }

      contact.rawContactId = contactId;
      // -1 means not yet known; the first data row supplies the aggregate contact_id.
      contact.contactId = -1;
      contact.apiLevel = 2;

      // Cleared by any row that throws, while later rows are still read.
      boolean isSuccess = true;

      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        try {

          if (contact.contactId == -1)
            contact.contactId = cursor
                .getLong(cursor.getColumnIndexOrThrow("contact_id"));
          String columnMimeType = cursor.getString(cursor
              .getColumnIndexOrThrow("mimetype"));

          // Each row is matched against every mimetype in turn; only one can match since the
          // mimetype is a single value.
          if (columnMimeType.compareTo("vnd.android.cursor.item/name") == 0) {
            contact.firstName = cursor.getString(cursor
                .getColumnIndexOrThrow("data2"));
            contact.lastName = cursor.getString(cursor
                .getColumnIndexOrThrow("data3"));
            contact.middleName = cursor.getString(cursor
                .getColumnIndexOrThrow("data5"));
          }

          if (columnMimeType.compareTo("vnd.android.cursor.item/photo") == 0) {
            try {
              Logger.log("Get Photo:");
              contact.picture = cursor.getBlob(cursor
                  .getColumnIndexOrThrow("data15"));
              if (contact.picture == null) {
                Logger.log("No Photo");
              } else {
                Logger.log("Get Photo  ce.imageArray.length :" + contact.picture.length);
                // hasPicture is set only for a non-empty blob, so an empty photo row leaves it as
                // clear() set it.
                if (contact.picture.length > 0)
                  contact.hasPicture = "True";
              }
            } catch (Exception e) {
              Logger.log("GetContact2 Get Photo Error:" + e.getMessage());
            }
          }

          if (columnMimeType.compareTo("vnd.android.cursor.item/phone_v2") == 0) {
            // Only type codes 1 to 5 are mapped; other phone types are ignored, and for repeated
            // types the last row read wins.
            switch (cursor.getInt(cursor
                .getColumnIndexOrThrow("data2"))) {
              case 1: // home
                contact.homePhone = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
              case 2: // mobile
                contact.mobilePhone = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
              case 3: // work
                contact.workPhone = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
              case 4: // work fax
                contact.workFax = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
              case 5: // home fax
                contact.homeFax = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
            }
          }

          // Only email types 1 and 2 are mapped, into email1Address and email2Address.
          if (columnMimeType.compareTo("vnd.android.cursor.item/email_v2") == 0) {

            switch (cursor.getInt(cursor
                .getColumnIndexOrThrow("data2"))) {
              case 1: // home
                contact.email1Address = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
              case 2: // work
                contact.email2Address = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;
            }

          }

          if (columnMimeType.compareTo("vnd.android.cursor.item/website") == 0) {

            switch (cursor.getInt(cursor
                .getColumnIndexOrThrow("data2"))) {
              // Only website type 7 is read, the type addRawContact writes.
              case 7:

                contact.webPage = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data1"));

                break;

            }

          }

          if (columnMimeType.compareTo("vnd.android.cursor.item/note") == 0) {
            contact.note = cursor.getString(cursor
                .getColumnIndexOrThrow("data1"));
          }

          // Postal rows fill all five parts of the home or work address from data4, data8, data7,
          // data9 and data10 by type 1 or 2.
          if (columnMimeType.compareTo("vnd.android.cursor.item/postal-address_v2") == 0) {

            switch (cursor.getInt(cursor
                .getColumnIndexOrThrow("data2"))) {
              case 1: // home
                contact.homeStreet = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data4"));
                contact.homeState = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data8"));
                contact.homeCity = cursor.getString(cursor
                    .getColumnIndexOrThrow("data7"));
                contact.homePostalCode = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data9"));
                contact.homeCountry = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data10"));

                break;
              case 2: // work
                contact.workStreet = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data4"));
                contact.workState = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data8"));
                contact.workCity = cursor.getString(cursor
                    .getColumnIndexOrThrow("data7"));
                contact.workPostalCode = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data9"));
                contact.workCountry = cursor
                    .getString(cursor
                        .getColumnIndexOrThrow("data10"));

                break;
            }

          }

          // data2 is read as a string so it can be stored in orgType and compared with "1".
          if (columnMimeType.compareTo("vnd.android.cursor.item/organization") == 0) {
            String columnType = cursor.getString(cursor
                .getColumnIndexOrThrow("data2"));

            // The first organization row fills company and title whatever its type; a later row
            // replaces them only if its type is "1". Example: rows typed 2 then 1 end with the
            // type-1 values, while rows typed 1 then 2 keep the type-1 values.
            if ((contact.company == null) && (contact.jobTitle == null)) {
              contact.company = cursor.getString(cursor
                  .getColumnIndexOrThrow("data1"));

              contact.jobTitle = cursor.getString(cursor
                  .getColumnIndexOrThrow("data4"));

              contact.orgType = columnType;

            } else {//Use Work first

              if (columnType != null)
                if (columnType.compareTo(Integer
                    .toString(1)) == 0) {
                  contact.company = cursor
                      .getString(cursor
                          .getColumnIndexOrThrow("data1"));

                  contact.jobTitle = cursor.getString(cursor
                      .getColumnIndexOrThrow("data4"));

                  contact.orgType = columnType;
                }

            }

          }

        } catch (Exception e) {

          // A bad row only marks the load unsuccessful; the loop moves on to the next row.
          Logger.log("GetContact2 Item Error:" + e.getMessage());
          isSuccess = false;

        }

        cursor.moveToNext();
      }
      cursor.close();
      return isSuccess;
    } catch (Exception e) {

      Logger.log("GetContact2 Error:" + e.getMessage());
    }

    // Reached only when the outer query or cursor handling threw.
    return false;

  }

  // true if values are equal; false otherwise.
  private boolean equalsNullable(String strA, String strB) {
    // a "[null]" placeholder counts as null

    try {
      // Only the second argument has "[null]" mapped to null, so callers pass the incoming value
      // second and the stored value first.
      if (strB != null)
        if (strB.compareTo("[null]") == 0)
          strB = null;
    } catch (Exception e) {

    }


    // Two nulls match; exactly one null does not; otherwise the strings are compared exactly with
    // compareTo.
    if ((strA == null) && (strB == null))
      return true;
    else if ((strA == null) && (strB != null))
      return false;
    else if ((strA != null) && (strB == null))
      return false;
    try {
      if (strA.compareTo(strB) == 0)
        return true;
      else
        return false;
    } catch (Exception e) {

    }
    // Reached only if compareTo threw, which counts as not equal.
    return false;
  }

  /**
   * Reconciles one field group with the first matching data row of a raw contact: insert when no
   * row exists and new data is present, delete the row when it exists and all new values are
   * empty, update every listed column when any value differs, else do nothing. strDataColumns and
   * strDataArray must line up one to one. A null strDataTypeColumn matches on mimetype alone.
   * Errors are logged and swallowed.
   */
  private void updateRawContactFields(long contactId, String typeName,
                                      String strDataTypeColumn, int dataType, String[] strDataColumns, String[] strDataArray) {

    try {


      ContentValues values = new ContentValues();


      // The projection is _id followed by the data columns, so cursor column i+1 holds
      // strDataColumns[i].
      String[] reqColumns = new String[strDataColumns.length + 1];
      String[] dataArray = new String[strDataColumns.length];

      reqColumns[0] = "_id";
      for (int i = 1; i < strDataColumns.length + 1; i++)
        reqColumns[i] = strDataColumns[i - 1];

      long rawContactID = -1;

      Cursor nameCursor;
      // Without a type column, the match is raw_contact_id and mimetype only, as for the name and
      // note rows.
      if (strDataTypeColumn == null)

        nameCursor = context.getContentResolver().query(ContactsUris.DATA_URI,
            reqColumns,
            "raw_contact_id" + "=? AND " +
                "mimetype" + "=?",
            new String[]{String.valueOf(contactId), typeName},
            null);

      else
        nameCursor = context.getContentResolver().query(ContactsUris.DATA_URI,
            reqColumns,
            "raw_contact_id" + "=? AND " +
                "mimetype" + "=?" +
                " AND " + strDataTypeColumn + "=?",
            new String[]{String.valueOf(contactId), typeName, String.valueOf(dataType)},
            null);

      // Only the first matching row is reconciled; further rows of the same mimetype and type are
      // left untouched.
      if (nameCursor.getCount() > 0) {
        nameCursor.moveToFirst();
        // Despite its name rawContactID here holds the matched data row's _id, which the delete
        // and update below target.
        rawContactID = nameCursor.getLong(0);

        for (int i = 1; i < strDataColumns.length + 1; i++)
          dataArray[i - 1] = nameCursor.getString(i);


      }
      if (nameCursor != null)
        nameCursor.close();

      values.clear();

      // New data exists if any incoming value passes isEmptyValue; example: a home address with
      // only a city still counts.
      boolean hasNewData = false;
      for (int i = 0; i < strDataArray.length; i++)
        if (!ContactsUris.isEmptyValue(strDataArray[i])) {
          hasNewData = true;
          break;
        }

      // No existing row: insert only when there is something to store, adding the type column when
      // one is used.
      if (rawContactID < 0) {
        if (!hasNewData)
          return;

        values.put("raw_contact_id", contactId);
        values.put("mimetype", typeName);
        if (strDataTypeColumn != null)
          values.put(strDataTypeColumn, dataType);
        for (int i = 0; i < dataArray.length; i++)
          values.put(strDataColumns[i], ContactsUris.nullIfPlaceholder(strDataArray[i]));


        context.getContentResolver().insert(ContactsUris.DATA_URI, values);

        return;
      } else {

        // Existing row but all incoming values empty: the row is deleted, so clearing a field on
        // the sync side removes it on the phone.
        if (!hasNewData) {
          context.getContentResolver().delete(ContactsUris.DATA_URI,
              "_id" + "=?",
              new String[]{String.valueOf(rawContactID)});
          return;
        }

        // Stored values are compared to incoming ones with equalsNullable, so an incoming "[null]"
        // equals a stored null and causes no write.
        boolean isDiff = false;
        for (int i = 0; i < strDataArray.length; i++)
          if (!(equalsNullable(dataArray[i], strDataArray[i]))) {
            isDiff = true;
            break;

          }

        // Nothing differs, so no update is issued and the row stays untouched.
        if (!(isDiff))
          return;

        // Every listed column is rewritten, not only the changed ones, with placeholders converted
        // by nullIfPlaceholder.
        values.put("mimetype", typeName);
        if (strDataTypeColumn != null)
          values.put(strDataTypeColumn, dataType);

        for (int i = 0; i < strDataArray.length; i++) {
          Logger.log("update field:" + strDataColumns[i] + "="
              + ContactsUris.nullIfPlaceholder(strDataArray[i]));

          values.put(strDataColumns[i], ContactsUris.nullIfPlaceholder(strDataArray[i]));
        }

        context.getContentResolver().update(ContactsUris.DATA_URI,
            values,
            "_id" + "=?", new String[]{String.valueOf(rawContactID)});
        return;
      }

    } catch (Exception e) {
      Logger.log("UpdateField2 Error:" + e.getMessage());
    }

  }


  /**
   * Reconciles every field of an existing raw contact through updateRawContactFields, using the
   * same mimetypes and type codes addRawContact writes, then handles the photo. Always returns
   * true; individual field failures are logged inside the helper.
   */
  private boolean updateRawContact(long contactId, ContactData dstContact,
                                   ContactDatabase db) {
    Logger.log("Updating Name:" + dstContact.getShortName());


    // For the "pcsc" account the name comparison covers only given and family name, so any stored
    // middle name is left as is.
    boolean skipMiddleName = false;
    String strAccountName = AppUtils.getAccountName(db);

    try {

      if (!AppUtils.isNullOrEmpty(strAccountName)) {
        if (strAccountName.compareTo("pcsc") == 0) {
          skipMiddleName = true;
          Logger.log("Middle name is not synced to :pcsc");

        }
      }
    } catch (Exception e) {

    }

    // dataCols and outlookCols are built as parallel arrays, as updateRawContactFields requires.
    String[] dataCols;
    String[] outlookCols;
    if (skipMiddleName) {
      dataCols = new String[]{"data2",
          "data3"};
      outlookCols = new String[]{dstContact.firstName, dstContact.lastName};

    } else {
      dataCols = new String[]{"data2", "data5",
          "data3"};
      outlookCols = new String[]{dstContact.firstName, dstContact.middleName, dstContact.lastName};

    }
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/name",
        null, 0,
        dataCols,
        outlookCols);

    // Phone codes match addRawContact: 1 home, 2 mobile, 3 work, 5 home fax, 4 work fax.
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/phone_v2",
        "data2", 1,
        new String[]{"data1"},
        new String[]{dstContact.homePhone});

    updateRawContactFields(contactId,
        "vnd.android.cursor.item/phone_v2",
        "data2", 2,
        new String[]{"data1"},
        new String[]{dstContact.mobilePhone});

    updateRawContactFields(contactId,
        "vnd.android.cursor.item/phone_v2",
        "data2", 3,
        new String[]{"data1"},
        new String[]{dstContact.workPhone});

    updateRawContactFields(contactId,
        "vnd.android.cursor.item/phone_v2",
        "data2", 5,
        new String[]{"data1"},
        new String[]{dstContact.homeFax});

    updateRawContactFields(contactId,
        "vnd.android.cursor.item/phone_v2",
        "data2", 4,
        new String[]{"data1"},
        new String[]{dstContact.workFax});

    //Update Email:
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/email_v2",
        "data2", 1,
        new String[]{"data1"},
        new String[]{dstContact.email1Address});

    // Email type 2 holds the second address; type 1 above holds the first.
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/email_v2",
        "data2", 2,
        new String[]{"data1"},
        new String[]{dstContact.email2Address});

    //Web Page
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/website",
        "data2", 7,
        new String[]{"data1"},
        new String[]{dstContact.webPage});

    //Note
    if (AppUtils.isSyncContactNote(db)) {
      // Notes are reconciled only when note sync is on, so with it off a phone-side note is
      // neither changed nor deleted.
      updateRawContactFields(contactId,
          "vnd.android.cursor.item/note",
          null, 0,
          new String[]{"data1"},
          new String[]{dstContact.note});
    }

    //Home address
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/postal-address_v2",
        "data2", 1,
        new String[]{"data4", "data8",
            "data7", "data9",
            "data10"},

        new String[]{dstContact.homeStreet, dstContact.homeState, dstContact.homeCity,
            dstContact.homePostalCode, dstContact.homeCountry});

    //Work address
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/postal-address_v2",
        "data2", 2,
        new String[]{"data4", "data8",
            "data7", "data9",
            "data10"},

        new String[]{dstContact.workStreet, dstContact.workState, dstContact.workCity,
            dstContact.workPostalCode, dstContact.workCountry});

    //Company
    updateRawContactFields(contactId,
        "vnd.android.cursor.item/organization",
        "data2", 1,
        new String[]{"data1",
            "data4"},
        new String[]{dstContact.company, dstContact.jobTitle});


    // Finds the existing photo data row, if any, before deciding on the photo.
    long photoContactID = -1;
    Cursor imageCursor = context.getContentResolver().query(ContactsUris.DATA_URI,

        new String[]{"_id"},

        "raw_contact_id"
            + "=? AND " + "mimetype" + "=?",
        new String[]{String.valueOf(contactId), "vnd.android.cursor.item/photo"}, null);

    // Only the first photo row is considered.
    if (imageCursor.getCount() > 0) {
      imageCursor.moveToFirst();
      photoContactID = imageCursor.getLong(0);
    }
    if (imageCursor != null)
      imageCursor.close();

    //Photo
    if (!AppUtils.isNullOrEmpty(dstContact.hasPicture))
      if (dstContact.flagged)

        if (dstContact.hasPicture.compareTo("True") == 0) {
          // Insert and Update photo

          ContentValues values = new ContentValues();

          // The photo block runs only when hasPicture is non-empty and flagged is set. With "True"
          // and no photo row a new super-primary row is inserted; with "True" and a row, the blob
          // is compared by length; any other hasPicture value deletes an existing photo row.
          if (photoContactID < 0) {
            values.put("raw_contact_id",
                contactId);
            values.put("mimetype",
                "vnd.android.cursor.item/photo");
            values.put("is_super_primary", 1);
            values.put("data15",
                dstContact.picture);
            long currentContactPhotoId = ContentUris.parseId(
                context.getContentResolver().insert(
                    ContactsUris.DATA_URI,
                    values));

            // As in addRawContact, picture is replaced with the stored bytes if the provider
            // changed their size.
            byte[] dstArr = getContactPhoto(currentContactPhotoId);
            if (dstArr != null && dstArr.length != dstContact.picture.length) {
              Logger.log("Image Size has been changed after updating to Android");
              Logger.log("Org Image Size:" + (dstContact.picture).length);
              Logger.log("New Image Size:" + dstArr.length);
              dstContact.picture = dstArr;
            }
          } else {
            byte[] dstArr = getContactPhoto(photoContactID);
            // Treated as changed unless the stored blob exists and has the same byte length;
            // example: a 2048-byte stored photo and a 2048-byte incoming one count as equal even
            // if the bytes differ.
            boolean arrchanged = true;

            if (dstArr != null) {
              if (dstContact.picture.length == dstArr.length) {
                arrchanged = false;
              }
            }

            Logger.log("Image has been changed:" + arrchanged);
            // Returns early with nothing written; the photo is the last step, so no other field is
            // skipped.
            if (!arrchanged)
              return true;

            values.put("is_super_primary", 1);
            values.put("data15",
                dstContact.picture);

            context.getContentResolver().update(ContactsUris.DATA_URI,
                values,
                "_id" + "=?", new String[]{String.valueOf(photoContactID)});

            // Reads the updated blob back so picture matches what the provider kept.
            byte[] currentContactArr = getContactPhoto(photoContactID);
            if (currentContactArr != null && currentContactArr.length != dstContact.picture.length) {
              Logger.log("Image Size has been changed after updating to Android");
              Logger.log("Org Image Size:" + (dstContact.picture).length);
              Logger.log("New Image Size:" + currentContactArr.length);
              dstContact.picture = currentContactArr;
            }
          }

        } else
        if (photoContactID > 0) {
          //Delete Photo
          context.getContentResolver().delete(ContactsUris.DATA_URI, "_id" + "=?",
              new String[]{String.valueOf(photoContactID)});

        }

    return true;

  }

  /**
   * Removes a raw contact by id; negative ids are ignored and all errors are logged, never thrown.
   */
  private void deleteRawContact(long contactID, ContactDatabase db) {
    if (contactID < 0)
      return;

    try {
      Logger.log("DeleteContact2 Deleteing " + contactID);
      // Group memberships are removed before the raw contact row is deleted, only when group sync
      // is on.
      if (AppUtils.isContactGroupSyncEnabled(db)) {
        ContactGroups.removeAllGroupsFromContact(context, contactID);
      }
      // Deletes by raw contact _id; the row count is used only for the log.
      int rowDeleted = context.getContentResolver().delete(ContactsUris.RAW_CONTACTS_URI, "_id"
          + "=" + contactID, null);
      // Drops the stored version for this id after the delete call returns.
      ContactViewBuilder.removeVersion(contactID);
      Logger.log("Rows Deleted (" + contactID + "):" + rowDeleted);
    } catch (Exception e) {
      Logger.log("DeleteContact2 Error:" + e.getMessage());

    }

  }

  /**
   * Checks for a raw contact row with this id that is not marked deleted, so rows flagged deleted
   * count as absent.
   */
  private boolean isRawContactExist(long contactID) {
    if (contactID < 0)
      return true;

    try {
      // A null cursor makes getCount throw, and the catch falls through to true.
      Cursor cursor = context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
          null, "_id" + "="
              + contactID + " and " + "deleted" + "=0", null, null);
      boolean result = (cursor.getCount() == 0) ? false : true;

      cursor.close();
      return result;
    } catch (Exception e) {
      Logger.log("IsContactExist2 Error:" + e.getMessage());

    }
    // Reached only after an error; the contact is then reported as existing.
    return true;
  }

  /**
   * Despite the parameter name, the lookup is by data row _id, and callers pass photo row ids;
   * returns data15 of that row, or null if there is no row, the blob is null, or the query fails.
   */
  private byte[] getContactPhoto(long rawContactId) {
    Logger.log("getContactPhoto rawContactId:" + rawContactId);
    byte[] result = null;

    try {

      Cursor cursor = context.getContentResolver().query(ContactsUris.DATA_URI,
          new String[]{"data15"},
          "_id" + "=" + rawContactId,
          null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = cursor.getBlob(0);
        if (result == null)
          Logger.log("Image is Null");
        else
          Logger.log("Image Size:" + result.length);
      }
      cursor.close();

    } catch (Exception e) {
      Logger.log("Cannot get contact Image:" + e.getMessage());

    }
    return result;
  }

  /**
   * Returns the account name the provider gives a new raw contact by default, caching it through
   * NetworkUtils so the probe below runs only while the stored name is null.
   */
  private String getPhoneOnlyAccountName() {
    String strAccountName = NetworkUtils.getPhoneOnlyName(context);

    Logger.log("getPhoneOnlyAccountName strAccountName:" + strAccountName);

    if (strAccountName == null)
      try {
        // An empty ContentValues inserts a raw contact with no account, so the provider fills in
        // its default account name.
        ContentValues values = new ContentValues();

        long rawcontactId = ContentUris.parseId
            (context.getContentResolver().insert(
                ContactsUris.RAW_CONTACTS_URI,
                values));

        // Reads back the account_name the provider assigned to the probe row.
        Cursor accountNameCursor = context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
            new String[]{"account_name"},
            "_id" + "=" + rawcontactId, null, null);
        accountNameCursor.moveToFirst();
        if (!accountNameCursor.isAfterLast()) {
          strAccountName = accountNameCursor.getString(0);
        }
        accountNameCursor.close();
        //Delete added data
        int rowsDeleted = context.getContentResolver().delete(ContactsUris.RAW_CONTACTS_URI,
            "_id" + "=" + rawcontactId, null);

        Logger.log("getPhoneOnlyAccountName rowdeleted:" + rowsDeleted);
        Logger.log("getPhoneOnlyAccountName strAccountName:" + strAccountName);

        // A null name is stored as "", so a device without a default account is still recorded.
        if (strAccountName == null)
          strAccountName = "";
        NetworkUtils.setPhoneOnlyName(context, strAccountName);


      } catch (Exception e) {
        // On failure "" is stored as well, so the probe is not repeated on the next call.
        NetworkUtils.setPhoneOnlyName(context, "");
        Logger.log("getPhoneOnlyAccountName Error:" + e.getMessage());

      }


    // The result is read back from storage rather than from the local variable.
    return NetworkUtils.getPhoneOnlyName(context);
  }

  /**
   * Returns "" in legacy mode, when no raw contact has this id, or on error; returns null when the
   * row exists but has a null or empty account; otherwise the account name.
   */
  public String getContactAccountName(long contactId) {

    try {
      if (apiMode == 1)
        return "";

      Logger.log("getContactAccountName rawContactId:" + contactId);

      Cursor cursor = context.getContentResolver().query(ContactsUris.RAW_CONTACTS_URI,
          new String[]{"account_name"},
          "_id" + "=" + contactId,
          null, null);

      // An empty result is closed here and reported as "", separate from the null returned for a
      // local contact.
      if (cursor.getCount() == 0) {
        cursor.close();
        return "";
      }
      cursor.moveToFirst();
      String strAccountName = cursor.getString(0);
      cursor.close();
      Logger.log("accountName:" + strAccountName);

      if (AppUtils.isNullOrEmpty(strAccountName))
        return null;
      else
        return strAccountName;

    } catch (Exception e) {
      Logger.log("getContactAccountName Error:" + e.getMessage());
    }
    return "";

  }

  /**
   * Unlike getContactPhoto, this matches the aggregate contact_id and photo mimetype, returning
   * the first photo row's blob, or null when there is none or the query fails.
   */
  public byte[] getContactPhotoByContactId(long contactId) {
    try {

      Logger.log("getContactPhotoByContactID contactID:" + contactId);
      byte[] result = null;

      Cursor cursor = context.getContentResolver().query(ContactsUris.DATA_URI,
          new String[]{"data15"},
          "contact_id" + "=" + contactId
              + " and " + "mimetype"
              + " ='" + "vnd.android.cursor.item/photo" + "'",
          null, null);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        result = cursor.getBlob(0);
        if (result == null)
          Logger.log("Image is Null");
        else
          Logger.log("Image Size:" + result.length);

      }
      cursor.close();
      return result;
    } catch (Exception e) {
      Logger.log("getContactPhotoByContactID Error:" + e.getMessage());

    }

    return null;
  }

  //***************************************************************
  // The following code is based on Legacy Content Provider
  //***************************************************************

  private long addLegacyContact(ContactData ce, ContactDatabase db) {

    // Stays -1 until the People insert returns a URI.
    long contactId = -1;
    // One try block covers every step after the insert, so a failure there leaves a partly filled
    // contact and still returns its id.
    try {
      Logger.log("AddContact1");

      ContentValues values = new ContentValues();
      // fullName goes into the People name column; a null name is left out.
      if (ce.fullName != null)
        values.put("name", ce.fullName);

      // Notes are written only when note sync is on and the note is non-null.
      if (AppUtils.isSyncContactNote(db))
        if (ce.note != null)
          values.put("notes", ce.note);

      Logger.log("AddContact Insert");

      Uri uri = context.getContentResolver().insert(
          LegacyContactsUris.PEOPLE_URI, values);

      // A null URI means the provider refused the insert, so nothing else is written.
      if (uri == null)
        return -1;

      contactId = ContentUris.parseId(uri);
      Logger.log("AddContact rawContactId:" + contactId);

      // The photo is written only when hasPicture is exactly "True".
      if (!AppUtils.isNullOrEmpty(ce.hasPicture))
        if (ce.hasPicture.compareTo("True") == 0)
          updateLegacyPhoto(contactId, ce);

      // Adds the person to group 1; a failure here is ignored so the remaining fields are still
      // written.
      try {

        values.clear();
        values.put(
            "person",
            contactId);
        values.put(
            "group_id",
            1);

        context.getContentResolver().insert(
            LegacyContactsUris.GROUP_MEMBERSHIP_URI, values);
      } catch (Exception e) {

      }

      // phone types: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax
      if (ce.homePhone != null) {
        // Legacy phones are written whenever the field is non-null, unlike the raw path's
        // isEmptyValue test; the type codes match the comment above.
        values.clear();

        values.put("person",
            contactId);

        values.put("type",
            1);

        values.put("number",
            ce.homePhone);

        context.getContentResolver().insert(
            LegacyContactsUris.PHONES_URI, values);
      }

      if (ce.workPhone != null) {
        values.clear();

        values.put("person",
            contactId);

        values.put("type",
            3);

        values.put("number",
            ce.workPhone);

        context.getContentResolver().insert(
            LegacyContactsUris.PHONES_URI, values);
      }

      if (ce.mobilePhone != null) {
        values.clear();

        values.put("person",
            contactId);

        values.put("type",
            2);

        values.put("number",
            ce.mobilePhone);

        context.getContentResolver().insert(
            LegacyContactsUris.PHONES_URI, values);

      }

      if (ce.workFax != null) {
        values.clear();

        values.put("person",
            contactId);

        values.put("type",
            4);

        values.put("number",
            ce.workFax);

        context.getContentResolver().insert(
            LegacyContactsUris.PHONES_URI, values);

      }

      if (ce.homeFax != null) {
        values.clear();

        values.put("person",
            contactId);

        values.put("type",
            5);

        values.put("number",
            ce.homeFax);

        context.getContentResolver().insert(
            LegacyContactsUris.PHONES_URI, values);

      }

      // Add Email (kind 1)

      if (ce.email1Address != null) {
        // ContactMethods rows: kind 1 is email with type 1 for the first address and type 2 for
        // the second.
        values.clear();

        values.put(
            "person",
            contactId);

        values.put(
            "kind",
            1);

        values.put(
            "type",
            1);

        values.put(
            "data",
            ce.email1Address);

        context.getContentResolver().insert(
            LegacyContactsUris.CONTACT_METHODS_URI, values);
      }

      if (ce.email2Address != null) {
        values.clear();

        values.put(
            "person",
            contactId);

        values.put(
            "kind",
            1);

        values.put(
            "type",
            2);

        values.put(
            "data",
            ce.email2Address);

        context.getContentResolver().insert(
            LegacyContactsUris.CONTACT_METHODS_URI, values);
      }

      // Add Address(Contact Methods, kind 2)

      if (ce.homeAddress != null) {
        // Kind 2 rows hold the whole postal address as one string in data, type 1 home and type 2
        // work.
        values.clear();

        values.put(
            "person",
            contactId);

        values.put(
            "kind",
            2);

        values.put(
            "type",
            1);

        values.put(
            "data",
            ce.homeAddress);

        context.getContentResolver().insert(
            LegacyContactsUris.CONTACT_METHODS_URI, values);

      }

      if (ce.workAddress != null) {
        values.clear();

        values.put(
            "person",
            contactId);

        values.put(
            "kind",
            2);

        values.put(
            "type",
            2);

        values.put(
            "data",
            ce.workAddress);

        context.getContentResolver().insert(
            LegacyContactsUris.CONTACT_METHODS_URI, values);

      }

      // Add Company

      if ((ce.company != null) || (ce.jobTitle != null)) {
        // A single organization row of type 1 holds company and title; a null value is left out.
        values.clear();

        values.put(
            "person",
            contactId);

        if (ce.company != null)
          values.put(
              "company",
              ce.company);

        if (ce.jobTitle != null)
          values.put(
              "title",
              ce.jobTitle);

        values.put(
            "type",
            1);

        context.getContentResolver().insert(
            LegacyContactsUris.ORGANIZATIONS_URI, values);
      }

    } catch (Exception e) {

      Logger.log("AddContact1 Error:" + e.getMessage());

    }

    return contactId;

  }

  /**
   * Loads a People row and its phones, photo, contact methods and type-1 organization into
   * contact. Returns true once all reads finish, false if anything outside the photo step throws.
   */
  private boolean loadLegacyContact(long contactId, ContactData contact) {

    try {
      // Cleared first, so a failed load leaves contact partly filled with the fields read so far.
      contact.clear();
      contact.apiLevel = 1;

      // The legacy provider has one id per contact, so contactId and rawContactId are both the
      // People id.
      contact.contactId = contactId;
      contact.rawContactId = contactId;

      Uri uri = Uri.withAppendedPath(LegacyContactsUris.PEOPLE_URI,
          Long.toString(contactId));
      Cursor cursor = context.getContentResolver().query(uri, null,
          null, null, null);

      if (cursor != null) {
        // If no People row exists the cursor is empty, the reads below throw, and the method
        // returns false.
        cursor.moveToFirst();

        contact.fullName = cursor
            .getString(cursor
                .getColumnIndexOrThrow("name"));

        contact.note = cursor
            .getString(cursor
                .getColumnIndexOrThrow("notes"));

        cursor.close();

      }

      // Get phones

      Cursor phoneCursor = context.getContentResolver().query(
          LegacyContactsUris.PHONES_URI, null,
          "person" + "=" + contactId,
          null,
          null);

      if (phoneCursor != null) {

        phoneCursor.moveToFirst();
        while (!phoneCursor.isAfterLast()) {
          // Same phone type codes as addLegacyContact; other types are ignored and the last row of
          // a type wins.
          switch (phoneCursor
              .getInt(phoneCursor
                  .getColumnIndexOrThrow("type"))) {
            case 1: // home
              contact.homePhone = phoneCursor
                  .getString(phoneCursor
                      .getColumnIndexOrThrow("number"));

              break;
            case 2: // mobile
              contact.mobilePhone = phoneCursor
                  .getString(phoneCursor
                      .getColumnIndexOrThrow("number"));

              break;
            case 3: // work
              contact.workPhone = phoneCursor
                  .getString(phoneCursor
                      .getColumnIndexOrThrow("number"));

              break;
            case 4: // work fax
              contact.workFax = phoneCursor
                  .getString(phoneCursor
                      .getColumnIndexOrThrow("number"));

              break;
            case 5: // home fax
              contact.homeFax = phoneCursor
                  .getString(phoneCursor
                      .getColumnIndexOrThrow("number"));

              break;

          }
          phoneCursor.moveToNext();
        }
        phoneCursor.close();

      }

      // Get Photo
      Cursor photoCursor = context.getContentResolver().query(LegacyContactsUris.PHOTOS_URI, null, "person" + "=" + contactId, null, null);

      if (photoCursor != null) {
        // A missing photo row or null blob throws here and is ignored, leaving picture unset.
        try {
          photoCursor.moveToFirst();
          contact.picture = photoCursor.getBlob(photoCursor.getColumnIndexOrThrow("data"));
          // hasPicture becomes "True" only for a non-empty blob.
          if (contact.picture.length > 0)
            contact.hasPicture = "True";
        } catch (Exception e) {

        }
        photoCursor.close();

      }

      // get contact.methods (kind 1 email, kind 2 postal; type 1 home, type 2 work)

      Cursor methodCursor = context.getContentResolver().query(
          LegacyContactsUris.CONTACT_METHODS_URI,
          null,
          "person" + "="
              + contactId, null, null);

      if (methodCursor != null) {
        methodCursor.moveToFirst();
        while (!methodCursor.isAfterLast()) {
          // Kind 1 fills the two email fields by type 1 or 2, kind 2 fills the home or work
          // address; other kinds and types are ignored.
          if (methodCursor
              .getInt(methodCursor
                  .getColumnIndexOrThrow("kind")) == 1) {
            if (methodCursor
                .getInt(methodCursor
                    .getColumnIndexOrThrow("type")) == 1) {
              contact.email1Address = methodCursor
                  .getString(methodCursor
                      .getColumnIndexOrThrow("data"));

            }
            if (methodCursor
                .getInt(methodCursor
                    .getColumnIndexOrThrow("type")) == 2) {
              contact.email2Address = methodCursor
                  .getString(methodCursor
                      .getColumnIndexOrThrow("data"));
            }
          }

          if (methodCursor
              .getInt(methodCursor
                  .getColumnIndexOrThrow("kind")) == 2) {
            if (methodCursor
                .getInt(methodCursor
                    .getColumnIndexOrThrow("type")) == 1) {
              contact.homeAddress = methodCursor
                  .getString(methodCursor
                      .getColumnIndexOrThrow("data"));
            }
            if (methodCursor
                .getInt(methodCursor
                    .getColumnIndexOrThrow("type")) == 2) {
              contact.workAddress = methodCursor
                  .getString(methodCursor
                      .getColumnIndexOrThrow("data"));
            }
          }
          methodCursor.moveToNext();
        }
        methodCursor.close();
      }

      // Get company(Organization)

      Cursor companyCursor = context.getContentResolver().query(
          LegacyContactsUris.ORGANIZATIONS_URI,
          null,
          "person" + "="
              + contactId
              + " and "
              + "type"
              + "="
              + 1,
          null, null);

      if (companyCursor != null) {
        companyCursor.moveToFirst();

        // Only the first type-1 organization row is used.
        if (!companyCursor.isAfterLast()) {
          String companyValue = companyCursor
              .getString(companyCursor
                  .getColumnIndexOrThrow("company"));

          String jobTitleValue = companyCursor
              .getString(companyCursor
                  .getColumnIndexOrThrow("title"));
          contact.company = companyValue;
          contact.jobTitle = jobTitleValue;

        }
        companyCursor.close();
      }

      return true;

    } catch (Exception e) {

      Logger.log("GetContact1 Item Error:" + e.getMessage());

    }
    return false;
  }

  /**
   * Writes the name and, with note sync on, the notes to the People row, then reconciles each
   * phone, contact method, the organization and the photo through the helpers below. Always
   * returns true.
   */
  private boolean updateLegacyContact(long contactId, ContactData dstContact,
                                      ContactDatabase db) {

    ContentValues values = new ContentValues();

    try {

      // Update Basic Contact info(Name)

      values.put("name", dstContact.fullName);

      // Name is always written, even when null; notes are written only with note sync on, so
      // otherwise the phone's note is kept.
      if (AppUtils.isSyncContactNote(db))
        values.put("notes", dstContact.note);

      Uri uri = Uri.withAppendedPath(
          LegacyContactsUris.PEOPLE_URI, Long.toString(contactId));

      // A failure on the People row is logged and the remaining fields are still reconciled.
      context.getContentResolver().update(uri, values, null, null);
    } catch (Exception e) {

      Logger.log("UpdateContact1 Update Name Error:" + e.getMessage());

    }
    // Update Phone

    updateTypedField(LegacyContactsUris.PHONES_URI, contactId,
        "number", dstContact.homePhone,
        1);

    // Each call inserts, updates or deletes the phone row of one type; a null value removes that
    // type.
    updateTypedField(LegacyContactsUris.PHONES_URI, contactId,
        "number", dstContact.workPhone,
        3);

    updateTypedField(LegacyContactsUris.PHONES_URI, contactId,
        "number", dstContact.mobilePhone,
        2);

    updateTypedField(LegacyContactsUris.PHONES_URI, contactId,
        "number", dstContact.workFax,
        4);

    updateTypedField(LegacyContactsUris.PHONES_URI, contactId,
        "number", dstContact.homeFax,
        5);

    // Update Email

    updateKindedField(LegacyContactsUris.CONTACT_METHODS_URI, contactId,
        "data", dstContact.email1Address,
        1,
        1);

    // Contact methods are matched by kind and type: kind 1 email, kind 2 address, type 1
    // home/first and type 2 work/second.
    updateKindedField(LegacyContactsUris.CONTACT_METHODS_URI, contactId,
        "data", dstContact.email2Address,
        1,
        2);

    // Update Address(Contact Methods)

    updateKindedField(LegacyContactsUris.CONTACT_METHODS_URI, contactId,
        "data", dstContact.homeAddress,
        2,
        1);

    updateKindedField(LegacyContactsUris.CONTACT_METHODS_URI, contactId,
        "data", dstContact.workAddress,
        2,
        2);

    // Update Company

    updateCompanyTitle(contactId, dstContact.company,
        dstContact.jobTitle);

    // Uses the legacy photo rule, which never deletes a photo already on the phone.
    updateLegacyPhoto(contactId, dstContact);

    return true;

  }

  /**
   * Keeps one type-1 organization row per person in step with the given company and title: update
   * when either is non-null and a row exists, insert when none exists, delete when both are null.
   */
  private void updateCompanyTitle(long personId, String dataCompany,
                                  String dataTitle) {
    try {
      ContentValues v = new ContentValues();
      String where = "person=" + personId + " and "
          + "type" + "=1";
      long comid = -1;

      Uri comUri = LegacyContactsUris.ORGANIZATIONS_URI;

      Cursor comCursor = context
          .getContentResolver().query(comUri,
              new String[]{"_id"},
              where, null, null);
      // Only the first type-1 row is reconciled.
      if ((comCursor != null) && (comCursor.getCount() > 0)) {
        comCursor.moveToFirst();
        comid = comCursor.getLong(0);
      }
      if (comCursor != null)
        comCursor.close();

      if (dataCompany != null || dataTitle != null) {

        // An update writes both columns, so a null company or title clears that column on the
        // existing row.
        if (comid > 0) {

          Uri rawContactUri = Uri.withAppendedPath(comUri,
              Long.toString(comid));

          v.put("company",
              dataCompany);
          v.put("title", dataTitle);

          context.getContentResolver().update(rawContactUri, v,
              "type" + "=1",
              null);
        } else {
          // An insert sets only the non-null values, as addLegacyContact does.
          v.clear();
          v.put("person", personId);

          if (dataCompany != null)
            v.put("company",
                dataCompany);
          if (dataTitle != null)
            v.put("title", dataTitle);
          v.put("type", 1);
          context.getContentResolver().insert(comUri, v);
        }

      } else if (comid > 0) {

        Logger.log("Deleting :" + personId);
        Uri rawContactUri = Uri.withAppendedPath(comUri,
            Long.toString(comid));

        // Both values null and a row present: the row is removed.
        context.getContentResolver().delete(rawContactUri,
            "type" + "=1",
            null);
      }
    } catch (Exception e) {
      Logger.log("UpdateFiledOrg1 Error:" + e.getMessage());

    }
  }

  /**
   * Reconciles the first ContactMethods row matching person, kind and type: a non-null value
   * updates or inserts it, a null value deletes an existing row; errors are logged and swallowed.
   */
  private void updateKindedField(Uri strUri, long contactId,
                                 String dataCol, String dataValue, int mDataKind, int mDataType) {
    try {

      ContentValues v = new ContentValues();
      String where = "person=" + contactId + " and "
          + "type" + "="
          + mDataType + " and "
          + "kind" + "="
          + mDataKind;
      long id = -1;

      Cursor cursor = context.getContentResolver().query(strUri,
          new String[]{"_id"},
          where, null, null);
      if ((cursor != null) && (cursor.getCount() > 0)) {
        cursor.moveToFirst();
        id = cursor.getLong(0);
      }
      if (cursor != null)
        cursor.close();

      // Only null counts as absent here, so an empty string is still written.
      if (dataValue != null) {

        if (id > 0) {

          Uri rawContactUri = Uri.withAppendedPath(strUri,
              Long.toString(id));

          v.put(dataCol, dataValue);

          // The row URI already names the row; the where clause adds the same type and kind match.
          context.getContentResolver().update(rawContactUri, v,

              "type" + "="
                  + mDataType + " and "
                  + "kind" + "="
                  + mDataKind,
              null);
        } else {
          // A new row gets person, kind and type so later lookups can find it with the same where
          // clause.
          v.clear();
          v.put("person",
              contactId);

          v.put("kind", mDataKind);

          v.put("type", mDataType);

          v.put(dataCol, dataValue);
          context.getContentResolver().insert(strUri, v);
        }

      } else if (id > 0) {

        Logger.log("Deleting :" + contactId);
        Uri rawContactUri = Uri.withAppendedPath(strUri,
            Long.toString(id));

        context.getContentResolver().delete(rawContactUri,
            "type" + "="
                + mDataType + " and "
                + "kind" + "="
                + mDataKind,
            null);
      }
    } catch (Exception e) {

      Logger.log("UpdateFiled1 Error:" + dataCol + ":" + e.getMessage());

    }

  }

  /**
   * Same reconcile rule as updateKindedField, matching person and type only, as phone rows have no
   * kind.
   */
  private void updateTypedField(Uri strUri, long contactId,
                                String dataCol, String dataValue, int mDataType) {
    try {
      ContentValues v = new ContentValues();
      String where = "person=" + contactId + " and "
          + "type" + "=" + mDataType;
      long id = -1;

      Cursor cursor = context
          .getContentResolver().query(strUri,
              new String[]{"_id"},
              where, null, null);
      if ((cursor != null) && (cursor.getCount() > 0)) {
        cursor.moveToFirst();
        id = cursor.getLong(0);
      }
      if (cursor != null)
        cursor.close();

      // A null value deletes an existing row of this type; any non-null value, even "", is stored.
      if (dataValue != null) {

        if (id > 0) {

          Uri rawContactUri = Uri.withAppendedPath(strUri,
              Long.toString(id));

          v.put(dataCol, dataValue);

          context.getContentResolver().update(rawContactUri, v,
              "type" + "=" + mDataType,
              null);
        } else {
          // A new row is tied to the person with the given type, as addLegacyContact does.
          v.clear();
          v.put("person", contactId);
          v.put("type", mDataType);
          v.put(dataCol, dataValue);
          context.getContentResolver().insert(strUri, v);
        }

      } else if (id > 0) {

        Logger.log("Deleting :" + contactId);
        Uri rawContactUri = Uri.withAppendedPath(strUri,
            Long.toString(id));

        context.getContentResolver().delete(rawContactUri,
            "type" + "=" + mDataType,
            null);
      }
    } catch (Exception e) {
      Logger.log("UpdateFiled1 Error:" + dataCol + ":" + e.getMessage());
    }
  }

  /**
   * Applies the photo to the legacy Photos row: with hasPicture "True" the first row's blob is
   * updated or a new row inserted; any other hasPicture value, empty included, leaves an existing
   * photo untouched. Photos are never deleted here.
   */
  private void updateLegacyPhoto(long contactId, ContactData dstContact) {

    try {
      Logger.log("UpdateField1Photos:" + contactId);

      ContentValues v = new ContentValues();

      String where = "person=" + contactId;
      long picid = -1;

      Uri photoUri = LegacyContactsUris.PHOTOS_URI;

      // Only the first photo row for the person is considered.
      Cursor picCursor = context.getContentResolver().query(photoUri, new String[]{"_id"}, where, null, null);
      if ((picCursor != null) && (picCursor.getCount() > 0)) {
        picCursor.moveToFirst();
        picid = picCursor.getLong(0);
      }
      if (picCursor != null)
        picCursor.close();

      // Empty hasPicture: an existing photo is kept and logged, and without one the method returns
      // with nothing to do.
      if (AppUtils.isNullOrEmpty(dstContact.hasPicture))
        if (picid > 0)
          Logger.log("Contact doesn't have picture in Outlook, keep contact photo on Mobile: "
              + contactId);
        else
          return;
      else if (dstContact.hasPicture.compareTo("True") == 0) {
        // The existing row's blob is replaced without comparing it to the new one.
        if (picid > 0) {
          Logger.log("Updating Phtoto:" + contactId);
          Uri rawContactUri = Uri.withAppendedPath(photoUri,
              Long.toString(picid));
          v.put("data", dstContact.picture);
          context.getContentResolver().update(rawContactUri, v, null, null);

        } else {
          Logger.log("Inserting Phtoto:" + contactId);
          // Add Photo
          v.clear();
          v.put("person", contactId);
          v.put("data", dstContact.picture);
          context.getContentResolver().insert(photoUri, v);
        }

      } else if (picid > 0) {// keep the photo already on the phone
        // A hasPicture value other than "True" keeps the phone's photo, as the empty case does.
        Logger.log("Contact doesn't have picture in Outlook, keep contact photo on Mobile: "
            + contactId);

      }

    } catch (Exception e) {

      Logger.log("UpdateField1Photos Error:" + e.getMessage());

    }
  }

  /**
   * Deletes a People row by id; negative ids are ignored and errors are logged, never thrown.
   */
  private void deleteLegacyContact(long contactID) {

    if (contactID < 0)
      return;

    try {
      Logger.log("DeleteContact1 Deleteing " + contactID);

      int rowDeleted = context.getContentResolver().delete(LegacyContactsUris.PEOPLE_URI, "_id" + "=" + contactID, null);

      Logger.log("Rows Deleted ("
          + contactID + "):" + rowDeleted);
    } catch (Exception e) {
      Logger.log("DeleteContact1 Error:" + e.getMessage());
    }
  }

}
