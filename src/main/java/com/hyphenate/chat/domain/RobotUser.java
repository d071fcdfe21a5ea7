/*
 * A contact whose username is always stored lowercase, built on EaseUser.
 */
package com.hyphenate.chat.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

	public RobotUser(String username) {
		super(username.toLowerCase());
	}

}
