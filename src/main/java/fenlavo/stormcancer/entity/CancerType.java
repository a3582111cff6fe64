/*
 * Mutable Serializable pair of an int image and a type string; unlike the String image fields
 * elsewhere here, this one is an int and defaults to 0.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class CancerType implements Serializable {

	private static final long serialVersionUID = 1L;
	private int image;
	private String type;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
