/*
 * Runnable that calls showCommentPrompt on the main activity and logs any exception instead of
 * letting it escape run.
 */
package com.talvevo.vcorganizer;

class CommentRunnable implements Runnable {
    final VCMain main;
    CommentRunnable(VCMain vcMain) {
        this.main = vcMain;
    }

    public void run() {
        try {
            main.showCommentPrompt();
        } catch (Exception e1) {
            Logger.log("Show Comment Error:" + e1.getMessage());
        }
    }
}
