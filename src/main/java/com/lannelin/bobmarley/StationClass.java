/*
 * Holds one song title as a row item for the song list.
 */
package com.lannelin.bobmarley;

public class StationClass {
    private String mSongName;

    public StationClass(String songName){
        this.mSongName = songName;
    }

    public String getmSongName(){
        return this.mSongName;
    }
}
