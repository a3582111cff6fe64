/*
 * Mutable Serializable drug entry held in FollowUpPlan's list, so it must stay Serializable for a
 * plan to serialize. Every field has a getter and a setter, and dose and frequency are free text,
 * so a dose such as '0.5' is stored unchecked.
 */
package fenlavo.stormcancer.entity.followupplanchild;

import java.io.Serializable;

public class DrugTherapy implements Serializable {

	private static final long serialVersionUID = 1L;
	private String drugName;
	private String drugDose;
	private String monad;
	private String frequency;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugDose() {
		return drugDose;
	}

	public void setDrugDose(String drugDose) {
		this.drugDose = drugDose;
	}

	public String getMonad() {
		return monad;
	}

	public void setMonad(String monad) {
		this.monad = monad;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

}
