/*
 * Response type for the my-groups call, carrying GroupInfo entries through the offset-aware base
 * response.
 */
package com.obnevio.livegroup.ui.mygroups.response;

import com.obnevio.livegroup.base.dto.GroupInfo;
import com.obnevio.livegroup.base.response.BaseResponseOffset;

public class MyGroupsResponse extends BaseResponseOffset <GroupInfo> {
}
