/*
 * Callback for reporting a user action with its phone type and comment.
 */
package com.galnetia.cloud.imple;

public interface ActionCoutInterFace {
	void actionCount(String userName, String phoneTpe, String action,
			String comment);
}
