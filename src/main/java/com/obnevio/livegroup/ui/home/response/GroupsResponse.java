package com.obnevio.livegroup.ui.home.response;

import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.response.BaseResponseOffset;

/**
 * class for groups Response
 */

public class GroupsResponse extends BaseResponseOffset<GroupInfo>{
}
