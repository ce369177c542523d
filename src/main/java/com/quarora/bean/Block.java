package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private, so only beans in com.quarora.bean can refer to this status/msg pair.
 */
class Block {
	@SerializedName("status")
	String status;
	@SerializedName("msg")
	String msg;
}
