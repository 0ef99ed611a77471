package com.tellaza.service;

import com.tellaza.model.Accessories;
import com.tellaza.repository.AccRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class to hold service logic for Accessories
 * parameter settings. The methods defined here are useful for
 * retrieving {@link Accessories} and for persisting them.
 * The {@link AccessoryService#getAccessories(int)} will always return an {@link Accessories},
 * saving a default one when {@link AccRepository#existsById(Object)} returns
 * false for the given id.
 *
 */

@Service
public class AccessoryService {

    @Autowired
    private AccRepository accRepository;

    /**
     *
     * @param id id of the stored {@link Accessories} object.
     * @return a {@link Accessories} object from the database or a default object
     * which is persisted first.
     */
    public Accessories getAccessories(int id) {
        // An unknown id is never an error: a fresh Accessories is saved and returned instead.
        if (!this.accRepository.existsById(id)) {
            Accessories defaultAccessories = new Accessories();
            this.accRepository.save(defaultAccessories);
            // Looks up by the id the saved object carries after save, so the result may not have
            // the id that was asked for.
            return this.accRepository.findById(defaultAccessories.getId()).get();
        }
        return this.accRepository.findById(id).get();
    }


    /**
     *
     * @param accessories which is the current {@link Accessories} object.
     * The method removes an {@link Accessories} object with the same id if present
     * and saves the accessories object onto the database.
     */
    public void saveAccessories(Accessories accessories) {
        // An existing row with the same id is removed first, so the save replaces it.
        if (this.accRepository.existsById(accessories.getId())) {
            this.accRepository.deleteById(accessories.getId());
        }
        this.accRepository.save(accessories);
    }

}
