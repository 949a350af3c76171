/*
 * Bean for one mood entry. weightId refers to a weight record by its string id, and
 * SetWeightMoodRequest sends lists of these under moods. All fields are boxed and read null until
 * set.
 */
package com.calrovia.component.weightmanager.database.module;

/**
 * The mood a user noted for one weight record. isUpdated marks a mood still to be uploaded.
 */
public class WeightMoodRecord {
    private String id;
    private String weightId;
    private Long userId;
    private Integer mood;
    private String content;
    private Long updated;
    /**
     * Boxed, so it has three states: null when never set, and otherwise true or false. A plain if
     * (getIsUpdated()) throws NullPointerException on null.
     */
    private Boolean isUpdated;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getWeightId() { return weightId; }
    public void setWeightId(String weightId) { this.weightId = weightId; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public Integer getMood() { return mood; }
    public void setMood(Integer mood) { this.mood = mood; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Long getUpdated() { return updated; }
    public void setUpdated(Long updated) { this.updated = updated; }
    public Boolean getIsUpdated() { return isUpdated; }
    public void setIsUpdated(Boolean isUpdated) { this.isUpdated = isUpdated; }
}
