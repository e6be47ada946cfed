/*
 * Group visibility kinds; toString returns the lowercase string that presenters compare and send.
 */
package com.obnevio.livegroup.ui.creategroup.enums;

public enum GroupType {

    PUBLIC("public"),
    PREIVATE("private");

    private String type;
    GroupType(String type){
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
