/*
 * The body of an edit-group answer: only the shared code and message.
 */
package com.obnevio.livegroup.ui.mygroups.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class EditGroupResponse extends BaseResponse {

}
