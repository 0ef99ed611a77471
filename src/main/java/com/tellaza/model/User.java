package com.tellaza.model;

import com.tellaza.cryptography.Crypto;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Users Model class to hold users and to perform a transaction with the database
 *
 */
@Entity
@Table(name = "Users")
public class User {

    //Attributes To hold the user values
    private long id;
    /**
     * JPA reads and writes these through the annotated getters and setters, because the id mapping
     * sits on a getter. The property objects are not columns themselves, and the xProperty
     * accessors let JavaFX views bind to the same values.
     */
    private final StringProperty userName;
    private final StringProperty userPass;
    private final BooleanProperty defaultUser;
    private final StringProperty userRole;

    //Empty constructor
    public User() {
        // JPA builds loaded rows through this constructor and then calls the setters, so these
        // defaults are overwritten by stored values. The password here is kept as written, not
        // passed through Crypto.
        this.userName = new SimpleStringProperty("user");
        this.userPass = new SimpleStringProperty("basicUser");
        this.defaultUser = new SimpleBooleanProperty(false);
        this.userRole = new SimpleStringProperty("BASIC");
    }

    // Parameterized constructor to create user object as per specifications
    public User(String userName, String userPass, boolean defaultUser, String userRole) {
        this.userName = new SimpleStringProperty(userName);
        // Only this constructor encrypts. setUserPass stores whatever it is given, which is how
        // the already encrypted value read from the database stays unchanged.
        this.userPass = new SimpleStringProperty(Crypto.encrypt(userPass));
        this.defaultUser = new SimpleBooleanProperty(defaultUser);
        this.userRole = new SimpleStringProperty(userRole);
    }


    // Id for users on the database
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", updatable = false, nullable = false)
    public long getId() {
        return id;
    }

    // Set method for id
    public long setId(long id) {
        // Stays 0 until the database assigns an identity value on insert.
        this.id = id;
        return id;
    }

    // Getter and settter given a userName which cannot be null
    @Column(name = "userName", nullable = false)
    public String getUserName() {
        return userName.get();
    }

    public void setUserName(String userName) {
        this.userName.set(userName);
    }

    public StringProperty userNameProperty() {
        return userName;
    }

    // Getter and setter method given the password and the password is not Allowed to be null
    @Column(name = "userPass", nullable = false)
    public String getUserPass() {
        return userPass.get();
    }

    public void setUserPass(String userPass) {
        // Stores the value as given, with no encryption.
        this.userPass.set(userPass);
    }

    public StringProperty userPassProperty() {
        return userPass;
    }

    // Getter and setter method for the default user flag
    @Column(name = "defaultUser", nullable = false)
    public boolean getDefaultUser() {
        return defaultUser.get();
    }

    public void setDefaultUser(boolean defaultUser) {
        this.defaultUser.set(defaultUser);
    }

    public BooleanProperty defaultUserProperty() {
        return defaultUser;
    }

    //Getter and setter for the user role not null so as to be known what
    // privileges a user has
    @Column(name = "userRole", nullable = false)
    public String getUserRole() {
        return userRole.get();
    }

    public void setUserRole(String userRole) {
        this.userRole.set(userRole);
    }

    public StringProperty userRoleProperty() {
        return userRole;
    }

}
