package com.calrovia.component.weightmanager.database.module;

/**
 * A scale reading the server could not give to one user; it waits for the user to claim or
 * ignore it.
 */
public class ConflictWeightRecord {
    private String id;
    private long conflict_userId;
    private Boolean isUpdated;
    private Long updated;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public long getConflict_userId() { return conflict_userId; }
    public void setConflict_userId(long conflict_userId) { this.conflict_userId = conflict_userId; }
    public Boolean getIsUpdated() { return isUpdated; }
    public void setIsUpdated(Boolean isUpdated) { this.isUpdated = isUpdated; }
    public Long getUpdated() { return updated; }
    public void setUpdated(Long updated) { this.updated = updated; }
}
