/*
 * Two search kinds; toString returns each constant's lowercase key rather than its name.
 */
package com.obnevio.livegroup.base.enums;

public enum SearchEnum {
    USERS("users"), GROUPS("groups");
    private String type;
    private SearchEnum(String type){
        this.type=type;
    }
    @Override
    public String toString() {
        return type;
    }
}
