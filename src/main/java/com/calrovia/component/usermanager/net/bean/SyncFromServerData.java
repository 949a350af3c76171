package com.calrovia.component.usermanager.net.bean;

import com.calrovia.component.usermanager.database.entity.ManagedUser;
import com.calrovia.component.usermanager.database.entity.SubscribedUser;
import com.calrovia.component.usermanager.database.entity.User;

import java.util.List;

/**
 * The data of /user_service/syncFromServer: users, managed users and subscribed users changed
 * since the timestamp sent.
 */
public class SyncFromServerData {
    private List<User> users;
    private List<ManagedUser> managedUsers;
    private List<SubscribedUser> subscribedUsers;

    public List<User> getUsers() { return users; }
    public void setUsers(List<User> users) { this.users = users; }
    public List<ManagedUser> getManagedUsers() { return managedUsers; }
    public void setManagedUsers(List<ManagedUser> managedUsers) { this.managedUsers = managedUsers; }
    public List<SubscribedUser> getSubscribedUsers() { return subscribedUsers; }
    public void setSubscribedUsers(List<SubscribedUser> subscribedUsers) { this.subscribedUsers = subscribedUsers; }
}
