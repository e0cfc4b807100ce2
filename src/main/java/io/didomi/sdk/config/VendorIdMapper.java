package io.didomi.sdk.config;

import io.didomi.sdk.Purpose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for mapping vendor purposes, features, and special purposes.
 */
public class VendorIdMapper {
    /**
     * Populate the ID to name map and back
     * @param masterConfig The master config object
     */
    private void populateIdMaps(DidomiMasterConfig masterConfig) {
        // The maps fill only while empty. After the first fill a different master config does not
        // change them.
        Map<String, String> idToNameMap = DidomiMasterConfig.idToNameMap;
        // List purposes
        if (idToNameMap == null || idToNameMap.size() <= 0) {
            for (Purpose p : masterConfig.getPurposes()) {
                // Both directions are written together, so the two maps always hold the same
                // pairs.
                DidomiMasterConfig.idToNameMap.put(p.getId(), p.getName());
                DidomiMasterConfig.nameToIdMap.put(p.getName(), p.getId());
            }
        }
    }
    /**
     * This function maps IDs to names of purposes based on the master configuration
     * @param masterConfig The master configuration
     * @param items The IDs to map
     * @return The mapped names of the known IDs
     */
    public List<String> mapIdsToNames(DidomiMasterConfig masterConfig, List<String> items) {
        populateIdMaps(masterConfig);

        // Update list
        List<String> newItems = new ArrayList<>();
        for(String item : items) {
            if (DidomiMasterConfig.idToNameMap.containsKey(item)) {
                String itemValue = DidomiMasterConfig.idToNameMap.get(item);
                newItems.add(itemValue);
            }
        }
        return newItems;
    }
}
