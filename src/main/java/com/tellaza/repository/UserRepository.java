package com.tellaza.repository;

import com.tellaza.model.User;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface to perform crud operations on the
 * Users
 */
@Repository
public interface UserRepository extends CrudRepository<User, Long> {

    /**
     *
     * Method to return a user from the database given a username
     */
    @Query(value = "select * from users where userName=?1", nativeQuery = true)
    Optional<User> getUserByName(String userName);


}
