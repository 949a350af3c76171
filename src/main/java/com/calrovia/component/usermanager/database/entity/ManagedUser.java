/*
 * Plain row object: the constructor takes the columns in table order and each setter overwrites
 * one field.
 */
package com.calrovia.component.usermanager.database.entity;

/**
 * Entity mapped to table "MANAGED_USER": a user (family member) managed by the login user.
 */
public class ManagedUser {

    /**
     * Long so it can be null before insert; the DAO then fills in the new row id.
     */
    private Long id;
    private long managerId;
    private long userId;
    private long updated;
    private boolean uploadFlag;
    /**
     * Rows with true are filtered out by getManagedUsers and never stored by saveManagedUsers.
     */
    private boolean deleted;

    public ManagedUser() {
    }

    /**
     * Argument order matches ManagedUserDao.readEntity, which reads columns 0 to 5 in this order.
     */
    public ManagedUser(Long id, long managerId, long userId, long updated, boolean uploadFlag, boolean deleted) {
        this.id = id;
        this.managerId = managerId;
        this.userId = userId;
        this.updated = updated;
        this.uploadFlag = uploadFlag;
        this.deleted = deleted;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getManagerId() { return managerId; }
    public void setManagerId(long managerId) { this.managerId = managerId; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
    public boolean getUploadFlag() { return uploadFlag; }
    public void setUploadFlag(boolean uploadFlag) { this.uploadFlag = uploadFlag; }
    public boolean getDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
}
