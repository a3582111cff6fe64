/*
 * Serializable notice whose update date and read state are both plain strings, so callers compare
 * the read-state text instead of testing a boolean.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class OaNotify implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String updateDate;
	private String content;
	private String isRead;

	public String getId() {
		return id;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getContent() {
		return content;
	}

	public String getIsRead() {
		return isRead;
	}

}
