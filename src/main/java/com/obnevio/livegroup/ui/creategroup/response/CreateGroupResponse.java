/*
 * The body of a create-group answer: only the code and message from BaseResponse.
 */
package com.obnevio.livegroup.ui.creategroup.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class CreateGroupResponse extends BaseResponse {
}
