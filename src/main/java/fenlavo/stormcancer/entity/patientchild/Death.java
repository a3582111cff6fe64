/*
 * Serializable holder for one death record: an id plus a place, another place, a reason and a
 * time. All are plain strings with no parsing, checks or defaults, so any value, null included, is
 * stored and returned exactly as given.
 */
package fenlavo.stormcancer.entity.patientchild;

import java.io.Serializable;

public class Death implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String deathAddr;
	private String otherAddr;
	private String deathReason;
	/**
	 * Kept as text; no date or time format is enforced here.
	 */
	private String deathTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeathAddr() {
		return deathAddr;
	}

	public void setDeathAddr(String deathAddr) {
		this.deathAddr = deathAddr;
	}

	public String getOtherAddr() {
		return otherAddr;
	}

	public void setOtherAddr(String otherAddr) {
		this.otherAddr = otherAddr;
	}

	public String getDeathReason() {
		return deathReason;
	}

	public void setDeathReason(String deathReason) {
		this.deathReason = deathReason;
	}

	public String getDeathTime() {
		return deathTime;
	}

	public void setDeathTime(String deathTime) {
		this.deathTime = deathTime;
	}

}
