/*
 * Declares observing, adding and removing LocalDestination entries; LocalDestinationDaoImpl reruns
 * the observed list after each change to the table.
 */
package com.jalvivel.mangaleaf.model.db.dao;

import androidx.lifecycle.LiveData;

import com.jalvivel.mangaleaf.model.db.entities.LocalDestination;

import java.util.List;

public interface LocalDestinationDao {

    LiveData<List<LocalDestination>> observeLocalDestinations();

    void insertLocalDestination(LocalDestination localDestination);

    void deleteLocalDestination(LocalDestination localDestination);

}
