package tech.belnetro.scs_sdk.model;

/**
 * Only first name, last name, gender and email can change after construction. The other setters
 * are private, so id, timestamps, display name, phone, weight, quota and locale stay as built.
 */
public class UserProfile {

    public static enum Gender {FEMALE, MALE};
    
    private long id;
    private long createdAt;
    private long updatedAt;
    private long expiresAt;
    
    private String firstName;
    private String lastName;
    private String displayName;
    private String phone;
    private Gender gender;
    private float weight;
    private String email;
    private String locale;
    private long quota;
    
    /**
     * The expiredAt argument is stored as expiresAt. Nulls are stored as given;
     * ProfileUpdateRequest sends "N/A" in place of a null name, email or gender.
     */
    public UserProfile (long id,
    long createdAt,
    long updatedAt,
    long expiredAt,
    long quota,
    String firstName,
    String lastName,
    String displayName,
    String phoneNumber,
    Gender gender,
    float weight,
    String email,
    String locale) {
        setId(id);
        setCreatedAt(createdAt);
        setUpdatedAt(updatedAt);
        setExpiresAt(expiredAt);
        setQuota(quota);
        setFirstName(firstName);
        setLastName(lastName);
        setDisplayName(displayName);
        setPhone(phoneNumber);
        setGender(gender);
        setWeight(weight);
        setEmail(email);
        setLocale(locale);
    }

    public long getId() {
        return id;
    }

    private void setId(long id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    private void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    private void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    private void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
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

    public String getDisplayName() {
        return displayName;
    }

    private void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public float getWeight() {
        return weight;
    }

    private void setWeight(float weight) {
        this.weight = weight;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getQuota() {
        return quota;
    }

    private void setQuota(long quota) {
        this.quota = quota;
    }

    public String getLocale() {
        return locale;
    }

    private void setLocale(String locale) {
        this.locale = locale;
    }
}
