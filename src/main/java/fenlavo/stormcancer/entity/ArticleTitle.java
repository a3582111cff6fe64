/*
 * Serializable id-and-image pair for an article entry, with getters only, so both values are null
 * on a new instance.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class ArticleTitle implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

}
