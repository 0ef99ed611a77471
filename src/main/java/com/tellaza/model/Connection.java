/*
 * Maps one saved serial connection to a row of the Connections table. The mapping annotations sit
 * on getId and the other getters, so the persistence provider reads and writes through the getters
 * and setters. The database assigns the id from an identity column when a row is inserted.
 */
package com.tellaza.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Saved serial connection settings: the port name and the baud rate last used to connect.
 */
@Entity
@Table(name = "Connections")
public class Connection {

    /**
     * A primitive long, so an object that has never been saved reads 0 here rather than null.
     */
    private long id;
    private String portName;
    /**
     * Kept as Integer so a baud rate can be absent (null) instead of silently defaulting to 0.
     */
    private Integer baudRate;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Column(name = "portName")
    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    @Column(name = "baudRate")
    public Integer getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(Integer baudRate) {
        this.baudRate = baudRate;
    }
}
