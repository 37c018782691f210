/*
 * Dialog button handler. On the positive button it deletes one stored draft version, picked by
 * index, id and text, through DraftStore. It then resets the image view, if one was given, to the
 * edit-field drawable.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

final class ConfirmDiscardNoteListener implements android.content.DialogInterface.OnClickListener {
    final Context context;
    final int index;
    final long id;
    final String text;
    final ImageView imageView;

    ConfirmDiscardNoteListener(Context context, int index, long id, String text, ImageView imageView){
        this.context = context;
        this.index = index;
        this.id = id;
        this.text = text;
        this.imageView = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons match no case and do nothing, so any choice except the positive one keeps
        // the draft.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    DraftStore.deleteDraftVersion(context, index, id, text);
                    if(imageView!=null) imageView.setImageResource(R.drawable.editfield);
                }catch(Exception ex){Logger.log("ConfirmDiscardNote onClick Error:"+ex.getMessage());}
                break;
        }
    }
}
