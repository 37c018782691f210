/*
 * Stores and loads the note, contacts and icon of one quick-text widget. They are kept as tagged
 * text in the data1 column of a qtext row keyed by the widget id. saveConfig is static and writes
 * straight to the database. loadConfig fills the instance fields that the getters return. The
 * setters change only those fields and persist nothing.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

public class QTextWidgetConfig {
    private String note = "";
    private String contacts = "";
    private String icon = "";

    public QTextWidgetConfig() {

    }

    /**
     * A null argument keeps the stored value when the row exists, and leaves out that tag when it
     * does not. Example: the stored row has note a and icon 3 but no contacts; saving note b with
     * null contacts and null icon writes note b and icon 3, and no contacts tag.
     */
    public static void saveConfig(Context context, int widgetId, String strNote, String strContacts, String strIcon){
        try
        {
            ContactDatabase dbHelper = new ContactDatabase(context);
            dbHelper.open();
            dbHelper.query( "qtext",widgetId);
            String data1="";
            String strId;
            if (dbHelper.getRowCount()==0){
                if (!(strNote==null)){
                    data1=data1+"<vc_field_qtext_note>"+strNote+"</vc_field_qtext_note>";
                }
                if (!(strContacts==null)){
                    data1=data1+"<vc_field_qtext_contacts>"+strContacts+"</vc_field_qtext_contacts>";
                }
                if (!(strIcon==null)){
                    data1=data1+"<vc_field_qtext_icon>"+strIcon+"</vc_field_qtext_icon>";
                }
                // Both branches use the same id, the widget id as text, which is handed to save.
                strId =Integer.toString(widgetId);
            }
            else{
                //If any are null, read from saved values, to preserve them
                String data=dbHelper.getString( "data1");
                String oldNote = AppUtils.getXMLValue(data, "vc_field_qtext_note");
                String oldContacts = AppUtils.getXMLValue(data, "vc_field_qtext_contacts");
                String oldIcon = AppUtils.getXMLValue(data, "vc_field_qtext_icon");

                //In case something is null, use old values
                if (strNote==null) strNote=oldNote;
                if (strIcon==null) strIcon=oldIcon;
                if (strContacts==null) strContacts=oldContacts;

                // An empty string is still written; a tag is dropped only when both the argument
                // and the stored value are null.
                if (!(strNote==null)){
                    data1=data1+"<vc_field_qtext_note>"+strNote+"</vc_field_qtext_note>";
                }
                if (!(strIcon==null)){
                    data1=data1+"<vc_field_qtext_icon>"+strIcon+"</vc_field_qtext_icon>";
                }
                if (!(strContacts==null)){
                    data1=data1+"<vc_field_qtext_contacts>"+strContacts+"</vc_field_qtext_contacts>";
                }

                strId =Integer.toString(widgetId);
            }
            dbHelper.save( "qtext",strId,null, null, data1,null);
            dbHelper.close();
        }
        catch (Exception ex)
        {
            Logger.log("updateWidgetConfig Error:"+ex.getMessage());
        }
    }

    public void loadConfig(Context context, int widgetId){
        try
        {
            Logger.log("QTextWidgetConf getQTextConfig:"+widgetId);
            ContactDatabase dbHelper = new ContactDatabase(context);
            dbHelper.open();
            dbHelper.query( "qtext",widgetId);
            // A missing row resets all three fields to empty strings.
            if (dbHelper.getRowCount()==0){
                note="";
                contacts="";
                icon="";
            }
            else{
                String data=dbHelper.getString( "data1");
                note = AppUtils.getXMLValue(data, "vc_field_qtext_note");
                contacts = AppUtils.getXMLValue(data, "vc_field_qtext_contacts");
                icon = AppUtils.getXMLValue(data, "vc_field_qtext_icon");
                // Any null tag value is replaced with an empty string.
                if (note==null) note="";
                if (contacts==null) contacts="";
                if (icon==null) icon="";
            }
            dbHelper.close();
            Logger.log("strNote:"+note);
            Logger.log("strIcon:"+icon);
            Logger.log("strContacts:"+contacts);
        }
        catch (Exception ex)
        {
            Logger.log("updateWidgetConfig Error:"+ex.getMessage());
        }
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns true when the note or the contacts is null or empty.
     */
    public boolean hasContent(){
        return (AppUtils.isNullOrEmpty(note) || AppUtils.isNullOrEmpty(contacts)) ;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIcon() {
        return icon;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContacts() {
        return contacts;
    }
}
