/*
 * Serializable doctor profile whose descriptive fields are read through getters only, plus one
 * boolean that is the only field callers can change.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class Doctor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private String post;
	private String introduce;
	private String mobile;
	/**
	 * Defaults to false on a new instance and is not tied to any other field, so setting it
	 * changes nothing else about the doctor.
	 */
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getPost() {
		return post;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getMobile() {
		return mobile;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
