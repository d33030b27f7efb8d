package com.evrovan.map.android.maps.pad.domain;

/**
 * Input hints; each keyword entry is "name,detail1,detail2,uid".
 */
public class Tips {
    private String[] keyword;

    public String[] getKeyword() {
        return keyword;
    }

    public void setKeyword(String[] keyword) {
        this.keyword = keyword;
    }
}
