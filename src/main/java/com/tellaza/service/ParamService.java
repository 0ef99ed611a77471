package com.tellaza.service;

import com.tellaza.model.SystemParams;
import com.tellaza.repository.ParamRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Class to hold service logic for SystemParam
 * parameter settings. The methods defined here are useful for
 * retrieving {@link SystemParams}
 * <p>
 * This service also holds methods to persist an
 * {@link SystemParams} object to a database as well as checking the existence
 * if a parameter object already exists.
 *
 */
@Service
public class ParamService {

    @Autowired
    private ParamRepository paramsRepository;


    /**
     *
     * @param id id of the stored {@link SystemParams} object.
     * @return a {@link SystemParams} object from the database or a default object
     * which is persisted first.
     */
    public SystemParams getParam(int id) {
        // A missing id is not an error: a default SystemParams is saved and handed back.
        if (!this.paramsRepository.existsById(id)) {
            SystemParams defaultParam = new SystemParams();
            this.paramsRepository.save(defaultParam);
            // Returns the same object passed to save rather than re-reading it. Its id is whatever
            // save left on it and may differ from the requested id.
            return defaultParam;
        }
        return this.paramsRepository.findById(id).get();
    }

    /**
     *
     * @param systemParams which is the current {@link SystemParams} object.
     * The method removes a {@link SystemParams} object with the same id if present
     * and saves the system param object onto the database.
     */
    public void saveParam(SystemParams systemParams) {
        // Deleting first means the save replaces an existing row with the same id.
        if (this.paramsRepository.existsById(systemParams.getId())) {
            this.paramsRepository.deleteById(systemParams.getId());
        }
        this.paramsRepository.save(systemParams);
    }

}
