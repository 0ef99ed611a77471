package com.tellaza.repository;

import com.tellaza.model.Connection;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Interface to perform general CRUD operations to {@link Connection}
 *
 */
@Repository
public interface ConnRepository extends CrudRepository<Connection, Long> {
}
