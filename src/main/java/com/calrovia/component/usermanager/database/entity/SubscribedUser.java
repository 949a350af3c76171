/*
 * Plain bean for one subscription: the constructor takes every field and each setter stores the
 * given value as is, so a Date passed in is shared, not copied.
 */
package com.calrovia.component.usermanager.database.entity;

import java.util.Date;

/**
 * A user whose data the account's user follows; one row of SUBSCRIBED_USER.
 */
public class SubscribedUser {
    /**
     * saveSubscribedUsers deletes by this id, so a deleted entry with a null id removes nothing.
     */
    private Long id;
    /**
     * Boxed and may be null, unlike updated, which defaults to 0.
     */
    private Long userId;
    private Long subscribedUserId;
    /**
     * May be null; getCreated returns the stored Date itself.
     */
    private Date created;
    private long updated;
    private boolean uploadFlag;
    /**
     * Entries with true are deleted by id in saveSubscribedUsers rather than written.
     */
    private boolean deleted;

    public SubscribedUser() {
    }

    /**
     * Arguments follow the field order, with uploadFlag before deleted.
     */
    public SubscribedUser(Long id, Long userId, Long subscribedUserId, Date created, long updated,
                          boolean uploadFlag, boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.subscribedUserId = subscribedUserId;
        this.created = created;
        this.updated = updated;
        this.uploadFlag = uploadFlag;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSubscribedUserId() {
        return subscribedUserId;
    }

    public void setSubscribedUserId(Long subscribedUserId) {
        this.subscribedUserId = subscribedUserId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
