/*
 * Serializable record pairing its own id with a FollowUpPlan object, both exposed through getters
 * only.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;

public class FollowUpRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private FollowUpPlan followUpPlan;

	public String getId() {
		return id;
	}

	public FollowUpPlan getFollowUpPlan() {
		return followUpPlan;
	}

}
