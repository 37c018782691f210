package com.talvevo.vcorganizer;

class NoteDetailHeaderActionListener implements OnItemActionListener {
    final VCNotedetail notedetail;

    NoteDetailHeaderActionListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onItemSelected(int position) {
        //do nothing
    }

    @Override
    public void onItemRangeSelected(int prev, int curr) {
        // Only range selection acts: curr is the picked menu action; prev is ignored.
        notedetail.handleMenuAction(curr);
    }
}
