/*
 * Serializable holder for one article's id, title, description and image string; with getters and
 * no setters, nothing in this class changes a field.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class Article implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String description;
	private String image;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

}
