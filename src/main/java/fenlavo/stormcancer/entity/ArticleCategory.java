/*
 * Serializable id-and-name pair for an article category; a fresh instance returns null from both
 * getters.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class ArticleCategory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
