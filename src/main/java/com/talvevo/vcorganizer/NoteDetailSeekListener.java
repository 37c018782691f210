package com.talvevo.vcorganizer;

//seek to a position
class NoteDetailSeekListener implements OnItemActionListener {
    final VCNotedetail notedetail;

    NoteDetailSeekListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onItemSelected(int position) {
        //do nothing
    }

    @Override
    public void onItemRangeSelected(int prev, int curr) {
        // Only range selection seeks, to curr; prev and single selections are ignored.
        notedetail.playServiceSeek(curr);
    }
}
