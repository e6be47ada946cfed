/*
 * Reply type for a join; the presenter reads only its inherited code and message.
 */
package com.obnevio.livegroup.ui.searchgroups.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class JoinGroupResponse extends BaseResponse {
}
