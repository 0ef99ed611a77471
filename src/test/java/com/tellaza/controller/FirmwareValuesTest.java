/*
 * Checks that FirmwareValuesController writes its SystemParams as JSON and reads them back from
 * JSON, putting text into the private systemParamsJson field through reflection before each
 * jsontoParams call. The first test edits one value in the written text and expects it in the
 * loaded object. It then expects the unedited text to load as an object equal to a fresh
 * SystemParams. The second test expects empty or cut-off text to throw JsonParseException and to
 * leave the controller's systemParams reference as it was.
 */
package com.tellaza.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellaza.model.SystemParams;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * Firmware parameter files: the JSON that is saved, and the parameters loaded from it.
 */
class FirmwareValuesTest {

    @Test
    void parametersAreWrittenAsJsonAndLoadedBack() throws Exception {
        FirmwareValuesController controller = new FirmwareValuesController();
        String json = controller.paramstoJson();
        // The check needs the exact spacing of a key, a colon, a space and the value, so a change
        // in the JSON formatting fails it even when the value is right.
        assertTrue(json.contains("\"positionSample1FB\": 3920"));
        assertFalse(json.contains("\"id\""));

        Field loadedJson = FirmwareValuesController.class.getDeclaredField("systemParamsJson");
        loadedJson.setAccessible(true);
        // Replacing that exact text changes 3920 to 4100 and touches no other field, so only
        // positionSample1FB differs from the written parameters.
        loadedJson.set(controller, json.replace("\"positionSample1FB\": 3920", "\"positionSample1FB\": 4100"));
        SystemParams loaded = controller.jsontoParams();
        assertEquals(4100, loaded.getPositionSample1FB());
        // The value 129 is not in the edited text, so this shows the other fields keep the values
        // they were written with.
        assertEquals(129, loaded.getMotorAccelVert());

        loadedJson.set(controller, json);
        SystemParams reloaded = controller.jsontoParams();
        // Comparing both equals and hashCode with a fresh SystemParams shows the untouched text
        // loads without losing anything those two methods compare.
        assertEquals(new SystemParams(), reloaded);
        assertEquals(new SystemParams().hashCode(), reloaded.hashCode());
        java.util.Map<Integer, Integer> loadedValues = loaded.readValueGetters();
        reloaded.readValueGetters();
        // The map from readValueGetters holds the edited value 4100 under key 63.
        assertEquals(4100, loadedValues.get(63));
    }

    @Test
    void anEmptyOrMalformedFileIsRefusedAndKeepsTheParameters() throws Exception {
        FirmwareValuesController controller = new FirmwareValuesController();
        Field loadedJson = FirmwareValuesController.class.getDeclaredField("systemParamsJson");
        loadedJson.setAccessible(true);
        Field params = FirmwareValuesController.class.getDeclaredField("systemParams");
        params.setAccessible(true);
        Object before = params.get(controller);
        // The second text stops right after a key and its colon, so a parse that accepted partial
        // input would fail this test.
        for (String file : new String[] {"", "{\"positionSample1FB\": "}) {
            loadedJson.set(controller, file);
            assertThrows(JsonParseException.class, controller::jsontoParams);
            // assertSame checks identity, so a failed parse must not replace the field even with a
            // partly filled object.
            assertSame(before, params.get(controller));
        }
    }
}
