/*
 * Opens the ShowPicture activity for one attachment when its view is clicked, passing the stored
 * picture path as the "PICTURE" extra.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

import com.talvevo.vcorganizer.messaging.ShowPicture;

class AttachmentPictureClickListener implements View.OnClickListener {

  final AttachmentAdapter listener;
  final String picturePath;

  AttachmentPictureClickListener(AttachmentAdapter listener, String picturePath) {
    this.listener = listener;
    this.picturePath = picturePath;
  }

  @Override
  public void onClick(View v) {
    try {
      Intent intent = new Intent(listener.context, ShowPicture.class);
      intent.putExtra("PICTURE", picturePath);
      listener.context.startActivity(intent);
    } catch (Exception e) {
      Logger.log("setOnClickListener Error:" + e.getMessage());
    }
  }

}
