package com.obnevio.livegroup.base.response;

import java.util.List;

/**
 * A page of a paged list; next is above zero while another page exists.
 */
public class BaseResponseOffset<T> extends BaseResponse {

    private List<T> data;
    /**
     * Stays 0 when the body leaves it out, which reads as no further page.
     */
    private int next;

    public List<T> getData() {
        return data;
    }

    public int getNext() {
        return next;
    }
}
