/*
 * Callback that receives the text submitted as a search query.
 */
package com.obnevio.livegroup.base.listner;

public interface OnSearch {
    void onSearch(String query);
}
