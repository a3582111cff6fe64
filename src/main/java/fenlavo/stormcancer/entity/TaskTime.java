/*
 * Serializable date-and-description pair; the date is kept as unparsed text.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class TaskTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private String date;
	private String describe;

	public String getDate() {
		return date;
	}

	public String getDescribe() {
		return describe;
	}

}
