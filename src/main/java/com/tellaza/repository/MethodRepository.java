package com.tellaza.repository;

import com.tellaza.model.Method;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface to perform general CRUD operations to {@link Method}
 *
 */
@Repository
public interface MethodRepository extends CrudRepository<Method, Integer> {
}
