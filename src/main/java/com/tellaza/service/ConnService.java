package com.tellaza.service;

import com.tellaza.model.Connection;
import com.tellaza.repository.ConnRepository;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class to hold service logic for Connection
 * settings. The methods defined here are useful for
 * saving and retrieving {@link com.tellaza.model.Connection} objects.
 * <p>
 * This service also holds methods to perform connection deletion.
 *
 */
@Service
public class ConnService {

    @Autowired
    private ConnRepository connRepository;

    public void saveSetting(Connection connection) {
        this.connRepository.save(connection);
    }

    /**
     * @param connection Parameter to perform deletion onto the database given the parameter
     */
    public void deleteSetting(Connection connection) {
        this.connRepository.delete(connection);
    }

    /**
     * @return ObservableArray list of {@link com.tellaza.model.Connection} objects holding
     * the saved connections within the database
     */
    public ObservableList<Connection> getSavedConnections() {
        List<Connection> connectionList = new ArrayList<>();
        // findAll gives an Iterable, so it is copied into a list. An empty table yields an empty
        // list, never null.
        this.connRepository.findAll().forEach(connectionList::add);
        // The observable list is a new copy. Adding or removing items in it does not change the
        // database; saveSetting and deleteSetting do that.
        return FXCollections.observableArrayList(connectionList);
    }

}
