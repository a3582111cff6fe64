/*
 * ActiveAndroid entity for one rectal screening questionnaire: the annotated fields map to columns
 * of the RectumScreening table. Model supplies the row id along with save() and delete(), and the
 * implicit no-argument constructor is what ActiveAndroid uses to rebuild objects from rows, so
 * another constructor must not remove it. Callers set answers one by one and persist them with
 * save(); until then the table is untouched. Answers are Strings stored exactly as given, with no
 * parsing or validation. Most columns repeat those of LungScreening, yet the classes share no base
 * type beyond Model, so edits to a common column must be mirrored in both.
 */
package fenlavo.stormcancer.entity.questionnaire;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 直肠癌筛查问卷（本地保存，最后一页提交每个字段）
 */
@Table(name = "RectumScreening")
public class RectumScreening extends Model {

    /**
     * Defaults to 0 and is distinct from the Long id that Model assigns on the first save();
     * nothing here keeps the two synchronised.
     */
    @Column(name = "questionnaireId")
    private int questionnaireId;
    @Column(name = "appendicitisTime")
    private String appendicitisTime;
    @Column(name = "category")
    private String category;
    @Column(name = "cholecystectomyTime")
    private String cholecystectomyTime;
    @Column(name = "cholecystitisTime")
    private String cholecystitisTime;
    /**
     * Together with hbv, hbvTime, intestinalPolyp, intestinalPolypNumber and pathologyResults,
     * this column exists only in this table and not in LungScreening.
     */
    @Column(name = "ct")
    private String ct;
    @Column(name = "cutAppendectomyTime")
    private String cutAppendectomyTime;
    @Column(name = "dietaryHabit")
    private String dietaryHabit;
    @Column(name = "drinkingFrequency")
    private String drinkingFrequency;
    @Column(name = "drinkingHabit")
    private String drinkingHabit;
    @Column(name = "drinkingYears")
    private String drinkingYears;
    @Column(name = "ebrietyCount")
    private String ebrietyCount;
    @Column(name = "familyRelation")
    private String familyRelation;
    @Column(name = "glycuresisTime")
    private String glycuresisTime;
    /**
     * Goes with hbvTime below; nothing here clears the time when this answer changes, so an old
     * value stays until it is overwritten.
     */
    @Column(name = "hbv")
    private String hbv;
    @Column(name = "hbvTime")
    private String hbvTime;
    @Column(name = "intestinalHistory")
    private String intestinalHistory;
    /**
     * The count sits in intestinalPolypNumber as text, so '2' and '' are both accepted, and no
     * consistency with this answer is checked.
     */
    @Column(name = "intestinalPolyp")
    private String intestinalPolyp;
    @Column(name = "intestinalPolypNumber")
    private String intestinalPolypNumber;
    @Column(name = "intestinalTime")
    private String intestinalTime;
    /**
     * Typed String rather than boolean, so an unset answer is null and callers decide which text
     * means taken.
     */
    @Column(name = "isTakeAspirin")
    private String isTakeAspirin;
    @Column(name = "isTakeTow")
    private String isTakeTow;
    @Column(name = "pastSmokeYears")
    private String pastSmokeYears;
    /**
     * Free text; the column annotation gives no length, so long answers are stored whole.
     */
    @Column(name = "pathologyResults")
    private String pathologyResults;
    /**
     * Kept apart from userId and the row id; no relation between these identifiers is checked in
     * this class.
     */
    @Column(name = "patientNumber")
    private String patientNumber;
    @Column(name = "physicalFrequency")
    private String physicalFrequency;
    @Column(name = "quittingHistory")
    private String quittingHistory;
    @Column(name = "quittingTime")
    private String quittingTime;
    @Column(name = "shitSituation")
    private String shitSituation;
    /**
     * Years fields are strings, so an SQL comparison orders them as text: '9' sorts after '20'.
     */
    @Column(name = "smokeYears")
    private String smokeYears;
    @Column(name = "smokingHistory")
    private String smokingHistory;
    @Column(name = "takeAspirinDosage")
    private String takeAspirinDosage;
    @Column(name = "takeAspirinTime")
    private String takeAspirinTime;
    @Column(name = "takeTowDosage")
    private String takeTowDosage;
    @Column(name = "takeTowTime")
    private String takeTowTime;
    /**
     * The profile columns from here on can be set from Java but have no getters, so their values
     * leave this object through ActiveAndroid's column mapping when the row is saved.
     */
    @Column(name = "address")
    private String address;
    /**
     * Age is text like the other numbers here, so '45' and an empty string both save without
     * complaint.
     */
    @Column(name = "age")
    private String age;
    @Column(name = "cardId")
    private String cardId;
    @Column(name = "educationBackground")
    private String educationBackground;
    @Column(name = "height")
    private String height;
    @Column(name = "mobile")
    private String mobile;
    @Column(name = "name")
    private String name;
    @Column(name = "sex")
    private String sex;
    @Column(name = "weight")
    private String weight;
    /**
     * Only a setter exists; selecting a user's saved questionnaires by this column is left to
     * callers.
     */
    @Column(name = "userId")
    private String userId;

    /**
     * Returns 0 when no questionnaire id was ever set, the same value a real id of 0 would give.
     */
    public int getQuestionnaireId() {
        return questionnaireId;
    }

    /**
     * Updates the field only; the table changes on the next save() call.
     */
    public void setQuestionnaireId(int questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getAppendicitisTime() {
        return appendicitisTime;
    }

    public void setAppendicitisTime(String appendicitisTime) {
        this.appendicitisTime = appendicitisTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCholecystectomyTime() {
        return cholecystectomyTime;
    }

    public void setCholecystectomyTime(String cholecystectomyTime) {
        this.cholecystectomyTime = cholecystectomyTime;
    }

    public String getCholecystitisTime() {
        return cholecystitisTime;
    }

    public void setCholecystitisTime(String cholecystitisTime) {
        this.cholecystitisTime = cholecystitisTime;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getCutAppendectomyTime() {
        return cutAppendectomyTime;
    }

    public void setCutAppendectomyTime(String cutAppendectomyTime) {
        this.cutAppendectomyTime = cutAppendectomyTime;
    }

    public String getDietaryHabit() {
        return dietaryHabit;
    }

    public void setDietaryHabit(String dietaryHabit) {
        this.dietaryHabit = dietaryHabit;
    }

    public String getDrinkingFrequency() {
        return drinkingFrequency;
    }

    public void setDrinkingFrequency(String drinkingFrequency) {
        this.drinkingFrequency = drinkingFrequency;
    }

    public String getDrinkingHabit() {
        return drinkingHabit;
    }

    public void setDrinkingHabit(String drinkingHabit) {
        this.drinkingHabit = drinkingHabit;
    }

    public String getDrinkingYears() {
        return drinkingYears;
    }

    public void setDrinkingYears(String drinkingYears) {
        this.drinkingYears = drinkingYears;
    }

    public String getEbrietyCount() {
        return ebrietyCount;
    }

    public void setEbrietyCount(String ebrietyCount) {
        this.ebrietyCount = ebrietyCount;
    }

    public String getFamilyRelation() {
        return familyRelation;
    }

    public void setFamilyRelation(String familyRelation) {
        this.familyRelation = familyRelation;
    }

    public String getGlycuresisTime() {
        return glycuresisTime;
    }

    public void setGlycuresisTime(String glycuresisTime) {
        this.glycuresisTime = glycuresisTime;
    }

    /**
     * Returns whatever text was set or loaded, or null when the question was never answered.
     */
    public String getHbv() {
        return hbv;
    }

    public void setHbv(String hbv) {
        this.hbv = hbv;
    }

    public String getHbvTime() {
        return hbvTime;
    }

    public void setHbvTime(String hbvTime) {
        this.hbvTime = hbvTime;
    }

    public String getIntestinalHistory() {
        return intestinalHistory;
    }

    public void setIntestinalHistory(String intestinalHistory) {
        this.intestinalHistory = intestinalHistory;
    }

    public String getIntestinalPolyp() {
        return intestinalPolyp;
    }

    public void setIntestinalPolyp(String intestinalPolyp) {
        this.intestinalPolyp = intestinalPolyp;
    }

    public String getIntestinalPolypNumber() {
        return intestinalPolypNumber;
    }

    public void setIntestinalPolypNumber(String intestinalPolypNumber) {
        this.intestinalPolypNumber = intestinalPolypNumber;
    }

    public String getIntestinalTime() {
        return intestinalTime;
    }

    public void setIntestinalTime(String intestinalTime) {
        this.intestinalTime = intestinalTime;
    }

    public String getIsTakeAspirin() {
        return isTakeAspirin;
    }

    public void setIsTakeAspirin(String isTakeAspirin) {
        this.isTakeAspirin = isTakeAspirin;
    }

    public String getIsTakeTow() {
        return isTakeTow;
    }

    public void setIsTakeTow(String isTakeTow) {
        this.isTakeTow = isTakeTow;
    }

    public String getPastSmokeYears() {
        return pastSmokeYears;
    }

    public void setPastSmokeYears(String pastSmokeYears) {
        this.pastSmokeYears = pastSmokeYears;
    }

    /**
     * Returns the stored text unchanged, with no trimming or length limit applied.
     */
    public String getPathologyResults() {
        return pathologyResults;
    }

    public void setPathologyResults(String pathologyResults) {
        this.pathologyResults = pathologyResults;
    }

    public String getPatientNumber() {
        return patientNumber;
    }

    public void setPatientNumber(String patientNumber) {
        this.patientNumber = patientNumber;
    }

    public String getPhysicalFrequency() {
        return physicalFrequency;
    }

    public void setPhysicalFrequency(String physicalFrequency) {
        this.physicalFrequency = physicalFrequency;
    }

    public String getQuittingHistory() {
        return quittingHistory;
    }

    public void setQuittingHistory(String quittingHistory) {
        this.quittingHistory = quittingHistory;
    }

    public String getQuittingTime() {
        return quittingTime;
    }

    public void setQuittingTime(String quittingTime) {
        this.quittingTime = quittingTime;
    }

    public String getShitSituation() {
        return shitSituation;
    }

    public void setShitSituation(String shitSituation) {
        this.shitSituation = shitSituation;
    }

    public String getSmokeYears() {
        return smokeYears;
    }

    public void setSmokeYears(String smokeYears) {
        this.smokeYears = smokeYears;
    }

    public String getSmokingHistory() {
        return smokingHistory;
    }

    public void setSmokingHistory(String smokingHistory) {
        this.smokingHistory = smokingHistory;
    }

    public String getTakeAspirinDosage() {
        return takeAspirinDosage;
    }

    public void setTakeAspirinDosage(String takeAspirinDosage) {
        this.takeAspirinDosage = takeAspirinDosage;
    }

    public String getTakeAspirinTime() {
        return takeAspirinTime;
    }

    public void setTakeAspirinTime(String takeAspirinTime) {
        this.takeAspirinTime = takeAspirinTime;
    }

    public String getTakeTowDosage() {
        return takeTowDosage;
    }

    public void setTakeTowDosage(String takeTowDosage) {
        this.takeTowDosage = takeTowDosage;
    }

    public String getTakeTowTime() {
        return takeTowTime;
    }

    public void setTakeTowTime(String takeTowTime) {
        this.takeTowTime = takeTowTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setEducationBackground(String educationBackground) {
        this.educationBackground = educationBackground;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Stores the reference as given, null included; an empty string is saved as such and is not
     * treated as missing.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
