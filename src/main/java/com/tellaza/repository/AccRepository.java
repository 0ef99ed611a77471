package com.tellaza.repository;

import com.tellaza.model.Accessories;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface to perform general CRUD operations to {@link Accessories}
 *
 */
@Repository
public interface AccRepository extends CrudRepository<Accessories, Integer> {

    /**
     * Deletes by query: the inherited deleteById skips the accessories with id 0, which Spring
     * Data takes for a new entity.
     */
    @Override
    @Modifying
    @Transactional
    @Query("delete from Accessories a where a.id = ?1")
    void deleteById(Integer id);
}
