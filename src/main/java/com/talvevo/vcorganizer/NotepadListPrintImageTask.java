/*
 * Deferred image load for a list row. When run, it loads the bitmap only if the ImageView is still
 * tagged with the same file name, because a recycled row may meanwhile show another file. fileName
 * and imageView must be set before run.
 */
package com.talvevo.vcorganizer;

import android.widget.ImageView;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

 final  class NotepadListPrintImageTask implements Runnable {

    final NotepadListAdapter owner;
    public String fileName;
    public int size;
    public String thumbPath;
    public ImageView imageView;


    NotepadListPrintImageTask(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void run() {
        Logger.log("PrintImage, filename: " + fileName);
        if (fileName.compareTo((String) imageView.getTag()) == 0) {
            BitmapWorkerTask.loadBitmapWithPrefix(fileName, size, -1, -1, imageView, thumbPath);
        }
        else Logger.log("PrintImage, filename been changed, skip +++++++++++++++++++:" + fileName);
    }
}
