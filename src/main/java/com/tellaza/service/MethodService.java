package com.tellaza.service;

import com.tellaza.model.Method;
import com.tellaza.repository.MethodRepository;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Method Service to handle all methods relevant
 * to the Method logging onto the Database
 *
 */
@Service
public class MethodService {

    @Autowired
    private MethodRepository methodRepository;

    /*
    This method saves all the given methods onto the database
 */
    public void saveAll(List<Method> methods) {
        this.methodRepository.saveAll(methods);
    }

    public ObservableList<Method> getMethodList() {
        List<Method> methodList = new ArrayList<>();
        // Copies the Iterable from findAll, and an empty table gives an empty list. The returned
        // list is detached from the database.
        this.methodRepository.findAll().forEach(methodList::add);
        return FXCollections.observableArrayList(methodList);
    }

    //This method deletes all methods onto the database
    public void deleteAll() {
        // Removes every stored method, not only those currently shown.
        this.methodRepository.deleteAll();
    }


}
