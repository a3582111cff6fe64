/*
 * Serializable patient profile with getters only; it is nested inside FollowUpPlan, so it must
 * stay Serializable for a plan to serialize, and sex and cardId carry no format check.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class Patient implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String mobile;
	private String img;
	private String address;
	private String cardId;
	private String sex;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getImg() {
		return img;
	}

	public String getAddress() {
		return address;
	}

	public String getCardId() {
		return cardId;
	}

	public String getSex() {
		return sex;
	}

}
