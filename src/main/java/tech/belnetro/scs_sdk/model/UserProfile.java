/*
 * Holds a user's storage figures, plan period and personal details as one value built through a
 * single constructor. ProfileUpdateRequest reads the names, email, gender and phone from it to
 * fill its form, replacing null or badly shaped values with "N/A". The remaining fields are only
 * read back through getters. Nothing here checks the numbers against each other or computes one
 * from another.
 */
package tech.belnetro.scs_sdk.model;

/**
 * Only first name, last name, gender and email can change after construction. The other setters
 * are private, so the space figures, plan dates and description, phone, used-space percent and
 * account level stay as built.
 */
public class UserProfile {

    /**
     * ProfileUpdateRequest sends MALE as "true" and FEMALE as "false"; a null gender is sent as
     * "N/A".
     */
    public static enum Gender {FEMALE, MALE};
    
    private long totalSpace;
    private long freeSpace;
    private long usedSpace;
    private long planStartDate;
    
    private String firstName;
    private String lastName;
    private String planDescription;
    /**
     * Sent to the server only when it consists of 6 to 10 digits; otherwise the update falls back
     * to the username or to "N/A".
     */
    private String phone;
    private Gender gender;
    /**
     * Stored as passed and not derived from usedSpace and totalSpace, so it can disagree with
     * them.
     */
    private float usedSpacePercent;
    private String email;
    private String accountLevel;
    private long planEndDate;
    
    /**
     * Nulls are stored as given; ProfileUpdateRequest sends "N/A" in place of a null name, email or
     * gender.
     */
    public UserProfile (long totalSpace,
    long freeSpace,
    long usedSpace,
    long planStartDate,
    long planEndDate,
    String firstName,
    String lastName,
    String planDescription,
    String phoneNumber,
    Gender gender,
    float usedSpacePercent,
    String email,
    String accountLevel) {
        // Every argument goes through its setter with no validation, so freeSpace plus usedSpace
        // need not equal totalSpace, and a null name stays null.
        setTotalSpace(totalSpace);
        setFreeSpace(freeSpace);
        setUsedSpace(usedSpace);
        setPlanStartDate(planStartDate);
        setPlanEndDate(planEndDate);
        setFirstName(firstName);
        setLastName(lastName);
        setPlanDescription(planDescription);
        setPhone(phoneNumber);
        setGender(gender);
        setUsedSpacePercent(usedSpacePercent);
        setEmail(email);
        setAccountLevel(accountLevel);
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    private void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    private void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    private void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getPlanStartDate() {
        return planStartDate;
    }

    private void setPlanStartDate(long planStartDate) {
        this.planStartDate = planStartDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    private void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public String getPhone() {
        return phone;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public float getUsedSpacePercent() {
        return usedSpacePercent;
    }

    private void setUsedSpacePercent(float usedSpacePercent) {
        this.usedSpacePercent = usedSpacePercent;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Accepts any string; ProfileUpdateRequest later sends it only when it matches its email
     * pattern, and sends "N/A" otherwise.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public long getPlanEndDate() {
        return planEndDate;
    }

    private void setPlanEndDate(long planEndDate) {
        this.planEndDate = planEndDate;
    }

    public String getAccountLevel() {
        return accountLevel;
    }

    private void setAccountLevel(String accountLevel) {
        this.accountLevel = accountLevel;
    }
}
