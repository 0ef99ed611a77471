/*
 * Gives the screens access to user accounts through the injected UserRepository, with one
 * repository call behind each method. Lookups by name come back as an Optional, so an unknown name
 * gives an empty result rather than null.
 */
package com.tellaza.service;

import com.tellaza.model.User;
import com.tellaza.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class to hold service logic for the {@link User} accounts:
 * finding a user by name, saving, listing, counting and deleting users.
 */
@Service
public class UserService {

    @Autowired
    private UserRepository userRepository;

    public Optional<User> getUser(String userName) {
        return this.userRepository.getUserByName(userName);
    }

    public void saveUser(User user) {
        this.userRepository.save(user);
    }

    public void saveAll(List<User> users) {
        this.userRepository.saveAll(users);
    }

    /**
     * Copies whatever findAll yields into a new observable list on every call, so a table can bind
     * to it. Adding to or removing from the returned list never reaches the repository; changes
     * must go through saveUser or saveAll.
     */
    public ObservableList<User> fetchAllUsers() {
        List<User> userList = new ArrayList<>();
        this.userRepository.findAll().forEach(userList::add);
        return FXCollections.observableArrayList(userList);
    }

    public void deleteUserById(long id) {
        this.userRepository.deleteById(id);
    }

    public long fetchNumberOfUsers() {
        return this.userRepository.count();
    }
}
