package com.dalrorio.mintubeapp.CustomViews;

/**
 * Pairs a sequence number with a label. Both are set only here, and neither can be changed
 * afterwards.
 */
public class LyricLine {
    private long sequence    = 0;
    private String label = "";

    public LyricLine(long sequence, String txLabel){
        this.sequence = sequence;
        this.label = txLabel;
    }

    // Has no effect: the sequence is fixed at construction.
    public void setSequence(long lgNumber){
    }

    public String getLabel(){
        return label;
    }

    public long getSequence(){
        return sequence;
    }

}
