package com.tellaza.repository;

import com.tellaza.model.SystemParams;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface to perform general CRUD operations to {@link SystemParams}
 *
 */
@Repository
public interface ParamRepository extends CrudRepository<SystemParams, Integer> {
}
