/*
 * Serializable follow-up plan that nests the responsible Doctor, the Patient and a list of
 * DrugTherapy entries beside plain string fields, all read through getters. Because Doctor,
 * Patient and DrugTherapy all implement Serializable, the whole object graph can be serialized
 * together, as long as the list object itself is serializable.
 */
package fenlavo.stormcancer.entity;

import java.io.Serializable;
import java.util.List;

import fenlavo.stormcancer.entity.followupplanchild.DrugTherapy;

public class FollowUpPlan implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String state;
	private String type;
	private String projectBeginDate;
	private String tel;
	private String address;
	private String resuose;
	private String remarks;
	private String way;
	/**
	 * Vital-sign values such as temperature and pulse rate are kept as strings, so a value like
	 * '36.5' is neither parsed nor range-checked here.
	 */
	private String temperature;
	private String pulseRate;
	private String respiratoryRate;
	private String ache;
	private String untowardEffect;
	private String stupefacient;
	private Doctor doctor;
	private Patient patient;
	private List<DrugTherapy> drugTherapieList;

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public String getProjectBeginDate() {
		return projectBeginDate;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getResuose() {
		return resuose;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getWay() {
		return way;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getPulseRate() {
		return pulseRate;
	}

	public String getRespiratoryRate() {
		return respiratoryRate;
	}

	public String getAche() {
		return ache;
	}

	public String getUntowardEffect() {
		return untowardEffect;
	}

	public String getStupefacient() {
		return stupefacient;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public Patient getPatient() {
		return patient;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through the result alter
	 * this plan; it is null when no list was set.
	 */
	public List<DrugTherapy> getDrugTherapieList() {
		return drugTherapieList;
	}

}
