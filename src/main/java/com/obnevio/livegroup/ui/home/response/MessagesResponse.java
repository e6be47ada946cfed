package com.obnevio.livegroup.ui.home.response;

import com.obnevio.livegroup.base.dto.UserMessages;
import com.obnevio.livegroup.base.response.BaseResponseOffset;

/**
 * class for all Messages Response
 */

public class MessagesResponse extends BaseResponseOffset<UserMessages>{
}
