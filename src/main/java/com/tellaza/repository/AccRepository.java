package com.tellaza.repository;

import com.tellaza.model.Accessories;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface to perform general CRUD operations to {@link Accessories}
 *
 */
@Repository
public interface AccRepository extends CrudRepository<Accessories, Integer> {
}
