/*
 * Response type for deleting a chat; it adds nothing to BaseResponse.
 */
package com.obnevio.livegroup.ui.home.response;

import com.obnevio.livegroup.base.response.BaseResponse;

public class DeleteChatResponse extends BaseResponse {
}
