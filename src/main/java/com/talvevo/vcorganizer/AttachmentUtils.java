/*
 * Manages attachment files for database items. It finds and creates their folders in an app vault
 * on external storage. It writes and reads the XML sidecar (.vc_info) that records each file's
 * size, chunk count, modification time and MD5. It also moves files between plain, encrypted
 * (.vc_enc) and decrypted checkout forms. Files arrive from picker or camera intents, launched by
 * executeAction and resolved by getReturnFile with the same request codes, or as base64 chunks
 * that saveChunkFile stores and convertChunksToFile assembles. Incoming lists are reconciled by
 * syncFilesFromOutlook and v2vLoadToBuffer, and backupRestoreVault copies every item's files to or
 * from a backup vault; the static captureFilePath links the camera launch to its later result.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;

import com.talvevo.vcorganizer.messaging.AesCrypto;
import com.talvevo.vcorganizer.messaging.MediaUtils;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.io.FileUtils;

/**
 * Every member is static, and captureFilePath is the only state kept between calls.
 */
public class AttachmentUtils
{
    /**
     * Absolute path of the temp JPEG handed to the camera in executeAction(506). getReturnFile and
     * refreshCapturedImage read it later, so they work only after that call in the same process,
     * and each new capture overwrites it.
     */
    private static String captureFilePath;

    /**
     * Decodes an image downsampled to about half the requested width and applies the EXIF
     * orientation. It squares the result at width/2 pixels and crops a centred strip keeping the
     * width:height ratio. Example: width 300 and height 200 give radius 150, a 150-pixel square
     * and a strip 100*150/150 = 100 high, starting (150-100)/2 = 25 from the top. Returns null for
     * media files or on any failure.
     */
    public static Bitmap loadSquareThumbnail( String strFile, float width, float height)
    {
        // The radius is half the width and is used both as the decode target and as the square's
        // side.
        float radius = width / 2;
        float height2 = height/2;

        try
        {
            // Media files are turned away before any decoding, because only still images are
            // handled here.
            if(MessageHelper.isMediaFile(strFile))
                return null;

            ExifInterface ei = new ExifInterface(strFile);
            int imageMode = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            boolean needManipulate = false;
            Matrix rotationMatrix = new Matrix();

            // Maps each EXIF orientation to a matrix; 270 is written as -90. The flipped variants
            // combine a rotation with a horizontal mirror through postScale(-1,1). NORMAL and
            // unknown values leave needManipulate false, so the decoded bitmap is used as is.
            switch (imageMode)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationMatrix.setRotate(90);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationMatrix.setRotate(180);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationMatrix.setRotate(-90);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotationMatrix.setScale(-1,1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotationMatrix.setRotate(180);
                    rotationMatrix.postScale(-1,1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotationMatrix.setRotate(90);
                    rotationMatrix.postScale(-1,1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotationMatrix.setRotate(-90);
                    rotationMatrix.postScale(-1,1);
                    needManipulate = true;
                    break;
            }

            // The first pass reads only the dimensions, so no pixels are allocated, and the bitmap
            // it returns is null.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap voBmp = BitmapFactory.decodeFile(strFile, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // The sample size is the original width over the target radius, rounded up. Example: a
            // 4000-pixel image with radius 150 gives ceil(26.67) = 27, so the full-size image is
            // never held in memory.
            int scale = (int) Math.ceil(options.outWidth / radius);

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            voBmp = BitmapFactory.decodeFile(strFile, options);

            // Rotation runs after downsampling, so the matrix works on the small bitmap; the
            // filter flag smooths the transformed pixels.
            if(needManipulate)
                voBmp = Bitmap.createBitmap(voBmp, 0, 0, voBmp.getWidth(), voBmp.getHeight(), rotationMatrix, true);

            Bitmap bmp = MessageHelper.squareImage(voBmp, (int) radius);

            // The crop keeps the square's full width (ch) and a height (cw) scaled by
            // height/width, centred vertically. The x offset is always 0 because ch equals the
            // width.
            int ch = bmp.getWidth();
            int cw = (int) (height2 * bmp.getWidth() / radius);
            bmp = Bitmap.createBitmap(bmp,(bmp.getWidth()-ch)/2, (bmp.getHeight()-cw)/2, ch, cw);

            return bmp;
        }
        catch (Exception exp)
        {
            Logger.log("getSquareImage Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Uses the same orientation and downsampling steps as loadSquareThumbnail, but the sample size
     * targets the full width. The result is the square from MessageHelper.squareImage with no
     * further crop. Example: a 1200-pixel-wide image and width 200 give scale 6. Returns null for
     * media files or on any failure.
     */
    public static Bitmap loadThumbnail( String strFile, int width)
    {
        try
        {
            // Return null for media files
            if(MessageHelper.isMediaFile(strFile))
                return null;

            ExifInterface ei = new ExifInterface(strFile);
            int imageMode = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            boolean needManipulate = false;
            Matrix rotationMatrix = new Matrix();

            switch (imageMode)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationMatrix.setRotate(90);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationMatrix.setRotate(180);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationMatrix.setRotate(-90);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:

                    rotationMatrix.setScale(-1, 1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:

                    rotationMatrix.setRotate(180);
                    rotationMatrix.postScale(-1, 1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_TRANSPOSE:

                    rotationMatrix.setRotate(90);
                    rotationMatrix.postScale(-1, 1);
                    needManipulate = true;
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:

                    rotationMatrix.setRotate(-90);
                    rotationMatrix.postScale(-1, 1);
                    needManipulate = true;
                    break;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap voBmp = BitmapFactory.decodeFile(strFile, options);
            // The float cast keeps the division fractional so ceil can round up. Example:
            // 1250/200.0 gives 7, where integer division would give 6.
            int scale = (int) Math.ceil(options.outWidth / (float) width);

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            voBmp = BitmapFactory.decodeFile(strFile, options);

            if (needManipulate)
                voBmp = Bitmap.createBitmap(voBmp, 0, 0, voBmp.getWidth(), voBmp.getHeight(), rotationMatrix, true);

            Bitmap bmp = MessageHelper.squareImage(voBmp, width);

            return bmp;
        }
        catch (Exception exp)
        {
            Logger.log("getSquareImage Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Builds the x_afinfo XML block from the MD5, modification time and optional checksum the
     * caller passes in. Only size and step count are measured from the file itself;
     * buildFileMetaInfo is the variant that reads MD5 and time from the file. In copyFileToBackup
     * the MD5 passed is the vault's recorded one, while the file measured is the backup copy.
     * Returns an empty string on failure.
     */
    public static String getFileMetaInfo( int nItemType, long nItemRowID, String strMD5, String strLMT, String strChecksum, File orgFile )
    {
        try
        {
            Logger.log("GetFileMetaInfo file:"+orgFile.getAbsolutePath());

            long fileSize = orgFile.length();
            int steps = getFileStepCount(orgFile);

            Logger.log("WriteFileMetaData:" + orgFile.getAbsolutePath());
            Logger.log("fileSize:" + fileSize);
            Logger.log("steps:" + steps);

            String strInfo =AppUtils.wrapXMLField("x_afItemType", Integer.toString(nItemType));
            strInfo +=AppUtils.wrapXMLField("x_afItemRowid", Long.toString(nItemRowID));
            strInfo +=AppUtils.wrapXMLField("x_afsteps", Integer.toString(steps) );
            strInfo +=AppUtils.wrapXMLField("x_cfsize", Long.toString(fileSize) );
            // check_sum is written only when supplied. copyFileToBackup passes the backup password
            // checksum here and compares it on the next backup run.
            if(strChecksum!=null)
                strInfo +=AppUtils.wrapXMLField("check_sum", strChecksum );
            strInfo +=AppUtils.wrapXMLField("x_aflmt", strLMT );
            strInfo +=AppUtils.wrapXMLField("x_cfmd5", strMD5 );
            // The fields are wrapped last into one x_afinfo element; convertChunksToFile extracts
            // this element first before reading steps and size.
            strInfo =AppUtils.wrapXMLField("x_afinfo", strInfo);

            return strInfo;
        }
        catch (Exception exp)
        {
            Logger.log("GetFileMetaInfo Error:" + exp.getMessage());
        }

        return "";
    }

    /**
     * Returns <app base>/temp and creates it with a .nomedia marker so media scanners skip its
     * contents. On any exception it falls back to the root of external storage, so callers always
     * get a path.
     */
    public static String getTempFolder(Context ctx)
    {
        try
        {
            String strTemp=getAppBasePath(ctx) + "/temp";
            File dir = new File(strTemp);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }

            return strTemp;
        }
        catch (Exception exp)
        {
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The key joins the upper-cased ANDROID_ID, a timestamp code from AppUtils and the file size.
     * Example: a 5120-byte file gives ID + timestamp + "5120", so two calls for the same size
     * differ only through the timestamp code.
     */
    public static String getNewFileKey(Context ctx, int nFileSize)
    {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String strFileKey = androidId.toUpperCase()+ AppUtils.buildTimestampCodeLong() + nFileSize;

        Logger.log("getNewFileKey:"+strFileKey );

        return strFileKey;
    }

    /**
     * Turns an activity result for a request code set by executeAction into a local file path, or
     * null. 506 returns captureFilePath if that file exists, 502 copies the picked document into
     * the cache dir, and 503-505 return the MediaStore DATA path only when it names an existing
     * file. Each branch catches its own errors, so a failed branch falls through to the final
     * null.
     */
    public static String getReturnFile( Context ctx, int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Only RESULT_OK counts for the camera; the result Intent is not read, because the
            // photo was written to captureFilePath.
            if (requestCode == 506 && resultCode == Activity.RESULT_OK)
            {
                Logger.log("GetReturnFile:" + captureFilePath);
                File newFile = new File(captureFilePath);

                // Handle Camera attachment
                Logger.log("captureFile.exists():" + newFile.exists());
                Logger.log("captureFile.isFile():" + newFile.isFile());

                if (newFile.exists() && newFile.isFile())
                    return newFile.getPath();
            }

            // Handle File select
            if (requestCode == 502 && data != null)
            {
                try
                {
                    Uri uri = data.getData();
                    Logger.log("uri.getPath():" + uri.getPath());

                    // The last URI segment serves as the name when the provider returns no row.
                    String displayName=uri.getLastPathSegment();
                    Cursor returnCursor=null;

                    try
                    {
                        returnCursor = ctx.getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst())
                        {
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            displayName = returnCursor.getString(nameIndex);

                            Logger.log("displayName:" + displayName);
                        }
                    }
                    finally
                    {
                        // The cursor is closed in finally, so a failed name lookup does not leave
                        // it open.
                        if (returnCursor != null) returnCursor.close();
                    }

                    InputStream ins = ctx.getContentResolver().openInputStream(uri);
                    // Wrapping the name as "/"+name and taking getName keeps only the last path
                    // component. Example: a display name "a/b.pdf" becomes b.pdf directly under
                    // the cache dir, and picks with the same name overwrite each other.
                    File targetFile = new File(ctx.getCacheDir() + "/" + new File("/" + displayName).getName());
                    // deleteOnExit only marks the copy for removal when the VM exits; until then
                    // it stays in the cache dir.
                    targetFile.deleteOnExit();
                    Logger.log("targetFile:" + targetFile.getPath());
                    FileUtils.copyInputStreamToFile(ins, targetFile);
                    return targetFile.getPath();
                }
                catch (Exception exp)
                {
                    Logger.log("File select error: " + exp.getMessage());
                }
            }

            //Handle media selection, image/video/audio
            if ((requestCode == 503 || requestCode == 504 || requestCode == 505) )
            {
                try
                {
                    // Only the DATA column is queried. When the provider has no file path, the
                    // empty string fails the exists check below and the method returns null.
                    Uri uri = data.getData();
                    String[] filePathColumn = new String[1];
                    filePathColumn[0] = MediaStore.MediaColumns.DATA;
                    Cursor cursor = ctx.getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    String filePath = "";
                    // isAfterLast right after moveToFirst means the query returned no rows, which
                    // leaves filePath empty.
                    if(cursor.isAfterLast() == false) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                    File mediaFile = new File(filePath);
                    Logger.log("mediaFile.getAbsolutePath():" + mediaFile.getAbsolutePath());

                    if (mediaFile.exists() && mediaFile.isFile())
                        return filePath;
                }
                catch (Exception exp)
                {
                    Logger.log("Media select error: " + exp.getMessage());
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("GetReturnFile Error:" + exp.getMessage());
        }

        Logger.log("File Not Found");

        return null;
    }

    /**
     * Non-temp form of getItemFolderOrTemp, resolving to <item base>/<android key>.
     */
    public static String getItemFolder(Context ctx, int nParentType, long lParentRowID, String strAndroidKey, boolean bForceDownload)
    {
        return AttachmentUtils.getItemFolderOrTemp(ctx, nParentType, lParentRowID, strAndroidKey, bForceDownload, false);
    }

    /**
     * Builds <vault>/<table>/<last 3 digits>/<row id>/<android key>, adding "/temp" when bTemp.
     * Chunks are staged in the temp form and moved to the plain form by convertChunksToFile.
     * Folders and a .nomedia marker are created only when bForceDownload is set; otherwise only
     * the path string is built. Returns null if creation throws.
     */
    public static String getItemFolderOrTemp(Context ctx, int nParentType, long lParentRowID, String strAndroidKey, boolean bForceDownload, boolean bTemp)
    {
        try
        {
            String strItemLocation="";
            if(bTemp)
                strItemLocation = getItemBaseFolder(ctx, nParentType, lParentRowID, false, bForceDownload)+"/"+strAndroidKey+"/temp";
            else
                strItemLocation = getItemBaseFolder(ctx, nParentType, lParentRowID, false, bForceDownload)+"/"+strAndroidKey;

            if(bForceDownload)
            {
                File itemFolder = new File(strItemLocation);
                if (!itemFolder.exists()) {
                    itemFolder.mkdirs();
                }

                File nomedia = new File(itemFolder, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }

            return strItemLocation;
        }
        catch (Exception exp)
        {
            Logger.log("getItemFolder Error:" + exp.getMessage());
        }

        return null;
    }


    /**
     * Spreads items over subfolders by the last three digits of the zero-padded row id. Example:
     * row 7 gives "00007", then "007", so the path is <root>/007/7; row 12345 gives "000012345",
     * then "345", so <root>/345/12345. The root honours bCheckout but is fetched with force false,
     * and mkdirs on the leaf creates any missing parents.
     */
    public static String getItemBaseFolder(Context ctx, int nParentType, long lParentRowID, boolean bCheckout, boolean bForceDownload)
    {
        String strRowId = "0000" + lParentRowID;
        strRowId = strRowId.substring(strRowId.length() - 3);

        String strItemLocation = getItemRootFolder(ctx, nParentType, bCheckout, false) + "/" + strRowId + "/" + lParentRowID;
        if(bForceDownload)
        {
            File itemFolder = new File(strItemLocation);
            if (!itemFolder.exists()) {
                itemFolder.mkdirs();
            }
        }

        return strItemLocation;
    }


    /**
     * Returns <vault>/<table name>, or <vault>/checkout/<table name> with bCheckout, taking the
     * name from AppUtils.getTableName for the item type. With bForceDownload, the vault with its
     * .nomedia and this folder are created.
     */
    public static String getItemRootFolder(Context ctx, int nParentType, boolean bCheckout, boolean bForceDownload)
    {
        String strItemLocation;
        if(bCheckout)
            strItemLocation = getVaultPath(ctx, bForceDownload) + "/checkout/" + AppUtils.getTableName(nParentType);
        else
            strItemLocation = getVaultPath(ctx,  bForceDownload) + "/" + AppUtils.getTableName(nParentType);

        if(bForceDownload)
        {
            File itemTypeDir = new File(strItemLocation);
            if (!itemTypeDir.exists()) {
                itemTypeDir.mkdirs();
            }
        }

        return strItemLocation;
    }


    /**
     * Looks only at the first entry of the x_afiles list and returns its absolute path when it is
     * an image that exists on disk; otherwise null. The list is split on the closing element tag,
     * and that tag is appended back before the fields are extracted.
     */
    public static String getItemDefaultPicture(Context ctx, long item_rowid, int item_type, String attached_files)
    {
        try
        {
            Logger.log("getItemDefaultPicture strOrgXML:" + attached_files);

            if (AppUtils.isNullOrEmpty(attached_files))
                return null;

            String str = AppUtils.extractVcTagValue(attached_files,"x_afiles");
            if (AppUtils.isNullOrEmpty(str))
                return null;

            String[] strAttach = str.split("</vc_x_afile>");

            if (!AppUtils.isNullOrEmpty(strAttach[0])) {
                String strOrg = strAttach[0] + "</vc_x_afile>";
                Logger.log("getItemDefaultPicture strOrg:" + strOrg);

                String x_afname = AppUtils.extractVcTagValue(strOrg, "x_afname");
                String x_afankey = AppUtils.extractVcTagValue(strOrg, "x_afankey");

                // getItemFolder with force false only builds the path, so looking for a picture
                // never creates folders.
                File orgFile = new File(getItemFolder(ctx, item_type, item_rowid, x_afankey, false) + "/" + x_afname);
                if (isPlayableMedia(x_afname) && orgFile.exists()) {
                    Logger.log("getItemDefaultPicture file:"+orgFile.getAbsolutePath());
                    return orgFile.getAbsolutePath();
                }
            }
        }
        catch (Exception exp) {
            Logger.log("getItemDefaultPicture Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Scans at most the first two attachment entries. It returns the first that is a .3gp voice
     * file, or a non-image media file for which MediaUtils returns no video thumbnail. Unlike
     * getItemDefaultPicture, neither branch checks that the file exists; null is returned when
     * nothing matches or on error.
     */
    public static String getItemDefaultAudio(Context ctx, long item_rowid, int item_type, String attached_files )
    {
        try
        {
            Logger.log("getItemDefaultAudio strOrgXML:" + attached_files );

            if( AppUtils.isNullOrEmpty(attached_files))
                return null;

            String str=AppUtils.extractVcTagValue(attached_files, "x_afiles");
            if(AppUtils.isNullOrEmpty(str))
                return null;

            String[] strAttach = str.split("</vc_x_afile>");

            String x_afname="";
            String x_afankey="";
            // The i < 2 bound limits the scan to two entries. Example: a picture followed by a
            // voice note still finds the note in the second slot.
            for (int i = 0; i < strAttach.length && i < 2; i++)
            {
                if( !AppUtils.isNullOrEmpty(strAttach[i]) )
                {
                    String strOrg=strAttach[i]+"</vc_x_afile>";
                    Logger.log("getItemDefaultAudio strOrg:" + strOrg );

                    x_afname=AppUtils.extractVcTagValue(strOrg,"x_afname");
                    x_afankey=AppUtils.extractVcTagValue(strOrg,"x_afankey");

                    File orgFile=new File(getItemFolder(ctx,item_type,item_rowid, x_afankey, false)+"/"+x_afname);
                    if( isVoiceFile(x_afname) )
                    {
                        return orgFile.getAbsolutePath();
                    }
                    else if(!isPlayableMedia(x_afname) && MessageHelper.isMediaFile(x_afname)
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                            && MediaUtils.createVideoThumbnail(orgFile.getAbsolutePath()) == null)
                    {
                        return orgFile.getAbsolutePath();
                    }
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("getItemDefaultPicture Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Names the per-account sync record sync_info_<email>_<folder key>.xml in the item's base
     * folder and creates that folder. isItemSynced scans the same folder for files of this form.
     */
    public static String getItemSyncFilePath( Context ctx, long item_rowid, int item_type, String email, String folder_key )
    {
        String strItemLocation = getItemBaseFolder(ctx, item_type, item_rowid, false, true )+"/sync_info_"+email+"_"+folder_key+".xml";
        Logger.log("getItemSyncFile  itemLocation:" + strItemLocation);
        return strItemLocation;
    }

    /**
     * Does the same DATA-column lookup as getReturnFile's media branch, returning the stored path
     * or an empty string when the query has no row.
     */
    public static String getPathFromUri(Context context, Uri contentUri)
    {
        String[] filePathColumn = new String[1];
        filePathColumn[0] = MediaStore.MediaColumns.DATA;
        Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        String filePath = "";
        if(cursor.isAfterLast() == false) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();

        return filePath;
    }

    /**
     * Reads the file's .vc_info sidecar and returns a reduced x_afinfo holding the step count, the
     * size and, when present, the MD5. Item type, row id and modification time are dropped.
     * Returns an empty string if reading or extraction throws.
     */
    public static String getFileSyncInfo( Context ctx, File orgFile )
    {
        try
        {
            Logger.log("GetFileSyncInfo orgFile:" + orgFile.getAbsolutePath());

            String strInfoFile = orgFile.getAbsolutePath()+".vc_info";
            String strInfo=AppUtils.readFileText(strInfoFile);
            Logger.log("GetFileSyncInfo strInfo:" + strInfo);

            String strSyncInfo = AppUtils.wrapXMLField("x_afsteps",AppUtils.extractVcTagValue(strInfo,"x_afsteps"))+
                    AppUtils.wrapXMLField("x_cfsize",AppUtils.extractVcTagValue(strInfo,"x_cfsize"));

            if(!AppUtils.isNullOrEmpty(AppUtils.extractVcTagValue(strInfo,"x_cfmd5")))
                strSyncInfo+=AppUtils.wrapXMLField("x_cfmd5", AppUtils.extractVcTagValue(strInfo,"x_cfmd5"));

            strInfo = AppUtils.wrapXMLField("x_afinfo",strSyncInfo);

            return strInfo;
        }
        catch (Exception exp)
        {
            Logger.log("GetFileSyncInfo Error:" + exp.getMessage());
        }

        return "";
    }

    /**
     * Returns one 153600-byte chunk of the file as base64, with chunk_start as the zero-based
     * chunk index; index 2 skips 307200 bytes. When a .vc_enc copy exists, the chunk comes from
     * AesCrypto.getFileChunk on that copy with the app key. Returns an empty string on error.
     */
    public static String getFileChunk( Context ctx, File inFile,  int chunk_start )
    {
        String strOut="";
        try
        {
            Logger.log("GetFileChunk:"+inFile.getAbsolutePath());

            Logger.log("GetFileChunk chunkID:"+chunk_start);

            if( AttachmentUtils.isEncryptedFile(inFile))
            {
                String   key = AppSettings.getEncryptionKey(ctx);
                AesCrypto dec=new AesCrypto(key);
                return dec.getFileChunk( ctx, new File(inFile.getAbsoluteFile()+".vc_enc"), chunk_start);
            }
            else
            {
                Logger.log("GetFileChunk:" + inFile.getAbsolutePath());

                // This size must equal the divisor in getFileStepCount, so the step count sent in
                // metadata matches the number of chunks served.
                int nChunkSize = 1024 * 150;
                byte[] buffer = new byte[nChunkSize];

                FileInputStream fin = new FileInputStream(inFile);
                BufferedInputStream byteInput = new BufferedInputStream(fin);
                try {
                    int byteRead = 0;
                    byteInput.skip(chunk_start * nChunkSize);
                    byteRead = byteInput.read(buffer);
                    Logger.log("buffer byteRead:" + byteRead);

                    // Only byteRead bytes are encoded, so the final chunk is shorter. Example: a
                    // 400000-byte file gives a third chunk of 400000 - 307200 = 92800 bytes.
                    strOut = Base64.encodeToString(buffer, 0, byteRead, Base64.DEFAULT);
                } finally {
                    byteInput.close();
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("GetFileChunk Error:" + exp.getMessage());
        }

        return strOut;
    }

    /**
     * Maps a vault path to its checkout twin by replacing "<vault>/" with "<vault>/checkout/".
     * Example: <vault>/<table>/007/7/K/a.pdf becomes <vault>/checkout/<table>/007/7/K/a.pdf. Both
     * lookups create the vault folder, and a path outside the vault comes back unchanged.
     */
    public static String getItemCheckoutFile( Context ctx, String orgfile )
    {
        try
        {
            Logger.log("getItemCheckoutFile strFile:" + orgfile );

            String checkoutFile=orgfile.replace(getVaultPath(ctx,true)+"/", getCheckoutFolder(ctx,true)+"/");
            Logger.log("getItemCheckoutFile, checkout newFile:"+checkoutFile );

            return checkoutFile;
        }
        catch (Exception exp)
        {
            Logger.log("getItemCheckoutFolderFromFile Error:" + exp.getMessage());
        }

        return orgfile;
    }

    /**
     * The checkout area lives inside the vault, which is what lets getItemCheckoutFile map paths
     * by prefix replacement.
     */
    public static String getCheckoutFolder( Context ctx, boolean bForceDownload )
    {
        return AttachmentUtils.getVaultPath(ctx, bForceDownload)+"/checkout";
    }

    /**
     * Returns the vault folder inside the backup location given by BackupManager, creating it if
     * missing. copyFileToBackup and copyFileFromBackup build the same "<backup>/vault/" prefix
     * themselves. Returns null on failure.
     */
    public static String getBaseVaultPath( TaskDatabase taskdb)
    {
        try
        {
            String strVault = BackupManager.getBackupPath(taskdb) + "/vault";

            File vaultDir = new File(strVault);
            if (!vaultDir.exists()) {
                vaultDir.mkdirs();
            }

            return strVault;
        }
        catch (Exception exp)
        {
            Logger.log("getBaseVault Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Reconciles an incoming x_afinfo attachment list with the item's stored attachments. It
     * returns x_rtnStatus True when at least one download was queued, plus an x_afiles block of
     * per-file acknowledgements. Each entry is compared against the attachments effective at its
     * orgDate: deleted entries are removed and saved, while fileNeedToSync picks between recording
     * sync state (itemType 0x02) and queuing a download through AttachmentQueueHelper (0x01). An
     * exception ends processing and returns what was built so far.
     */
    public static String syncFilesFromOutlook(TaskDatabase taskdb, int syncType, String Email2, int item_type, long item_rowid, String XMLOutlookFile )
    {
        String strResult="";
        boolean bFileChanged=false;
        try
        {
            Logger.log("SyncFilesFromOutlook last_processed_rowid:" + item_rowid);

            ItemAttachments attachFiles=new ItemAttachments(taskdb.context);
            attachFiles.loadOutlookFilesFromXml(AppUtils.extractVcTagValue(XMLOutlookFile,"x_afinfo"));
            if(attachFiles.outlookFiles.size()>0)
                attachFiles.loadAttachmentsSyncInfo(taskdb, item_rowid, item_type, attachFiles.sourceKey, attachFiles.entryIdKey );

            // Sync info was loaded above only for a non-empty list, so this loop runs only when
            // that state is in place.
            for(int i=0;i<attachFiles.outlookFiles.size();i++)
            {
                Logger.log("## Checking Outlook Item:"+i+" #######################");
                attachFiles.outlookFiles.get(i).logDetails();
                Logger.log("#########################");

                ItemAttachments effectiveAttachedFiles= attachFiles.getEffectiveAttachedFiles(taskdb, attachFiles.outlookFiles.get(i).orgDate);
                // An entry with no matching attachment set is skipped without any acknowledgement.
                if (effectiveAttachedFiles == null) {
                    Logger.log("Cannot find the effectiveAttachedFiles, skip this item.");
                    continue;
                }

                Logger.log(" effectiveAttachedFiles.item_rowid:" + effectiveAttachedFiles.itemRowId);

                if(attachFiles.outlookFiles.get(i).deleted)
                {
                    Logger.log("Handle Delete Attachment");
                    // Only a successful delete saves the attachment list and its sync info. An
                    // acknowledgement with x_afrcode 2 is added only for syncType 1.
                    if(effectiveAttachedFiles!=null && effectiveAttachedFiles.deleteFileFromSync(taskdb, attachFiles.outlookFiles.get(i), effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey) )
                    {
                        taskdb.saveAttachments(item_type, effectiveAttachedFiles.itemRowId, effectiveAttachedFiles, false);
                        effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, item_type, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);

                        if (syncType == 1)
                            strResult += AppUtils.wrapXMLField("x_afile", AppUtils.wrapXMLField("x_afolkey", attachFiles.outlookFiles.get(i).androidKey) + AppUtils.wrapXMLField("x_afankey", attachFiles.outlookFiles.get(i).outlookKey) + AppUtils.wrapXMLField("x_afItemOrgDate", attachFiles.outlookFiles.get(i).orgDate) + AppUtils.wrapXMLField("x_afrcode", "2"));
                    }

                    // Deleted entries never reach the sync-state check below.
                    continue;
                }

                PendingSelection syncState=effectiveAttachedFiles.fileNeedToSync(attachFiles.outlookFiles.get(i));
                Logger.log("needSync:"+syncState.itemType);

                boolean bAddToDB=false;
                // Both branches need a stored row (itemRowId >= 0); any other itemType value adds
                // nothing for this entry.
                if(syncState.itemType==0x02 && effectiveAttachedFiles.itemRowId>=0)
                {
                    effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, item_type, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);

                    // For syncType 1, x_afolkey carries the stored android key and x_afankey the
                    // incoming key, together with the item date. For other types the two keys are
                    // swapped and no date is sent; both forms use x_afrcode 3.
                    if (syncType == 1)
                        strResult += AppUtils.wrapXMLField("x_afile", AppUtils.wrapXMLField("x_afolkey", effectiveAttachedFiles.attachedFiles.get(syncState.position).androidKey) + AppUtils.wrapXMLField("x_afankey", attachFiles.outlookFiles.get(i).outlookKey) + AppUtils.wrapXMLField("x_afItemOrgDate", attachFiles.outlookFiles.get(i).orgDate) + AppUtils.wrapXMLField("x_afrcode", "3"));
                    else
                        strResult += AppUtils.wrapXMLField("x_afile", AppUtils.wrapXMLField("x_afolkey", attachFiles.outlookFiles.get(i).outlookKey) + AppUtils.wrapXMLField("x_afankey", effectiveAttachedFiles.attachedFiles.get(syncState.position).androidKey) + AppUtils.wrapXMLField("x_afrcode", "3"));

                }
                else if(syncState.itemType==0x01 && effectiveAttachedFiles.itemRowId>=0)
                {
                    String android_key="";
                    // A non-negative position means fileNeedToSync matched a stored attachment,
                    // and that attachment's own keys, name, time and size are queued. Otherwise a
                    // new android key is derived for the incoming entry.
                    if (syncState.position >=0 ) {
                        bAddToDB = AttachmentQueueHelper.addIncomingAttachment(taskdb,
                                syncType, Email2,
                                item_type, item_rowid,
                                effectiveAttachedFiles.entryIdKey, effectiveAttachedFiles.attachedFiles.get(syncState.position).orgDate,
                                effectiveAttachedFiles.attachedFiles.get(syncState.position).androidKey,
                                effectiveAttachedFiles.attachedFiles.get(syncState.position).outlookKey,
                                effectiveAttachedFiles.attachedFiles.get(syncState.position).fileName,
                                effectiveAttachedFiles.attachedFiles.get(syncState.position).lastModified,
                                effectiveAttachedFiles.attachedFiles.get(syncState.position).size,
                                attachFiles.outlookFiles.get(i).outlookOverflow,
                                attachFiles.outlookFiles.get(i).outlookStepSize);
                    }
                    else{
                        try
                        {
                            // Keys longer than 20 characters become sourceKey, the key's hashCode,
                            // "S" and the last four digits of the size; size 1234567 ends the key
                            // in "S4567". Shorter keys are used whole after sourceKey and "-". The
                            // catch falls back to that short form if the derivation throws.
                            if( attachFiles.outlookFiles.get(i).outlookKey.length()>20 ) {
                                String sizeStr = Long.toString(attachFiles.outlookFiles.get(i).size);
                                if (sizeStr.length() > 4)
                                    sizeStr = sizeStr.substring(sizeStr.length() - 4);

                                android_key = attachFiles.sourceKey + attachFiles.outlookFiles.get(i).outlookKey.hashCode() + "S" + sizeStr;
                            }
                            else
                            {
                                android_key = attachFiles.sourceKey+"-"+attachFiles.outlookFiles.get(i).outlookKey;
                            }
                        }
                        catch(Exception exp)
                        {
                            android_key = attachFiles.sourceKey+"-"+attachFiles.outlookFiles.get(i).outlookKey;
                        }

                        bAddToDB = AttachmentQueueHelper.addIncomingAttachment(taskdb,
                                syncType, Email2,
                                item_type, item_rowid,
                                effectiveAttachedFiles.entryIdKey, attachFiles.outlookFiles.get(i).orgDate,
                                android_key,
                                attachFiles.outlookFiles.get(i).outlookKey,
                                attachFiles.outlookFiles.get(i).fileName,
                                attachFiles.outlookFiles.get(i).lastModified,
                                attachFiles.outlookFiles.get(i).size,
                                attachFiles.outlookFiles.get(i).outlookOverflow,
                                attachFiles.outlookFiles.get(i).outlookStepSize);
                    }

                    // Only a queued download marks the item changed; syncFilesWhenImport reads
                    // this through x_rtnStatus to decide whether to start the service.
                    if( bAddToDB )
                        bFileChanged = true;
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("SyncFilesFromOutlook Error:" + exp.getMessage());
        }

        // Both parts are optional, so an empty string means nothing was queued and nothing needs
        // acknowledging.
        String strRet="";
        if(bFileChanged)
            strRet+=AppUtils.wrapXMLField("x_rtnStatus", "True");

        if(!AppUtils.isNullOrEmpty(strResult))
            strRet+=AppUtils.wrapXMLField("x_afiles", strResult);

        return strRet;
    }

    /**
     * Starts the picker or camera activity for a request code, and getReturnFile later resolves
     * the result with the same code. 502 opens any openable document, 503 and 504 pick images or
     * videos, 505 gets audio content and 506 captures a photo into a new temp JPEG. 508 opens a
     * help page and expects no result.
     */
    public static void executeAction( Activity act, int id)
    {
        try
        {
            switch (id)
            {
                case 502:
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    act.startActivityForResult(intent, 502);

                    break;
                case 506:
                        // The camera writes into a file created here in the app's external
                        // pictures folder and shared through FileProvider. Its path is kept in
                        // captureFilePath because getReturnFile does not read the photo from the
                        // result Intent.
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // Create an image file name
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                String imageFileName = "JPEG_" + timeStamp + "_";
                                File storageDir = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                                Logger.log("storageDir:"+storageDir.getPath());

                                photoFile = File.createTempFile(imageFileName, ".jpg", storageDir);
                                // The authority string has to match the app's declared
                                // FileProvider, or getUriForFile throws and the catch returns
                                // without starting the camera.
                                Uri photoURI = FileProvider.getUriForFile(act,
                                        "com.talvevo.vcorganizer",
                                        photoFile);

                                // The path is stored before the activity starts, because
                                // getReturnFile runs only after the camera returns.
                                captureFilePath = photoFile.getAbsolutePath();

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                // resolveActivity checks that some app can handle the capture;
                                // startActivityForResult with no handler would throw.
                                if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
                                    act.startActivityForResult(takePictureIntent, 506);
                                }
                            } catch (Exception ex) {
                                // Error occurred while creating the File
                                return;
                            }

                    break;

                case 503:
                    // to pick from gallery
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    act.startActivityForResult(photoPickerIntent, 503);
                    break;

                case 504:
                    photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("video/*");
                    act.startActivityForResult(photoPickerIntent, 504);
                    break;

                case 505:
                    Intent i = new Intent();
                	i.setType("audio/*");
                	i.setAction(Intent.ACTION_GET_CONTENT);
                    act.startActivityForResult(i, 505);
                    break;

                // Help goes through AppUtils.openWebPage and produces no activity result.
                case 508:
                    String strURL="http://docs.example/item-attachments.html";
                    AppUtils.openWebPage(act, strURL);
            }
        }
        catch (Exception exp)
        {
            Logger.log("ExecuteAction Error:" + exp.getMessage());
        }
    }

    /**
     * Shows a quick-action popup at the anchor with one item per attachment source plus help. Each
     * item id equals a request code handled by executeAction, and clicks go to an
     * ActivityActionListener built for the activity. Any failure, such as a missing resource, is
     * only logged.
     */
    public static void showAttachmentMenu( Activity act, View anchor )
    {
        try
        {
            RecordingQuickAction quickAction = new RecordingQuickAction(act, 1);

            quickAction.addActionItem(new ListItem(503, act.getString(R.string.action_picture), act.getResources().getDrawable(R.drawable.chat_photo)));
            quickAction.addActionItem(new ListItem(504, act.getString(R.string.action_video), act.getResources().getDrawable(R.drawable.chat_video)));
            quickAction.addActionItem(new ListItem(505, act.getString(R.string.action_audio), act.getResources().getDrawable(R.drawable.chat_audio)));
            quickAction.addActionItem(new ListItem(502, act.getString(R.string.action_file), act.getResources().getDrawable(R.drawable.chat_file)));
            quickAction.addActionItem(new ListItem(506, act.getString(R.string.action_camera), act.getResources().getDrawable(R.drawable.chat_camera)));
            quickAction.addActionItem(new ListItem(508, act.getString(R.string.help), act.getResources().getDrawable(R.drawable.help32)));

            quickAction.setOnActionItemClickListener(new ActivityActionListener(act));
            quickAction.showAtAnchor(anchor);

            quickAction.setAnimStyle(4);
        }
        catch (Exception exp)
        {
            Logger.log("ShowAttachementMenu Error:" + exp.getMessage());
        }
    }

    /**
     * Encrypts the file to <name>.vc_enc with the app key. The plain file is deleted only when
     * encryption reports success, so a failure leaves it in place.
     */
    public static void processFileFolder( Context ctx, int item_type, long item_rowid, File orgFile )
    {
        try
        {
            Logger.log("Processing File Folder");
            String   key = AppSettings.getEncryptionKey(ctx);
            AesCrypto enc=new AesCrypto(key);
            if(enc.encryptFileWithoutProgress(ctx, orgFile.getAbsolutePath(),orgFile.getAbsolutePath()+".vc_enc"))
            {
                orgFile.delete();
                Logger.log("Processing File Folder, done.");
            }
        } catch (Exception exp) {
            Logger.log("Processing File Folder Error:" + exp.getMessage());
        }
    }

    /**
     * Deletes the folder of one attachment key under the item, logging rather than throwing on any
     * error.
     */
    public static void deleteAttachmentItemFolder( Context ctx, int item_type, long item_rowid, String android_key )
    {
        try
        {
            // An empty key would make the target the item's base folder itself, so returning here
            // keeps the item's other attachments.
            if( AppUtils.isNullOrEmpty(android_key) )
                return;

            String dstFolder = getItemFolder(ctx, item_type, item_rowid, android_key, false);

            try
            {
                File dstDir = new File(dstFolder+"/");
                Logger.log("DeleteAttachmentItemFolder dst:" + dstDir.getAbsolutePath());

                if (dstDir.exists())
                {
                    // deleteRecursively stops at the first entry it cannot delete and leaves the
                    // rest.
                    deleteRecursively(dstDir);
                    Logger.log("DeleteAttachmentItemFolder is deleted:" + dstDir.getAbsolutePath());
                }
            }
            catch (Exception exp)
            {
                Logger.log("DeleteAttachmentItemFolder Delete Error:" + exp.getMessage());
            }

        }
        catch (Exception exp)
        {
            Logger.log("DeleteAttachmentItemFolder Error:" + exp.getMessage());
        }
    }

    /**
     * Stores one received base64 chunk as text in the item's temp folder for that key, optionally
     * inside a child_dir. convertChunksToFile later reads <name>.p0 for metadata and <name>.p1 to
     * .pN for data from the same place. The key and the chunk path are both checked with
     * isInsideFolder, so names that resolve outside the item folders, such as "../x", are refused
     * with a log line. Each write overwrites an earlier chunk of the same name.
     */
    public static void saveChunkFile( Context ctx, long item_rowid, int item_type, String android_key, String chunk_file, String chunk_data, String child_dir )
    {
        try
        {
            Logger.log("SaveChunkFile chunkFileName:" + chunk_file );

            String strBaseFolder = getItemBaseFolder(ctx, item_type, item_rowid, false, false);
            // The key check runs before getItemFolderOrTemp because that call creates folders. A
            // key of ".." resolves to the parent of the base, and without this check those folders
            // would be created there.
            if( !isInsideFolder(strBaseFolder, new File(strBaseFolder + "/" + android_key)) )
            {
                Logger.log("SaveChunk Error: invalid item key:" + android_key);
                return;
            }

            String strStoreFolder = AttachmentUtils.getItemFolderOrTemp(ctx, item_type, item_rowid, android_key, true, true );

            String dstFolder;
            if( !AppUtils.isNullOrEmpty(child_dir))
                dstFolder=strStoreFolder+"/" + child_dir;
            else
                dstFolder=strStoreFolder;

            // The check is against the store folder, not dstFolder, so child_dir may add levels
            // but cannot climb out of the temp store.
            if( !isInsideFolder(strStoreFolder, new File(dstFolder + "/" + chunk_file)) )
            {
                Logger.log("SaveChunk Error: invalid chunk location:" + chunk_file);
                return;
            }

            // Only a newly created child folder gets its own .nomedia marker; the store folder
            // already got one from getItemFolderOrTemp.
            if( !AppUtils.isNullOrEmpty(child_dir))
            {
                File childDir=new File(dstFolder);
                if( !childDir.exists() )
                {
                    childDir.mkdirs();
                    new File(childDir,".nomedia").createNewFile();
                }
            }

            writeToFile(dstFolder+"/" + chunk_file, chunk_data);
        }
        catch (Exception exp)
        {
            Logger.log("SaveChunk Error:" + exp.getMessage());
        }
    }

    /**
     * Walks a directory tree depth first and encrypts or decrypts every regular file through
     * encryptFile or decryptFile, which skip files already in the target form. A failure on one
     * file is logged and the walk moves on.
     */
    public static void encDecDirectory(Context ctx, Handler hdlStatusUpdate, File sourceLocation, boolean bEncrypt)
    {
        Logger.log("EncDecDirectory sourceLocation:"+sourceLocation.getAbsolutePath());
        if (sourceLocation.isDirectory())
        {
            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++)
            {
                encDecDirectory(ctx, hdlStatusUpdate, new File(sourceLocation, children[i]), bEncrypt);
            }
        }
        else
        {
            try
            {
                if( sourceLocation.exists() )
                {
                    if(bEncrypt)
                        encryptFile(ctx, hdlStatusUpdate, sourceLocation);
                    else
                        decryptFile(ctx, hdlStatusUpdate, sourceLocation);
                }
            }
            catch (Exception exp)
            {
                Logger.log("EncDecDirectory Error: " + exp.getMessage());
            }
        }
    }


    /**
     * Encrypts with an explicit key rather than the app key, creating the target's parent folder
     * first; the backup code calls it with the backup key.
     */
    private static void encryptFileWithKey( Context ctx, String key, File orgFile, File encFile)
    {
        if( !encFile.getParentFile().exists() )
            encFile.getParentFile().mkdirs();

        AesCrypto enc=new AesCrypto(key);
        enc.encryptFileWithoutProgress(ctx, orgFile.getAbsolutePath(), encFile.getAbsolutePath() );
    }

    /**
     * For each row, the att_files XML is parsed and each file is copied to the backup when toVault
     * is set, or back from it otherwise. Errors are caught per file and per row, and moveNext sits
     * outside both, so one bad row or file never halts the walk.
     */
    public static void backupRestoreVault(Handler hdlStatusUpdate, TaskDatabase taskdb, int item_type, String key, boolean bEncryptedMode, boolean toVault, FileCopyCallback callback)
    {
        try
        {
            // The rows with attachments, walked from the first one.
            taskdb.selectItems(AppUtils.getTableName(item_type), "att_files is not null", null, null);

            taskdb.moveToFirst();

            ItemAttachments emptyFiles=new ItemAttachments(taskdb.context);
            long item_rowid=-1;
            String str="";
            // The backup root is resolved once and shared by every copy in this walk.
            String baseBackup = BackupManager.getBackupPath(taskdb);

            while(!taskdb.isAtEnd())
            {
                try
                {
                    item_rowid = taskdb.getLong("_id");
                    str = taskdb.getStringField("att_files");
                    if(!AppUtils.isNullOrEmpty(str))
                    {
                        Logger.log("BackupRestoreVault item_rowid:" + item_rowid);
                        Logger.log("BackupRestoreVault strAttachments:" + str);

                        ItemAttachments attachFiles=new ItemAttachments(taskdb.context);
                        attachFiles.attachedFilesToBuffer(item_rowid, item_type, str, false);

                        Logger.log("BackupRestoreVault strAttachments size:" + attachFiles.attachedFiles.size());

                        for(int i=0;i<attachFiles.attachedFiles.size();i++)
                        {
                            try
                            {
                                if(toVault)
                                    copyFileToBackup( hdlStatusUpdate, baseBackup, taskdb.context, item_type, item_rowid, attachFiles.attachedFiles.get(i), key, bEncryptedMode, callback);
                                else
                                    copyFileFromBackup( hdlStatusUpdate, baseBackup, taskdb.context, item_type, item_rowid, attachFiles.attachedFiles.get(i), key, bEncryptedMode, callback);
                            }
                            catch (Exception exp)
                            {
                                Logger.log("Process File Item Error: " + exp.getMessage());
                            }
                        }
                    }
                }
                catch (Exception exp)
                {
                    Logger.log("Process File loop Error: " + exp.getMessage());
                }

                taskdb.moveNext();
            }
        }
        catch (Exception exp)
        {
            Logger.log("BackupRestoreVault Error:" + exp.getMessage());
        }
    }

    /**
     * Backs up item types 1, 3, 2 and 4 in that order. The logged getBaseVaultPath call also
     * creates the backup vault folder before the first copy.
     */
    public static void copyAttachments2Backup(Handler hdlStatusUpdate, TaskDatabase taskdb, String key, boolean bEncryptedMode, FileCopyCallback callback)
    {
        try
        {
            Logger.log("copyAttachments2Backup: " + AttachmentUtils.getBaseVaultPath(taskdb));

            backupRestoreVault( hdlStatusUpdate, taskdb, 1, key, bEncryptedMode, true, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 3, key, bEncryptedMode, true, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 2, key, bEncryptedMode, true, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 4, key, bEncryptedMode, true, callback );
        }
        catch (Exception exp)
        {
            Logger.log("copyAttachments2Backup Error: " + exp.getMessage() );
        }
    }


    /**
     * Restores one attachment from the backup vault, keeping its path relative to the local vault.
     * Example: <vault>/<table>/007/7/K/a.pdf maps to <backup>/vault/<table>/007/7/K/a.pdf, with
     * .vc_enc, .vc_info and .vc_info_pf beside it. In encrypted mode an encryptable file is
     * decrypted with the given key and kept only if its MD5 matches the backup's .vc_info;
     * otherwise the plain copy and .vc_info_pf are copied. When AppUtils.encryptionMode is 1, the
     * result is re-encrypted with the app key and the plain copy removed.
     */
    private static void copyFileFromBackup( Handler hdlStatusUpdate, String baseBackupDir, Context ctx, int item_type, long item_rowid, AttachEntity attachEntity, String key, boolean bEncryptedMode, FileCopyCallback callback)
    {
        try
        {
            String strStoreFolder = getVaultPath(ctx, false) + "/";
            String bakBaseFolder = baseBackupDir + "/vault/";
            // The substring takes the attachment's path below the local vault. strStoreFolder ends
            // in "/", so the relative part has no leading slash.
            String bakFilePath = bakBaseFolder + attachEntity.file.getAbsolutePath().substring(strStoreFolder.length());
            File orgFile=attachEntity.file;
            File bakFile = new File(bakFilePath);
            File encFile = new File(attachEntity.file.getAbsolutePath()+".vc_enc");
            File vcEncFile = new File(bakFilePath + ".vc_enc");
            File infoFile=new File(attachEntity.file.getAbsolutePath()+".vc_info");
            File vcInfoFile = new File(bakFilePath + ".vc_info");
            File vcInfoPf = new File(bakFilePath + ".vc_info_pf");
            String strLog="";

            Logger.log("CopyFileFromBackup bakFilePath:" + bakFilePath );
            Logger.log("CopyFileFromBackup, encryptedMode:"+bEncryptedMode );

            if( bEncryptedMode && AttachmentUtils.isEncryptable(orgFile.getAbsolutePath()))
            {
                // With a callback, the remote copies are fetched into the backup folder first,
                // each named by its path relative to "<backup>/vault/".
                if( callback!=null )
                {
                    callback.downloadFileFromGoogleToVault(vcEncFile, vcEncFile.getAbsolutePath().replace(bakBaseFolder, ""));
                    callback.downloadFileFromGoogleToVault(vcInfoFile, vcInfoFile.getAbsolutePath().replace(bakBaseFolder, ""));
                }

                // Both the encrypted file and its info must exist; either one alone counts as
                // absent from the backup.
                if (vcEncFile.exists() && vcInfoFile.exists()) {
                    String infoStr = AppUtils.readFileText(vcInfoFile.getAbsolutePath());
                    String bakMD5 = AppUtils.extractVcTagValue(infoStr, "x_cfmd5");
                    String bakLMT = AppUtils.extractVcTagValue(infoStr, "x_aflmt");
                    String sizeStr = AppUtils.extractVcTagValue(infoStr, "x_cfsize");
                    long bakFileSize = -1;
                    try
                    {
                        bakFileSize = Long.parseLong(sizeStr);
                    }
                    catch(Exception exp)
                    {
                    }

                    Logger.log("bakFileSize:" + bakFileSize);
                    Logger.log( "CopyFileFromBackup, copying from Encrypted file .");

                    StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName());

                    // The file is decrypted with the backup key straight into the vault location,
                    // so the MD5 check below decides whether that plain file stays.
                    AttachmentUtils.decryptFileWithKey(ctx, key, vcEncFile, orgFile);

                    String strCalcMD5 = AttachmentUtils.computeMd5(orgFile);
                    Logger.log("CopyFileFromBackup bakMD5:" + bakMD5);
                    Logger.log("CopyFileFromBackup vcoMD5:" + strCalcMD5);

                    if (AppUtils.isEqualNullSafe(strCalcMD5, bakMD5)) {
                        Logger.log( "CopyFileFromBackup, copying file.");

                        if( AppUtils.encryptionMode == 1 ) {
                            AttachmentUtils.encryptFileWithKey(ctx, AppSettings.getEncryptionKey(ctx), orgFile, encFile);
                            Logger.log( "CopyFileFromBackup, file encrypted.");
                        }

                        // The new .vc_info keeps the backup's MD5 and modification time, but size
                        // and step count are recomputed from the restored file, with no checksum
                        // field.
                        String vcoInfoStr = getFileMetaInfo(item_type, item_rowid, bakMD5, bakLMT, null, orgFile);
                        Logger.log("vcoInfoStr:" + vcoInfoStr);
                        writeToFile(infoFile.getAbsolutePath(), vcoInfoStr);

                        if (AppUtils.encryptionMode == 1) {
                            orgFile.delete();
                        }

                        strLog="CopyFileFromBackup, copying from Encrypted file, DONE:"+encFile.getAbsolutePath();
                    }
                    else {
                        // On an MD5 mismatch the decrypted output is deleted, leaving no local
                        // file for this attachment.
                        attachEntity.file.delete();
                        strLog="CopyFileFromBackup MD5 doesn't match.";
                    }

                } else {
                    strLog="CopyFileFromBackup, file doesn't exist in the backup location.";
                }
            }
            else{
                if( callback!=null )
                {
                    callback.downloadFileFromGoogleToVault(bakFile, bakFile.getAbsolutePath().replace(bakBaseFolder,""));
                    callback.downloadFileFromGoogleToVault(vcInfoPf, vcInfoPf.getAbsolutePath().replace(bakBaseFolder, ""));
                }
                if( bakFile.exists() ){

                    StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName() );

                    String bakInfo=AppUtils.readFileText(vcInfoFile.getAbsolutePath());
                    String bakLMT = AppUtils.extractVcTagValue(bakInfo,"x_aflmt");
                    if(AppUtils.isNullOrEmpty(bakLMT))
                        bakLMT=AttachmentUtils.getFileLastModified(bakFile);

                    Logger.log( "CopyFileFromBackup, copying from Plain file.");
                    AttachmentUtils.copyFile(bakFile, orgFile);
                    // A plain backup stores its info as .vc_info_pf, which is restored here as the
                    // local .vc_info.
                    AttachmentUtils.copyFile(vcInfoPf, infoFile);

                    // Re-encryption with the app key and removal of the plain file happen only in
                    // encryptionMode 1 and only for encryptable types, so images and media stay
                    // plain.
                    if( AppUtils.encryptionMode == 1 && AttachmentUtils.isEncryptable(orgFile.getAbsolutePath()) ) {
                        encryptFileWithKey(ctx, AppSettings.getEncryptionKey(ctx), orgFile, encFile);
                        Logger.log( "CopyFileFromBackup, file encrypted.");
                    }

                    if( AppUtils.encryptionMode == 1 && AttachmentUtils.isEncryptable(orgFile.getAbsolutePath())) {
                        attachEntity.file.delete();
                    }

                    strLog="CopyFileFromBackup, copying from Plain file, DONE:"+attachEntity.file.getAbsolutePath()+".vc_enc";

                } else {
                    strLog="CopyFileFromBackup, file doesn't exist in the backup location.";
                }
            }

            Logger.log(strLog);
        }
        catch (Exception exp)
        {
            Logger.log("CopyFileFromVault Error:" + exp.getMessage());
        }
    }


    /**
     * Fills attachFiles from an incoming message. Deleted entries, entries without an android key
     * and entries for items not yet stored are always added. Others are checked against the
     * attachments effective at their orgDate, matching by android key or the other key and
     * comparing modification times as strings. A final pass drops every entry whose file is set.
     */
    public static void v2vLoadToBuffer(ItemAttachments attachFiles, TaskDatabase taskdb, MessageEntity msgEnt )
    {
        try
        {
            boolean bAdded=false;
            Logger.log("V2VLoadToBuffer");

            long item_rowid=taskdb.findRowId(AppUtils.getTableName(msgEnt.itemType), msgEnt.guid );

            attachFiles.loadOutlookFilesFromXml(msgEnt.messageXml);
            // Sync info is loaded only when the item exists locally and the message lists at least
            // one file.
            if(item_rowid>=0 && attachFiles.outlookFiles.size()>0)
                attachFiles.loadAttachmentsSyncInfo(taskdb, item_rowid, msgEnt.itemType, attachFiles.sourceKey, attachFiles.entryIdKey );

            Logger.log("V2VLoadToBuffer attachFiles.outlook_files.size():"+attachFiles.outlookFiles.size());

            for(int i=0;i<attachFiles.outlookFiles.size();i++)
            {
                AttachEntity attachEnt=attachFiles.outlookFiles.get(i);
                // added unless a matching attachment is already at least as new
                bAdded=true;

                if(!attachEnt.deleted && !AppUtils.isNullOrEmpty(attachEnt.androidKey) ) {

                    if(item_rowid>=0) {
                        ItemAttachments effectiveAttachedFiles = attachFiles.getEffectiveAttachedFiles(taskdb, attachFiles.outlookFiles.get(i).orgDate );
                        if (effectiveAttachedFiles != null) {
                            boolean bFound = false;
                            Logger.log("V2VLoadToBuffer effectiveAttachedFiles.attached_files.size():"+effectiveAttachedFiles.attachedFiles.size());

                            for (int j = 0; j < effectiveAttachedFiles.attachedFiles.size(); j++) {
                                // The first match where the incoming entry is newer, or where
                                // either side has no time, marks the entry as added and ends the
                                // scan. Matches that are as new or newer only set bFound, and the
                                // scan continues.
                                if (AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(j).androidKey, attachEnt.androidKey) ||
                                        AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(j).outlookKey, attachEnt.outlookKey))
                                {
                                    if( !AppUtils.isNullOrEmpty(attachEnt.lastModified) && !AppUtils.isNullOrEmpty(effectiveAttachedFiles.attachedFiles.get(j).lastModified) && attachEnt.lastModified.compareTo(effectiveAttachedFiles.attachedFiles.get(j).lastModified) <=0 ) {
                                        bFound=true;
                                        continue;
                                    }

                                    bFound=false;
                                    bAdded=true;
                                    break;
                                }
                            }

                            if(bFound)
                                bAdded=false;
                        }
                    }

                }

                Logger.log(i + ") V2VLoadToBuffer bAdded:" + bAdded);
                if( bAdded )
                    attachFiles.attachedFiles.add( attachEnt );
            }

            // The loop runs backwards so removals do not shift the indexes still to be visited.
            for(int i=attachFiles.attachedFiles.size()-1;i>=0;i--)
            {
                if(attachFiles.attachedFiles.get(i).file!=null)
                    attachFiles.attachedFiles.remove(i);
            }

            Logger.log("V2VLoadToBuffer attachFiles.attached_files.size():"+attachFiles.attachedFiles.size());
        }
        catch (Exception exp)
        {
            Logger.log("V2VLoadToBuffer Error:" + exp.getMessage());
        }
    }

    /**
     * Replaces the file's whole content with the text, since append is false. Errors are only
     * logged, and the method returns normally either way.
     */
    public static void writeToFile(String strfile, String data)
    {
        try
        {
            BufferedWriter writer = new BufferedWriter(new FileWriter(strfile, false ) );
            writer.write( data );
            writer.flush();
            writer.close();
        }
        catch (Exception exp)
        {
            Logger.log("WriteToFile Error:" + exp.getMessage());
        }
    }

    /**
     * Lists the request codes that executeAction starts and getReturnFile resolves. 508 is absent
     * because it opens a web page without expecting a result.
     */
    public static boolean isAttachmentRequestCode(int nRequestCode)
    {
        boolean bRet=false;
        if(nRequestCode == 502 ||
                nRequestCode == 506 ||
                nRequestCode == 503 ||
                nRequestCode == 504 ||
                nRequestCode == 505 )
        {
            bRet=true;
        }

        return bRet;
    }

    public static boolean createFileMetaInfo( int nItemType, long nItemRowID, File orgFile )
    {
        try
        {
            String strInfo = buildFileMetaInfo(nItemType, nItemRowID, orgFile);
            writeToFile(orgFile.getAbsolutePath() + ".vc_info", strInfo);

            return true;
        }
        catch (Exception exp)
        {
            Logger.log("createFileMetaInfo Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Deletes the whole base folder of one item, for types 1 to 4 only. It returns true when the
     * folder existed and deletion was attempted, and false for other types, a missing folder or an
     * error.
     */
    public static boolean deleteItemAttachments(Context ctx, int nItemType, long nItemRowID)
    {
        if( nItemType == 4 ||
            nItemType == 2 ||
            nItemType == 3 ||
            nItemType == 1)
        {
            try
            {
                String strBaseFolder=getItemBaseFolder( ctx, nItemType, nItemRowID, false, false );
                Logger.log("DeleteItemAttachments strBaseFolder:"+strBaseFolder );

                File oFld = new File( strBaseFolder );
                if (oFld.exists())
                {
                    deleteRecursively(oFld);
                    Logger.log("DeleteItemAttachments, items is deleted." );
                    return true;
                }
            }
            catch (Exception exp)
            {
                Logger.log("DeleteItemAttachments Error:" + exp.getMessage());
            }
        }

        return false;
    }

    /**
     * Reports whether another account's sync record for the item lists this android key. It scans
     * the item's base folder, created if missing, for sync_info_*.xml files and skips the caller's
     * own file when an email is given. It then searches each file for the wrapped x_afankey field
     * as a substring; a read error on one file is logged and the scan goes on.
     */
    public static boolean isItemSynced(Context ctx, long parentRowID, int parentType, String android_key, String email, String folder_key )
    {
        try
        {
            Logger.log("isItemSynced  parentRowID/parentType android_key:" + parentRowID+"/"+parentType+" "+android_key );

            if( AppUtils.isNullOrEmpty(android_key))
                return false;

            String strItemLocation=getItemBaseFolder(ctx,parentType, parentRowID, false, true);
            Logger.log("isItemSynced itemLocation:"+strItemLocation );

            File dir = new File(strItemLocation);

            // The search text is the key wrapped as an x_afankey field, the form written into sync
            // records, not the bare key.
            String strSearch=AppUtils.wrapXMLField("x_afankey",android_key);
            String source_syncfile=null;
            if(!AppUtils.isNullOrEmpty(email))
            {
                source_syncfile = AttachmentUtils.getItemSyncFilePath(ctx, parentRowID, parentType, email, folder_key);
                Logger.log("isItemSynced source_syncfile:" + source_syncfile);
            }
            Logger.log("isItemSynced strSearch:"+strSearch );

            File[] subFiles = dir.listFiles();
            for (int i = 0; i < subFiles.length; i++)
            {
                try
                {
                    // Comparing absolute paths works because getItemSyncFilePath builds the
                    // caller's file name from this same base folder.
                    if( source_syncfile !=null && subFiles[i].getAbsolutePath().compareTo(source_syncfile)==0) {
                        Logger.log("isItemSynced, ignore the source_file:"+source_syncfile );
                        continue;
                    }

                    if( !subFiles[i].isDirectory() &&
                            subFiles[i].getName().startsWith("sync_info_") && subFiles[i].getName().endsWith(".xml")) {
                        Logger.log("Checking File:" + subFiles[i].getAbsolutePath() );
                        String strAndroidKeyFile=AppUtils.readFileText(subFiles[i].getAbsolutePath() );
                        if( strAndroidKeyFile !=null &&
                                strAndroidKeyFile.indexOf(strSearch)>=0)
                        {
                            Logger.log("isItemSynced item found:" );
                            return true;
                        }
                    }
                }
                catch (Exception exp) {
                    Logger.log("isItemSynced Item Error:" + exp.getMessage());
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("isItemSynced:" + exp.getMessage());
        }

        Logger.log("isItemSynced item not found:");

        return false;
    }

    /**
     * Assembles a file from chunks stored by saveChunkFile. <name>.p0 holds an x_afinfo block with
     * the step count and expected size, and <name>.p1 to .pN hold base64 data written in order to
     * <name> in the temp store. Only when the length equals x_cfsize is the file moved into the
     * key's folder, given a .vc_info, optionally encrypted and stamped with the supplied time, and
     * the staging folder removed. Example: steps 3 reads .p1 to .p3, and a missing x_cfsize leaves
     * checkSize at -1, which no length matches.
     */
    public static boolean convertChunksToFile(Context ctx, long item_rowid, int parentType, String android_key, String chunk_file, String child_dir, Calendar cal)
    {
        try
        {
            Logger.log("ConvertChuck2File parentRowID:" + item_rowid );
            Logger.log("ConvertChuck2File parentType:" + parentType );

            String strStoreFolder = getItemFolderOrTemp(ctx, parentType, item_rowid, android_key, false, true );
            String dstFolder;
            if( !AppUtils.isNullOrEmpty(child_dir))
                dstFolder=strStoreFolder+"/" + child_dir;
            else
                dstFolder=strStoreFolder;

            String strTmpFile = dstFolder+"/" + chunk_file;

            String strBaseFolder = getItemBaseFolder(ctx, parentType, item_rowid, false, false);
            // These are the same containment checks as in saveChunkFile, so only paths that
            // saveChunkFile could have produced are read and written here.
            if( !isInsideFolder(strBaseFolder, new File(strBaseFolder + "/" + android_key)) ||
                    !isInsideFolder(strStoreFolder, new File(strTmpFile)) )
            {
                Logger.log("ConvertChuck2File Error: invalid file location:" + strTmpFile );
                return false;
            }

            File newFile=new File(strTmpFile);
            // The stream opens with append false, so a retried assembly starts from an empty file.
            java.io.FileOutputStream os = new java.io.FileOutputStream(newFile, false );
            Logger.log("ConvertChuck2File:" + newFile.getAbsolutePath() );

            int steps=0;
            long checkSize=-1;

            String infoFile="";

            infoFile=newFile.getAbsolutePath();
            String infoXML=AppUtils.readFileText(infoFile+".p0");
            Logger.log("ConvertChuck2File infoXML:" + infoXML );

            // infoFile is reused here to hold the x_afsteps text before it is parsed into steps.
            infoXML=AppUtils.extractVcTagValue(infoXML,"x_afinfo");
            infoFile=AppUtils.extractVcTagValue(infoXML,"x_afsteps");
            String checkSizeStr=AppUtils.extractVcTagValue(infoXML,"x_cfsize");

            steps=0;
            if(!AppUtils.isNullOrEmpty(infoFile))
                steps = Integer.parseInt(infoFile);
            checkSize=-1;
            if(!AppUtils.isNullOrEmpty(checkSizeStr))
                checkSize=Long.parseLong(checkSizeStr);

            Logger.log("ConvertChuck2File steps:" + steps );

            // Data chunks are numbered from 1 because .p0 holds the metadata.
            for(int i=1; i<=steps;i++)
            {
                Logger.log("Writing chuck:"+i );

                String strb64data=AppUtils.readFileText(newFile.getAbsolutePath()+".p"+i);
                Logger.log("chunkId:"+i+", str length:"+strb64data.length() );

                byte[] b64Data = Base64.decode(strb64data, Base64.DEFAULT);

                Logger.log("b64Data length:" + b64Data.length );

                os.write(b64Data);
            }

            os.close();

            File newFileSize=new File(strTmpFile);

            Logger.log("newFileSize Size:"+newFileSize.length() );
            Logger.log("newFileSize checkSize:"+checkSize );

            if( newFileSize.length()==checkSize )
            {
                Logger.log("File size is correct, move to the item location.");
                try
                {
                    String dstFolder2 = getItemFolder(ctx, parentType, item_rowid, android_key, true);
                    File dstDir = new File(dstFolder2);

                    Logger.log("Delete old files from dest location:" + dstDir.getAbsolutePath());

                    // Every file in the key's folder whose name starts with the target name is
                    // removed. This clears the old file and its .vc_info and .vc_enc before the
                    // new one moves in, and it also removes any other name with that prefix, such
                    // as a.pdf.old for a.pdf.
                    File[] subFiles = dstDir.listFiles();
                    for (int i = 0; i < subFiles.length; i++)
                    {
                        if( !subFiles[i].isDirectory() &&
                        subFiles[i].getName().startsWith(chunk_file) )
                        {
                            subFiles[i].delete();
                            Logger.log("File Deleted:" + subFiles[i].getName() );
                        }
                    }

                    Logger.log("Moving files from Temp location:" + strTmpFile );

                    newFileSize=new File(strTmpFile);
                    File dstFile=new File(dstFolder2 + "/" + chunk_file);

                    // createFileMetaInfo runs after the rename, so the sidecar describes the file
                    // at its final location.
                    newFileSize.renameTo(dstFile);
                    createFileMetaInfo(parentType,item_rowid,dstFile);

                    // Special builds encrypt encryptable files at once, leaving only .vc_enc and
                    // .vc_info in the folder.
                    if( AppSettings.isSpecialBuild(ctx) && isEncryptable(dstFile.getAbsolutePath()) )
                        processFileFolder(ctx, parentType, item_rowid, dstFile);

                    // The supplied time is formatted, converted from UTC by AppUtils and set as
                    // the file's modification time. A failure here is logged and does not fail the
                    // assembly.
                    if(cal!=null) {
                        try {
                            String file_lmt = AppUtils.formatDateTimeWithSeconds(cal);
                            file_lmt = AppUtils.convertFromUtc(file_lmt);

                            Logger.log( "ConvertChuck2File, Set File LMT/filename:"+file_lmt+"/" + dstFile.getAbsolutePath());
                            dstFile.setLastModified(AppUtils.parseDate(file_lmt).getTimeInMillis());
                        }
                        catch (Exception exp) {
                            Logger.log("Set file LMT Error:" + exp.getMessage());
                        }
                    }

                    // Removes the staging folder, with every chunk file and the assembled copy,
                    // once the file is in place.
                    deleteRecursively(new File(dstFolder));

                    Logger.log("File are saved to destination." );

                    return true;
                }
                catch(Exception exp)
                {
                    Logger.log("Move File to Dest Error:" + exp.getMessage() );
                }
            }
            else
            {
                Logger.log("Size is not correct, delete the tmp files");

                File delFile=new File(strTmpFile);
            }
        }
        catch(Exception exp)
        {
            Logger.log("ConvetChuck2File Error:" + exp.getMessage() );
        }

        Logger.log("File are not saved to destination." );

        return false;
    }


    /**
     * Decrypts <name>.vc_enc to <name> with the app key and keeps the result only if its MD5
     * equals the x_cfmd5 in <name>.vc_info. On a match the encrypted copy is deleted, otherwise
     * the decrypted output is. Files without the .vc_enc suffix count as done and return true; a
     * missing file or an error returns false.
     */
    public static boolean decryptFile( Context ctx, Handler hdlStatusUpdate, File orgFile )
    {
        try
        {
            Logger.log("decFile:" + orgFile.getAbsolutePath() );

            if( orgFile.getAbsolutePath().endsWith(".vc_enc")==false )
            {
                Logger.log("This is not encrypted file, skip" );
                return true;
            }

            if( orgFile.exists() ) {
                String encFile = orgFile.getAbsolutePath();
                // Strips the suffix, so a.pdf.vc_enc becomes a.pdf, and the sidecar is looked up
                // under that plain name.
                String decFile = encFile.substring(0, encFile.length()-".vc_enc".length());

                Logger.log("decFile strOrgFile:" + decFile );

                File newFile = new File(decFile);

                StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Decrypting File:" + newFile.getName());
                String strInfo = AppUtils.readFileText(decFile + ".vc_info");
                Logger.log("decFile strInfo:" + strInfo);
                String strMD5 = AppUtils.extractVcTagValue(strInfo, "x_cfmd5");

                AesCrypto dec = new AesCrypto(AppSettings.getEncryptionKey(ctx));
                dec.decryptFileWithoutProgress( ctx, orgFile.getAbsolutePath(), newFile.getAbsolutePath());

                String strReMD5 = computeMd5(newFile);
                if (AppUtils.isEqualNullSafe(strMD5, strReMD5))
                {
                    orgFile.delete();
                    Logger.log("decFile, successfully.");
                    return true;
                }
                else {
                    newFile.delete();
                    Logger.log("decFile, failed. Invalid MD5." );
                    return false;
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("decFile Error:" + exp.getMessage());
        }

        return false;
    }


    /**
     * For an imported item with a non-negative row id, runs attachment reconciliation when
     * AppSettings reports it available for the item type. If downloads were queued and
     * bStartService is set, the attachments service starts in 10 seconds, and any per-file
     * acknowledgements go back to the sender. Returns whether downloads were queued; a negative
     * row id or an error returns false.
     */
    public static boolean syncFilesWhenImport(TaskDatabase taskdb, int item_type, long item_rowid, MessageEntity msgEnt, boolean bStartService)
    {
        try
        {
            Logger.log("SyncFilesWhenImport item_rowid:" + item_rowid );

            Logger.log("SyncFilesWhenImport startAttachmentServiceNow:" + bStartService );

            if( item_rowid >=0 )
            {
                String attachmentOutlookData="";
                if(AppSettings.isAvailable(taskdb.context, item_type))
                {
                    attachmentOutlookData=syncFilesFromOutlook( taskdb,
                            msgEnt.syncType,
                            msgEnt.fromUser,
                            item_type,
                            item_rowid,
                            msgEnt.messageXml);
                }

                // When the feature is unavailable the result is an empty string, so both tag
                // lookups below find nothing.
                boolean bAttchFilesAdded=AppUtils.parseBoolean(AppUtils.extractVcTagValue(attachmentOutlookData,"x_rtnStatus"));
                Logger.log("SyncFilesWhenUpdate bAttachmentsAdded:"+bAttchFilesAdded );

                if(bStartService && bAttchFilesAdded)
                    startAttachmentsServiceSoon( taskdb.context );

                String strAFiles=AppUtils.extractVcTagValue(attachmentOutlookData,"x_afiles");
                if(!AppUtils.isNullOrEmpty(strAFiles) )
                {
                    strAFiles= AppUtils.wrapXMLField("x_afiles", strAFiles );

                    SyncMessageSender.sendSyncItemAckResult( taskdb,
                            msgEnt.fromUser,
                            msgEnt.guid,
                            msgEnt.itemType,
                            msgEnt.message,
                            strAFiles);
                }

                return bAttchFilesAdded;
            }
        }
        catch (Exception exp)
        {
            Logger.log("SyncFilesWhenUpdate Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * True only for an existing directory with no entries. Files, missing paths and directories
     * where list returns null all give false; in the last case the length access throws inside the
     * try.
     */
    public static boolean isEmptyDirectory(File orgFile)
    {
        try
        {
            if (orgFile.isDirectory())
            {
                if( orgFile.list().length>0 )
                    return false;
                else
                    return true;
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }


    /**
     * Creates the destination's parent folders before renaming, so a move into a new item folder
     * does not need a separate mkdirs.
     */
    public static boolean moveFile(File src, File dst)
    {
        try
        {
            Logger.log("move src:" + src.getAbsolutePath() );
            Logger.log("move dst:" + dst.getAbsolutePath() );
            Logger.log("move dst.getParent():" + dst.getParent() );

            new File(dst.getParent()).mkdirs();

            src.renameTo(dst);
            return true;
        }
        catch (Exception exp)
        {
            Logger.log("Move File Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Only images count as playable here; getItemDefaultPicture uses this to choose an item's
     * picture.
     */
    public static boolean isPlayableMedia(String filePath)
    {
        return MessageHelper.isImageFile(filePath);
    }

    /**
     * Builds the same x_afinfo block as getFileMetaInfo, but the UTC modification time and the MD5
     * are read from the file itself and no check_sum is written. The step count uses the 150 KB
     * chunk size, so a 400000-byte file gives 3.
     */
    public static String buildFileMetaInfo( int nItemType, long nItemRowID, File orgFile )
    {
        try
        {
            Logger.log("GetFileMetaInfo file:"+orgFile.getAbsolutePath());

            long fileSize = orgFile.length();
            int steps = getFileStepCount(orgFile);

            Logger.log("WriteFileMetaData:" + orgFile.getAbsolutePath());
            Logger.log("fileSize:" + fileSize);
            Logger.log("steps:" + steps);

            String strInfo =AppUtils.wrapXMLField("x_afItemType", Integer.toString(nItemType));
            strInfo +=AppUtils.wrapXMLField("x_afItemRowid", Long.toString(nItemRowID));
            strInfo +=AppUtils.wrapXMLField("x_afsteps", Integer.toString(steps) );
            strInfo +=AppUtils.wrapXMLField("x_cfsize", Long.toString(fileSize) );
            strInfo +=AppUtils.wrapXMLField("x_aflmt", getFileLastModified(orgFile) );
            strInfo +=AppUtils.wrapXMLField("x_cfmd5", computeMd5(orgFile));
            strInfo =AppUtils.wrapXMLField("x_afinfo", strInfo);

            return strInfo;
        }
        catch (Exception exp)
        {
            Logger.log("GetFileMetaInfo Error:" + exp.getMessage());
        }

        return "";
    }

    /**
     * Returns <external storage>/<fixed app folder>/<package name>, created if missing. If that
     * throws, the path falls back to a fixed folder name, which is not created.
     */
    public static String getAppBasePath(Context ctx)
    {
        String strBase="";
        try
        {
            strBase = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/talvevo/" + ctx.getPackageName();

            File dir = new File(strBase);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        catch (Exception exp)
        {
            Logger.log("getAppBasePath Error:"+exp.getMessage());
            strBase=Environment.getExternalStorageDirectory().getAbsolutePath()+"/talvevo/vcorganizer";
        }

        return strBase;
    }

    /**
     * Returns <app base>/vault. The folder and its .nomedia marker are created only when
     * bForceDownload is set, so callers that only compute paths pass false. Returns null if
     * creation throws.
     */
    public static String getVaultPath( Context ctx, boolean bForceDownload )
    {
        try
        {
            String strVault = getAppBasePath(ctx) + "/vault";

            if(bForceDownload)
            {
                File vaultDir = new File(strVault);
                if (!vaultDir.exists()) {
                    vaultDir.mkdirs();
                }

                File nomedia = new File(vaultDir, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            }

            return strVault;
        }
        catch (Exception exp)
        {
            Logger.log("getBaseVault Error:" + exp.getMessage());
        }

        return null;
    }

    /**
     * Schedules AttachmentsService to start nStartSecond seconds from now with an exact wake-up
     * alarm. Each call builds the PendingIntent from the same request code and Intent, so cancel
     * removes any earlier schedule and only the latest start time is kept. Example: two calls with
     * 10, made 5 seconds apart, start the service once, 15 seconds after the first call.
     */
    public static void startAttachmentsService( Context ctx, int nStartSecond )
    {
        try {
            Logger.log( "AttachmentsService startSecond:" + nStartSecond);

            Intent attachIntent = new Intent(ctx, AttachmentsService.class);

            PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, attachIntent, 0);
            AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

            // cancel existing scheduling
            manager.cancel(pendingIntent);

            // reschedule
            GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
            gc.add(Calendar.SECOND, nStartSecond);

            // RTC_WAKEUP uses wall-clock time and wakes the device, and this setter keeps the
            // alarm exact while the device is idle.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, gc.getTimeInMillis(), pendingIntent);

            Logger.log("AttachmentsService will be started at :" + AppUtils.formatDateTimeWithSeconds(gc));
        }
        catch (Exception exp)
        {
            Logger.log("StartAttachmentsService Error:"+exp.getMessage());
        }
    }

    /**
     * Counterpart of encryptFileWithKey: it decrypts with an explicit key and creates the target's
     * parent folder. The backup code calls it with both the app key and the backup key.
     */
    private static void decryptFileWithKey( Context ctx, String key, File encFile, File decFile)
    {
        if( !decFile.getParentFile().exists() )
            decFile.getParentFile().mkdirs();

        AesCrypto enc=new AesCrypto(key);
        enc.decryptFileWithoutProgress(ctx, encFile.getAbsolutePath(), decFile.getAbsolutePath() );
    }

    /**
     * Deletes the entire local vault, checkout copies included, then restores item types 1, 3, 2
     * and 4 from the backup in that order. Anything absent from the backup is gone afterwards.
     */
    public static void restoreAttachmentsFromBackup(Handler hdlStatusUpdate, TaskDatabase taskdb, String key, boolean bEncryptedMode, FileCopyCallback callback)
    {
        try
        {
            deleteRecursively(new File(getVaultPath(taskdb.context, false)));

            backupRestoreVault( hdlStatusUpdate, taskdb, 1, key, bEncryptedMode, false, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 3, key, bEncryptedMode, false, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 2, key, bEncryptedMode, false, callback );
            backupRestoreVault( hdlStatusUpdate, taskdb, 4, key, bEncryptedMode, false, callback );
        }
        catch (Exception exp)
        {
            Logger.log("copyAttachments2Backup Error: " + exp.getMessage() );
        }
    }


    /**
     * Copies one attachment into the backup vault, skipping it when the backup already looks
     * current. When isFileAvailable holds, the local copy is taken from .vc_enc and decrypted with
     * the app key; otherwise the plain file is used, and each source has a plain and an encrypted
     * backup form. Encrypted backups are written as .vc_enc with the given key plus a .vc_info
     * carrying the MD5 and password checksum; plain backups are the file plus .vc_info_pf. Written
     * files are then pushed through the callback when there is one.
     */
    private static void copyFileToBackup( Handler hdlStatusUpdate, String baseBackupDir, Context ctx, int item_type, long item_rowid, AttachEntity attachEnt, String key, boolean bEncryptedMode, FileCopyCallback callback)
    {
        try
        {
            String strStoreFolder = AttachmentUtils.getVaultPath(ctx, false) + "/";
            String bakBaseFolder = baseBackupDir + "/vault/";
            String bakFilePath = bakBaseFolder + attachEnt.file.getAbsolutePath().substring(strStoreFolder.length());

            File orgFile = attachEnt.file;
            File bakFile = new File(bakFilePath);
            File encFile = new File(attachEnt.file.getAbsolutePath()+".vc_enc");
            File vcEncFile = new File(bakFilePath+".vc_enc");
            File infoFile=new File(attachEnt.file.getAbsolutePath()+".vc_info");
            File vcInfoFile = new File(bakFilePath+".vc_info");
            File vcInfoPf = new File(bakFilePath+".vc_info_pf");

            // The current backup password's checksum is stored as check_sum in encrypted backups,
            // so a password change is caught on the next run.
            String strPassword = BackupManager.getPasswordChecksum(ctx);
            String strLog = "";

            Logger.log("CopyFileToBackup bakFilePath:" + bakFilePath);
            Logger.log("CopyFileToBackup, encryptedMode:"+bEncryptedMode);

            try
            {
                // The backup folder and its .nomedia are prepared in their own try; a failure here
                // is logged and the copy still goes ahead.
                if (!bakFile.getParentFile().exists()) {
                    bakFile.getParentFile().mkdirs();
                }

                File nomedia = new File(bakFile.getParentFile(), ".nomedia");
                Logger.log("CopyFileToBackup nomediaFile:" + nomedia);

                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (Exception exp) {
                Logger.log("Create nomediaFile file Error:" + exp.getMessage());
            }

            if(attachEnt.isFileAvailable())
            {
                String lmtInfo=AppUtils.readFileText(infoFile.getAbsolutePath());
                String orgMD5 = AppUtils.extractVcTagValue(lmtInfo, "x_cfmd5");
                String orgLMT = AppUtils.extractVcTagValue(lmtInfo, "x_aflmt");
                String orgSize = AppUtils.extractVcTagValue(lmtInfo, "x_cfsize");

                String infoStr = AppUtils.readFileText(vcInfoFile.getAbsolutePath());
                String bkMD5 = AppUtils.extractVcTagValue(infoStr, "x_cfmd5");
                String bkPassword = AppUtils.extractVcTagValue(infoStr, "check_sum");

                if( !bEncryptedMode )
                {
                    Logger.log( "CopyFileToBackup, from Encrypted file to Plain file.");

                    // The plain backup is refreshed when missing or when its length differs from
                    // the x_cfsize recorded locally; for example, a recorded 5000 against a
                    // 4800-byte backup triggers a copy. An unparsable size throws, and the outer
                    // catch skips the file.
                    if(!bakFile.exists() || bakFile.length()!=Long.parseLong(orgSize))
                    {
                        StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName());

                        Logger.log( "CopyFileToBackup, target file doesn't exist, need backup.");

                        AttachmentUtils.decryptFileWithKey(ctx, AppSettings.getEncryptionKey(ctx), encFile, bakFile);

                        Logger.log("CopyFileToBackup, from Encrypted file to Plain file, DONE.");

                        AttachmentUtils.copyFile(infoFile, vcInfoPf);

                        if( callback!=null )
                        {
                            callback.copyFileToVault(bakFile, bakFile.getAbsolutePath().replace(bakBaseFolder,""));
                            callback.copyFileToVault(vcInfoPf, vcInfoPf.getAbsolutePath().replace(bakBaseFolder, ""));
                        }
                    }
                }
                else
                {
                    Logger.log( "CopyFileToBackup, from Encrypted file to Encrypted file.");

                    boolean bNeedBackup=false;
                    if( AppUtils.isNullOrEmpty(bkMD5) )
                    {
                        Logger.log( "CopyFileToBackup, empty target info, need backup.");
                        bNeedBackup=true;
                    }

                    // A checksum now where none was stored, or a stored checksum where none is set
                    // now, forces a backup. Otherwise, differing checksums do.
                    if( (!bNeedBackup && AppUtils.isNullOrEmpty(bkPassword) && !AppUtils.isNullOrEmpty(strPassword)) ||
                            (!AppUtils.isNullOrEmpty(bkPassword) && AppUtils.isNullOrEmpty(strPassword)) )
                    {
                        strLog="CopyFileToBackup, current checksum is not empty, need backup.";
                        Logger.log(strLog);
                        bNeedBackup=true;
                    }
                    else if( !bNeedBackup && !AppUtils.isEqualNullSafe(strPassword, bkPassword) )
                    {
                        strLog="CopyFileToBackup,  checksum is not equal, need backup.";
                        Logger.log(strLog);
                        bNeedBackup=true;
                    }

                    // A missing encrypted backup, or one whose length differs from the local
                    // .vc_enc, is also redone.
                    if( (!bNeedBackup && !vcEncFile.exists()) ||
                            (vcEncFile.exists() && encFile.length()!=vcEncFile.length()) )
                    {
                        Logger.log( "CopyFileToBackup, target file doesn't exist, need backup.");
                        bNeedBackup=true;
                    }

                    if( !bNeedBackup && AppUtils.isEqualNullSafe(orgMD5, bkMD5)==false )
                    {
                        Logger.log( "CopyFileToBackup, target file md5 doesn't match, need backup.");
                        bNeedBackup=true;
                    }

                    Logger.log("CopyFileToBackup,need2Backup:"+bNeedBackup);
                    if(bNeedBackup)
                    {
                        StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName());
                        // The plain bakFile is only a staging copy between the two keys. It is
                        // deleted once the backup-key copy and its info are written.
                        AttachmentUtils.decryptFileWithKey(ctx, AppSettings.getEncryptionKey(ctx), encFile, bakFile);
                        AttachmentUtils.encryptFileWithKey(ctx, key, bakFile, vcEncFile);

                        // The info records the vault's MD5 and time, so the next MD5 comparison is
                        // against the original content.
                        String orgVCInfo = AttachmentUtils.getFileMetaInfo(item_type, item_rowid, orgMD5, orgLMT, strPassword, bakFile);
                        AttachmentUtils.writeToFile(bakFilePath + ".vc_info", orgVCInfo);

                        bakFile.delete();

                        strLog = "CopyFileToBackup, from Encrypted file to Encrypted file, DONE.";

                        if( callback!=null )
                        {
                            callback.copyFileToVault(vcEncFile, vcEncFile.getAbsolutePath().replace(bakBaseFolder,""));
                            callback.copyFileToVault(vcInfoFile, vcInfoFile.getAbsolutePath().replace(bakBaseFolder, ""));
                        }
                    }
                }
            }
            else{

                String infoStr = AppUtils.readFileText(vcInfoFile.getAbsolutePath());
                String bkMD5 = AppUtils.extractVcTagValue(infoStr, "x_cfmd5");
                String bkPassword = AppUtils.extractVcTagValue(infoStr, "check_sum");
                String sizeStr = AppUtils.extractVcTagValue(infoStr, "x_cfsize");

                long bakFileSize=-1;
                try
                {
                    bakFileSize =Long.parseLong(sizeStr);
                }
                catch(Exception exp)
                {

                }
                Logger.log("bakFileSize:" + bakFileSize);

                // Non-encryptable types, meaning images and media, are always backed up plain,
                // even in encrypted mode.
                if( !bEncryptedMode || AttachmentUtils.isEncryptable(orgFile.getAbsolutePath())==false )
                {
                    Logger.log( "CopyFileToBackup, from Pain file to Plain file.");

                    // Plain-to-plain copies check only whether the backup exists and whether its
                    // length matches.
                    if(!bakFile.exists() || bakFile.length()!=orgFile.length())
                    {
                        StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName());
                        AttachmentUtils.copyFile(orgFile, bakFile);

                        Logger.log("CopyFileToBackup, from Pain file to Plain file, DONE.");

                        AttachmentUtils.copyFile(infoFile, vcInfoPf);

                        if( callback!=null )
                        {
                            callback.copyFileToVault(bakFile, bakFile.getAbsolutePath().replace(bakBaseFolder,""));
                            callback.copyFileToVault(vcInfoPf, vcInfoPf.getAbsolutePath().replace(bakBaseFolder, ""));
                        }
                    }
                }
                else
                {
                    Logger.log( "CopyFileToBackup, from Plain file to Encrypted file.");

                    boolean bNeedBackup=false;
                    if( AppUtils.isNullOrEmpty(bkMD5) )
                    {
                        Logger.log( "CopyFileToBackup, empty target info, need backup.");
                        bNeedBackup=true;
                    }

                    if( (!bNeedBackup && AppUtils.isNullOrEmpty(bkPassword) && !AppUtils.isNullOrEmpty(strPassword)) ||
                            (!AppUtils.isNullOrEmpty(bkPassword) && AppUtils.isNullOrEmpty(strPassword)) )
                    {
                        strLog="CopyFileToBackup, current checksum is not empty, need backup.";
                        Logger.log(strLog);
                        bNeedBackup=true;
                    }
                    else if( !bNeedBackup && !AppUtils.isEqualNullSafe(strPassword, bkPassword) )
                    {
                        strLog="CopyFileToBackup,  checksum is not equal, need backup.";
                        Logger.log(strLog);
                        bNeedBackup=true;
                    }

                    // Here the stored backup size x_cfsize is compared with the plain local file,
                    // because that is the size written into the backup info.
                    if( !bNeedBackup && (!vcEncFile.exists() ||
                            (vcEncFile.exists() && orgFile.length()!=bakFileSize)) )
                    {
                        Logger.log( "CopyFileToBackup, target file doesn't exist or size doen't match, need backup.");
                        bNeedBackup=true;
                    }

                    if(bNeedBackup)
                    {
                        StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Copying File:" + orgFile.getName());
                        AttachmentUtils.encryptFileWithKey(ctx, key, orgFile, vcEncFile);

                        // The MD5 is computed fresh from the plain file, because this branch has
                        // no recorded encrypted source.
                        String orgMD5=computeMd5(orgFile);
                        String infoStr2 = AppUtils.readFileText(infoFile.getAbsolutePath());
                        String orgVCInfo = AttachmentUtils.getFileMetaInfo(item_type, item_rowid, orgMD5, AppUtils.extractVcTagValue(infoStr2,"x_aflmt"), strPassword, orgFile);
                        AttachmentUtils.writeToFile(vcInfoFile.getAbsolutePath(), orgVCInfo);

                        strLog = "CopyFileToBackup, from Plain file to Encrypted file, DONE.";

                        if( callback!=null )
                        {
                            callback.copyFileToVault(vcEncFile, vcEncFile.getAbsolutePath().replace(bakBaseFolder,""));
                            callback.copyFileToVault(vcInfoFile, vcInfoFile.getAbsolutePath().replace(bakBaseFolder, ""));
                        }
                    }
                }
            }

            if (strLog != null && strLog.length() > 0)
                Logger.log(strLog);
        }
        catch (Exception exp)
        {
            Logger.log("CopyFileToBackup Error:" + exp.getMessage());
        }
    }


    /**
     * Encrypts a plain attachment to <name>.vc_enc with the app key and deletes the plain file,
     * but only when its .vc_info exists; decryptFile later checks the result against that
     * sidecar's MD5. Already-encrypted names, non-encryptable types and files without a sidecar
     * return true untouched. A failed encryption deletes the partial .vc_enc and returns false.
     */
    public static boolean encryptFile( Context ctx, Handler hdlStatusUpdate, File orgFile )
    {
        try
        {
            Logger.log("encFile:" + orgFile.getAbsolutePath() );

            if( orgFile.getAbsolutePath().endsWith(".vc_enc"))
                return true;

            if(!isEncryptable(orgFile.getAbsolutePath())) {
                Logger.log("encFile, file is cannot be encrypted.");
                return true;
            }

            File orgFileInfo = new File(orgFile.getAbsolutePath() + ".vc_info");
            if( orgFileInfo.exists() && orgFile.exists() ) {

                StatusMessenger.sendStatusMessage(hdlStatusUpdate, "Encrypting File:" + orgFile.getName());

                AesCrypto enc = new AesCrypto(AppSettings.getEncryptionKey(ctx));
                if( !enc.encryptFileWithoutProgress( ctx, orgFile.getAbsolutePath(), orgFile.getAbsolutePath() + ".vc_enc") )
                {
                    new File(orgFile.getAbsolutePath() + ".vc_enc").delete();
                    return false;
                }

                orgFile.delete();

                Logger.log("encFile, file is encrypted.");

                return true;
            }

            Logger.log("encFile, file doesn't exist.");
            return true;
        }
        catch (Exception exp)
        {
            Logger.log("encFile Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Decrypts an encrypted attachment into its checkout twin and copies the .vc_info beside it.
     * If a checkout copy exists whose .vc_info MD5 equals the vault's, nothing is redone, so
     * changes made to the checkout copy survive repeated checkouts. Returns false for files with
     * no .vc_enc copy or on error.
     */
    public static boolean checkoutFile( Context ctx, File orgFile )
    {
        try
        {
            if( AttachmentUtils.isEncryptedFile(orgFile))
            {
                String checkoutFileStr=AttachmentUtils.getItemCheckoutFile(ctx, orgFile.getAbsolutePath());

                File checkoutFile=new File(checkoutFileStr);
                if( checkoutFile.exists() )
                {
                    String strDecFileInfo=AppUtils.readFileText( checkoutFile.getAbsolutePath()+".vc_info" );
                    Logger.log("checkoutFile strDecInfo:" + strDecFileInfo);
                    String strDecFileMD5=AppUtils.extractVcTagValue(strDecFileInfo, "x_cfmd5");

                    String strOrgFileInfo=AppUtils.readFileText(orgFile.getAbsolutePath()+".vc_info" );
                    Logger.log("checkoutFile strInfo:" + strOrgFileInfo );
                    String strOrgFileMD5=AppUtils.extractVcTagValue(strOrgFileInfo, "x_cfmd5");

                    if( AppUtils.isEqualNullSafe(strOrgFileMD5, strDecFileMD5) )
                    {
                        Logger.log("checkoutFile File with same MD5, no need to checkout again.");
                        return true;
                    }
                }

                checkoutFile.getParentFile().mkdirs();

                // A failure to create .nomedia is ignored, and the decryption still runs.
                try {
                    File nomedia = new File(checkoutFile.getParentFile(), ".nomedia");
                    if (!nomedia.exists())
                        nomedia.createNewFile();
                }
                catch(Exception exp)
                {

                }

                AesCrypto dec=new AesCrypto(AppSettings.getEncryptionKey(ctx));
                dec.decryptFileWithoutProgress(ctx, orgFile.getAbsolutePath()+".vc_enc", checkoutFile.getAbsolutePath());

                String infoFileSrc=orgFile.getAbsolutePath()+".vc_info";
                String infoFileTrg=checkoutFile.getAbsolutePath()+".vc_info";
                File infoOrgFile=new File(infoFileSrc);
                File infoDecFile=new File(infoFileTrg);
                copyFile( infoOrgFile, infoDecFile );

                Logger.log("Checkout Done." );
                return true;
            }
        }
        catch (Exception exp)
        {
            Logger.log("Checkout Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Deletes a directory tree depth first. A null argument or a plain file returns false without
     * deleting, and a missing path returns true. The first entry that cannot be deleted stops the
     * walk with false and leaves the rest in place.
     */
    public static boolean deleteRecursively(File dir)
    {
        if (dir == null)
            return false;

        if (!dir.exists())
            return true;

        if (!dir.isDirectory())
            return false;

        String[] children = dir.list();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                File dirTest2=new File(dir, children[i]);

                boolean success;
                if (dirTest2.isDirectory())
                    success = deleteRecursively(dirTest2);
                else
                    success = dirTest2.delete();

                if (!success)
                    return false;
            }
        }

        return dir.delete();
    }

    /**
     * Copies bytes through a 1 KB buffer, creating the destination's parent folders and
     * overwriting any existing destination. Returns false on any error.
     */
    public static boolean copyFile( File src, File dst )
    {
        try
        {
            Logger.log("Copy src:" + src.getAbsolutePath() );
            Logger.log("Copy dst:" + dst.getAbsolutePath() );
            Logger.log("move dst.getParent():" + dst.getParent() );

            new File(dst.getParent()).mkdirs();

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];

            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();

            return true;
        }
        catch (Exception exp)
        {
            Logger.log("Copy File Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * True for names ending exactly in ".3gp"; the check is case-sensitive, so ".3GP" fails. Names
     * shorter than four characters make substring throw, which is logged and gives false.
     */
    public static boolean isVoiceFile(String name)
    {
        if(name==null)
            return false;

        try
        {
            if (name.substring(name.length() - ".3gp".length()).compareTo(".3gp") == 0)
                return true;
        }
        catch (Exception exp)
        {
            Logger.log("isVoiceFile Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Streams the file through MD5 in 8 KB blocks and returns 32 lowercase hex digits. BigInteger
     * drops leading zero digits, so the string is left-padded with "0" to 32; a digest starting
     * with byte 0x0a would otherwise give 31 characters. Returns null if the digest or the file
     * cannot be opened, or if reading fails.
     */
    public static String computeMd5(File orgFile)
    {
        MessageDigest digest = null;
        InputStream fis = null;
        byte[] buffer = new byte[8192];
        int numRead;

        try
        {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Logger.log("Exception while getting digest:" + e.getMessage() );
            return null;
        }

        try
        {
            fis = new FileInputStream(orgFile);
        } catch (Exception e) {
            Logger.log("Exception while getting FileInputStream: " + e.getMessage() );
            return null;
        }

        try
        {
            while ((numRead = fis.read(buffer)) > 0)
            {
                digest.update(buffer, 0, numRead);
            }

            byte[] md5bytes = digest.digest();

            BigInteger bigInt = new BigInteger(1, md5bytes);
            return String.format("%32s", bigInt.toString(16)).replace(' ', '0');

        } catch (Exception e) {

        } finally {
            try
            {
                fis.close();
            } catch (Exception e) {
                Logger.log("Exception on closing MD5 input stream:" + e.getMessage() );
            }
        }

        return null;
    }

    /**
     * Asks the media scanner to index the last camera capture at captureFilePath, which
     * executeAction must have set.
     */
    public static void refreshCapturedImage( Context ctx )
    {
        try
        {
            Logger.log("RefreshCapturedImage:"+captureFilePath );

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile( new File(captureFilePath) );
            mediaScanIntent.setData(contentUri);
            ctx.sendBroadcast(mediaScanIntent);
        }
        catch(Exception exp)
        {
            Logger.log("RefreshCapturedImage Error:"+exp.getMessage());
        }
    }


    /**
     * Removes the checkout copy of an encrypted attachment and its .vc_info, then prunes emptied
     * parent folders up to the checkout root. Files with no .vc_enc copy are left alone.
     */
    public static void deleteCheckoutFile(Context ctx, File orgFile )
    {
        try
        {
            if( AttachmentUtils.isEncryptedFile(orgFile))
            {
                Logger.log("checkinFile, orgFile:" + orgFile.getAbsolutePath());

                File decFile = new File(getItemCheckoutFile(ctx, orgFile.getAbsolutePath()));

                File decInfo = new File(decFile.getAbsolutePath() + ".vc_info");
                if (decInfo.exists())
                    decInfo.delete();

                if (decFile.exists())
                    decFile.delete();

                deleteUntilCheckout(ctx, decFile.getParentFile());

                Logger.log("checkinFile, are deleted.");
            }
        }
        catch (Exception exp)
        {
            Logger.log("deleteCheckFile Error:" + exp.getMessage());
        }
    }


    /**
     * Only files that are neither media nor images get encrypted, and a null name never does.
     */
    public static boolean isEncryptable(String strFile)
    {
        if( strFile==null )
            return false;

        if( !MessageHelper.isMediaFile(strFile) && !MessageHelper.isImageFile(strFile))
        {
            return true;
        }

        return false;
    }

    /**
     * Uses a fixed 10-second delay, called after new downloads are queued.
     */
    public static void startAttachmentsServiceSoon( Context ctx )
    {
        startAttachmentsService(ctx, 10);
    }

    /**
     * Writes an edited checkout copy back into the vault. Metadata is rebuilt from the checkout
     * file, keeping item type and row id from the vault's .vc_info (-1 each if unparsable). The
     * copy is then encrypted over <name>.vc_enc, the new info written and the checkout copy
     * deleted. If encryption fails, false is returned and the old info and checkout copy stay.
     */
    public static boolean checkinFile(Context ctx, File orgFile )
    {
        try
        {
            if( AttachmentUtils.isEncryptedFile(orgFile))
            {
                File decFile = new File(getItemCheckoutFile(ctx, orgFile.getAbsolutePath()));

                if( decFile.exists() )
                {
                    Logger.log("checkinFile, decFile:" + decFile.getAbsolutePath());

                    String strInfo=AppUtils.readFileText(orgFile.getAbsolutePath()+".vc_info" );

                    int item_type=-1;
                    long item_rowid=-1;
                    try
                    {
                        item_type = Integer.parseInt( AppUtils.extractVcTagValue(strInfo, "x_afItemType"));
                        item_rowid = Long.parseLong( AppUtils.extractVcTagValue(strInfo, "x_afItemRowid"));
                    }
                    catch(Exception exp)
                    {
                        Logger.log("checkinFile, Get ItemType and ItemRowid Error:"+exp.getMessage() );
                    }

                    String strDecFileInfo=buildFileMetaInfo( item_type, item_rowid, decFile );
                    Logger.log("checkinFile, strDecFileInfo:"+strDecFileInfo );

                    AesCrypto enc=new AesCrypto(AppSettings.getEncryptionKey(ctx));
                    if( !enc.encryptFileWithoutProgress( ctx, decFile.getAbsolutePath(), orgFile.getAbsolutePath()+".vc_enc") )
                        return false;

                    writeToFile(orgFile.getAbsolutePath() + ".vc_info", strDecFileInfo);

                    deleteCheckoutFile(ctx, orgFile );

                    Logger.log("CheckIn Done." );

                    return true;
                }
            }
        }
        catch (Exception exp)
        {
            Logger.log("CheckIn Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * True when the plain file exists or a .vc_enc copy sits beside it.
     */
    public static boolean hasLocalOrEncryptedFile(File orgName)
    {
        if(orgName.exists())
            return true;

        return AttachmentUtils.isEncryptedFile(orgName);
    }

    /**
     * Checks only for <name>.vc_enc next to the name; the plain file need not exist.
     */
    public static boolean hasEncryptedCopy( String strFileName )
    {
        try
        {
            File orgFile = new File(strFileName);

            File encFile = new File(orgFile.getAbsolutePath() + ".vc_enc");
            if(encFile.exists())
                return true;
        }
        catch (Exception exp)
        {
            Logger.log("File Process Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Rewrites a plain file's .vc_info from its current contents, keeping item type and row id
     * from the existing info (-1 each if absent or unparsable). Missing files and .vc_enc names
     * are skipped with false.
     */
    public static boolean generateFileInfo(Context ctx, File orgFile)
    {
        try
        {
            if(orgFile.exists() && !orgFile.getAbsolutePath().endsWith(".vc_enc") )
            {
                Logger.log("generateFileInfo:" + orgFile.getAbsolutePath() );

                String strInfo=AppUtils.readFileText(orgFile.getAbsolutePath()+".vc_info" );

                int item_type=-1;
                long item_rowid=-1;
                try
                {
                    item_type = Integer.parseInt( AppUtils.extractVcTagValue(strInfo, "x_afItemType"));
                    item_rowid = Long.parseLong( AppUtils.extractVcTagValue(strInfo, "x_afItemRowid"));
                }
                catch(Exception exp)
                {
                    Logger.log("checkinFile, Get ItemType and ItemRowid Error:"+exp.getMessage() );
                }

                strInfo=buildFileMetaInfo( item_type, item_rowid, orgFile );
                Logger.log("generateFileInfo info:"+strInfo );

                writeToFile(orgFile.getAbsolutePath() + ".vc_info", strInfo);

                return true;
            }
        }
        catch (Exception exp)
        {
            Logger.log("generateFileInfo Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Here "encrypted" means only that a .vc_enc copy exists beside the name.
     */
    public static boolean isEncryptedFile(File orgFile)
    {
        return hasEncryptedCopy(orgFile.getAbsolutePath());
    }

    /**
     * Walks up from a folder, deleting each level while it is empty. It stops at the checkout
     * root, at the first non-empty or missing folder, or after six levels. Example: after removing
     * checkout/<table>/007/7/K/a.pdf, the folders K, 7, 007 and <table> go if empty, and the walk
     * stops at checkout.
     */
    private static void deleteUntilCheckout(Context ctx, File deletedFile )
    {
        try
        {
            String checkoutFolder = getCheckoutFolder( ctx, false );
            Logger.log("DeleteUntilCheckOut checkoutBased:"+checkoutFolder );

            for(int i=0;i<6;i++) {

                Logger.log( i+") DeleteUntilCheckOut:"+deletedFile.getAbsolutePath() );

                // The comparison is on absolute path strings, so the stop works only while the
                // path is spelled the way getCheckoutFolder builds it.
                if (AppUtils.isEqualNullSafe(checkoutFolder, deletedFile.getAbsolutePath())) {
                    Logger.log("Reach the based, stop.");
                    break;
                }

                if (AttachmentUtils.isEmptyDirectory(deletedFile))
                {
                    deletedFile.delete();
                    deletedFile=deletedFile.getParentFile();
                    Logger.log("DeleteUntilCheckOut file is deleted.");
                }
                else
                {
                    Logger.log("Directory is not empty, stop.");
                    break;
                }

            }
        }
        catch (Exception exp)
        {
            Logger.log("DeleteUntilCheckOut Error:" + exp.getMessage());
        }
    }

    /**
     * True when the message XML holds a non-empty x_afiles element; any error gives false.
     */
    public static boolean hasAttachments(String messageXml)
    {
        try
        {
            String attachmentXML = AppUtils.extractVcTagValue(messageXml, "x_afiles");
            return !AppUtils.isNullOrEmpty(attachmentXML);
        } catch (Exception exp) {

        }

        return false;
    }

    /**
     * Formats the file's modification time in local time with seconds and converts it to UTC
     * through AppUtils. Returns null for a missing file or on error.
     */
    public static String getFileLastModified( File file )
    {
        try
        {
            if(file.exists())
            {
                Calendar lmtDate=Calendar.getInstance();
                lmtDate.setTimeInMillis( file.lastModified() );

                String lmtStr=AppUtils.formatDateTimeWithSeconds(lmtDate);
                lmtStr=AppUtils.convertToUtc(lmtStr);
                return lmtStr;
            }
        }
        catch (Exception exp)
        {
            Logger.log("getFileLMT Error:" + exp.getMessage());
        }
        return null;
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the base
     * followed by a separator as a prefix. So the base itself, a sibling such as "<base>x" and
     * "<base>/../y" all give false, and any error also gives false.
     */
    private static boolean isInsideFolder(String baseFolder, File target)
    {
        try
        {
            String basePath = new File(baseFolder).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }
        catch (Exception exp)
        {
            Logger.log("isInsideFolder Error:" + exp.getMessage());
        }

        return false;
    }

    /**
     * Counts 150 KB chunks, rounding up: 400000 bytes give ceil(2.6) = 3, and an empty file gives
     * 0. 153600 is 1024 × 150, the chunk size read in getFileChunk.
     */
    private static int getFileStepCount(File orgFile)
    {
        try {
            return (int) Math.ceil((double) orgFile.length() / 153600); // calculate total number of chunks
        }
        catch(Exception exp)
        {
            Logger.log("GetFileStepSize Error:" + exp.getMessage());
            return -1;
        }
    }
}
