package com.tellaza.repository;

import com.tellaza.model.Method;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface to perform general CRUD operations to {@link Method}
 *
 */
@Repository
public interface MethodRepository extends CrudRepository<Method, Integer> {

    /**
     * Deletes in one statement: the inherited deleteAll skips the method with id 0, which Spring
     * Data takes for a new entity.
     */
    @Override
    @Modifying
    @Transactional
    @Query("delete from Method")
    void deleteAll();
}
