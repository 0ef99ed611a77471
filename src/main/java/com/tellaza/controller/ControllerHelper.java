/*
 * Builds the editable columns of a JavaFX table whose rows are Method objects, and packs or
 * unpacks 16-bit values as two bytes. Each column finds its Method property by name and gets a
 * text converter for its cell. Volume and rate columns share one converter that reads the static
 * syringeType whenever it formats or parses a cell. setMethodGridColumns stores the installed
 * syringe there, so it must run before those cells render. A later call with another syringe
 * changes how every volume column already built displays and parses values.
 */
package com.tellaza.controller;

import com.tellaza.calibration.SyringeType;
import com.tellaza.method.OperationMode;
import com.tellaza.method.Target;
import com.tellaza.model.Method;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ControllerHelper {
    
    private static final Logger logger = LogManager.getLogger(ControllerHelper.class);

    /**
     * One shared instance serves all plain integer columns; static fields initialize in textual
     * order, and these factory methods need no other static state.
     */
    private static StringConverter<Number> stringConverter = stringConverter();
    /**
     * Shared by the Next column only, so a link value of 0 shows as None.
     */
    private static StringConverter<Number> methodLinkConverter = methodLinkConverter();
    /**
     * Created at class load while syringeType is still null; it dereferences syringeType only when
     * converting, so any conversion before setMethodGridColumns assigns it throws
     * NullPointerException.
     */
    private static StringConverter<Number> mlPercentageConverter = mlPercentageStringConverter();
    /**
     * Replaced on every setMethodGridColumns call and read on each conversion by every column that
     * uses mlPercentageConverter.
     */
    private static SyringeType syringeType;
    
    /**
     * Returned as a raw StringConverter so it fits the StringConverter<Number> field; the generic
     * bridge casts each cell value to Integer, so every property shown through it must hold an
     * Integer at runtime or formatting throws ClassCastException.
     */
    static StringConverter mlPercentageStringConverter(){
        return new StringConverter<Integer>() {
            @Override
            public String toString(Integer object) {
                //Convert percentage of syringe to syringe volume:
                return String.valueOf(syringeType.convertPercentageML(object));
            }

            // Parses the typed volume as an integer and converts it back to a percentage of the
            // syringe; non-numeric text throws NumberFormatException.
            @Override
            public Integer fromString(String string) {
                return syringeType.convertMLPercentage(Integer.parseInt(string));
            }
            
        };
    }
    
    /**
     * Maps a null value to blank text and null text back to null; any other text goes through
     * Integer.parseInt, so "12" becomes the Integer 12, while non-integer text throws
     * NumberFormatException and the edit is not committed.
     */
    static StringConverter stringConverter(){
        return new StringConverter<Number>() {
            @Override
            public String toString(Number object) {
                // Shows an empty cell instead of the text null.
                if(object == null){
                    return "";
                }
                return object.toString();
            }

            @Override
            public Number fromString(String string) {
                // Keeps null away from Integer.parseInt, which would throw on it.
                if(string == null){
                    return null;
                }
                return Integer.parseInt(string);
            }
        };
    }

    /**
     * Makes 0 and the text None stand for each other, so 0 shows as None and 3 as 3; toString
     * casts to Integer, so a null or non-Integer link value throws.
     */
    static StringConverter methodLinkConverter() {
        return new StringConverter<Number>() {
            
            @Override
            public String toString(Number object) {
                //Show "None" when methodLink = 0
                if ((Integer) object == 0) {
                    return "None";
                }
                return String.valueOf(object);
            }

            @Override
            public Number fromString(String string) {
                // The text None shown in the cell reads back as 0; other text must be digits.
                if ("None".equals(string)) {
                    return 0;
                }
                return Integer.parseInt(string);
            }
        };

    }
    
    /**
     * Assigns syringeType first so every volume converter works against the installed syringe,
     * then builds 27 columns: the first 13 in creation order are visible and the other 14 start
     * hidden. The grid passed in is changed in place and returned. Columns bind by property name
     * through PropertyValueFactory, so a renamed Method property leaves its column blank at
     * runtime with no compile error.
     */
    static TableView<Method> setMethodGridColumns(TableView<Method> grid, SyringeType installedSyringe){
        
        syringeType = installedSyringe;
        
        final int prefRowWidth = 100;
        
        /* Method link column is visible */
        TableColumn<Method, Number> methodLink = new TableColumn<>("Next");
        // If Method exposes a writable methodLink property, the default edit-commit handler writes
        // the converted value back into it; when only a getter exists, the value is read-only and
        // edits are lost.
        methodLink.setCellValueFactory(new PropertyValueFactory<>("methodLink"));
        methodLink.setCellFactory(TextFieldTableCell.forTableColumn(methodLinkConverter));
        methodLink.setPrefWidth(prefRowWidth);
        methodLink.setVisible(true);

        TableColumn<Method, String> methodName = new TableColumn<>("Name");
        methodName.setCellValueFactory(new PropertyValueFactory<>("methodName"));
        methodName.setPrefWidth(110);
        // The no-argument factory uses an identity String converter, so the name is stored exactly
        // as typed.
        methodName.setCellFactory(TextFieldTableCell.forTableColumn());

        TableColumn<Method, Number> firstVial = new TableColumn<>("Start Vial");
        firstVial.setCellValueFactory(new PropertyValueFactory<>("firstVial"));
        // Uses the null-tolerant integer converter; vial numbers are stored as typed, with no
        // range check.
        firstVial.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));

        firstVial.setPrefWidth(prefRowWidth);

        TableColumn<Method, Number> lastVial = new TableColumn<>("End Vial");
        lastVial.setCellValueFactory(new PropertyValueFactory<>("lastVial"));
        lastVial.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        //TODO: Add a Change Listener for lastVIal so that the lastVial > firstVial
        lastVial.setPrefWidth(prefRowWidth);

        TableColumn<Method, Number> repeats = new TableColumn<>("Repeats");
        repeats.setCellValueFactory(new PropertyValueFactory<>("repeats"));
        repeats.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        repeats.setPrefWidth(prefRowWidth);

        TableColumn<Method, Number> rinseOnes = new TableColumn<>("Rinse One");
        rinseOnes.setCellValueFactory(new PropertyValueFactory<>("rinseOnes"));
        rinseOnes.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        rinseOnes.setPrefWidth(prefRowWidth);

        TableColumn<Method, Number> rinseTwos = new TableColumn<>("Rinse Two");
        rinseTwos.setCellValueFactory(new PropertyValueFactory<>("rinseTwos"));
        rinseTwos.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        rinseTwos.setPrefWidth(prefRowWidth);

        TableColumn<Method, Number> rinseVolume = new TableColumn<>("Rinse Volume");
        rinseVolume.setCellValueFactory(new PropertyValueFactory<>("rinseVolume"));
        // The property holds a percentage of the syringe; the cell displays and accepts
        // millilitres, converted through syringeType in both directions.
        rinseVolume.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        rinseVolume.setPrefWidth(130);

        TableColumn<Method, Number> rinseFillRate = new TableColumn<>("Rinse Fill Rate");
        rinseFillRate.setCellValueFactory(new PropertyValueFactory<>("rinseFillRate"));
        rinseFillRate.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        rinseFillRate.setPrefWidth(130);

        TableColumn<Method, Number> stdVolume = new TableColumn<>("Standard Volume");
        stdVolume.setCellValueFactory(new PropertyValueFactory<>("stdVolume"));
        stdVolume.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        stdVolume.setPrefWidth(140);

        TableColumn<Method, Number> sampleVolume = new TableColumn<>("Sample Volume");
        sampleVolume.setCellValueFactory(new PropertyValueFactory<>("sampleVolume"));
        sampleVolume.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        sampleVolume.setPrefWidth(130);

        TableColumn<Method, Number> solventWashes = new TableColumn<>("Sample Rinse");
        solventWashes.setCellValueFactory(new PropertyValueFactory<>("solventWashes"));
        solventWashes.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        solventWashes.setPrefWidth(130);

        TableColumn<Method, Number> solventInjects = new TableColumn<>("Sample Pumps");
        solventInjects.setCellValueFactory(new PropertyValueFactory<>("solventInjects"));
        solventInjects.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        solventInjects.setPrefWidth(130);

        TableColumn<Method, Number> sampleFillRate = new TableColumn<>("Sample Fill Rate");
        sampleFillRate.setCellValueFactory(new PropertyValueFactory<>("sampleFillRate"));
        sampleFillRate.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        // Hidden but still in the column list, so calling setVisible(true) later shows it without
        // rebuilding the table.
        sampleFillRate.setVisible(false);
        sampleFillRate.setPrefWidth(130);

        TableColumn<Method, Number> sampleDispenseRate = new TableColumn<>("Sample Inject Rate");
        sampleDispenseRate.setCellValueFactory(new PropertyValueFactory<>("sampleDispenseRate"));
        sampleDispenseRate.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        sampleDispenseRate.setVisible(false);
        sampleDispenseRate.setPrefWidth(140);

        /* -----------------ADVANCED BUILD ITEMS-----------------*/
        TableColumn<Method, Number> syringeOffset = new TableColumn<>("Syringe Offset");
        syringeOffset.setCellValueFactory(new PropertyValueFactory<>("syringeOffset"));
        syringeOffset.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        syringeOffset.setVisible(false);
        syringeOffset.setPrefWidth(130);

        TableColumn<Method, Number> preFillAir = new TableColumn<>("Pre Fill Air");
        preFillAir.setCellValueFactory(new PropertyValueFactory<>("preFillAir"));
        preFillAir.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        preFillAir.setVisible(false);
        preFillAir.setPrefWidth(130);

        TableColumn<Method, Number> midFillAir = new TableColumn<>("Mid Fill Air");
        midFillAir.setCellValueFactory(new PropertyValueFactory<>("midFillAir"));
        midFillAir.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        midFillAir.setVisible(false);
        midFillAir.setPrefWidth(130);

        TableColumn<Method, Number> postFillAir = new TableColumn<>("Post Fill Air");
        postFillAir.setCellValueFactory(new PropertyValueFactory<>("postFillAir"));
        postFillAir.setCellFactory(TextFieldTableCell.forTableColumn(mlPercentageConverter));
        postFillAir.setVisible(false);
        postFillAir.setPrefWidth(130);

        TableColumn<Method, Number> startDelay = new TableColumn<>("Start Delay");
        startDelay.setCellValueFactory(new PropertyValueFactory<>("startDelay"));
        startDelay.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        startDelay.setVisible(false);
        startDelay.setPrefWidth(130);

        TableColumn<Method, Number> preDwellTime = new TableColumn<>("Pre Inject Delay");
        preDwellTime.setCellValueFactory(new PropertyValueFactory<>("preDwellTime"));
        preDwellTime.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        preDwellTime.setVisible(false);
        preDwellTime.setPrefWidth(130);

        TableColumn<Method, Number> postDwellTime = new TableColumn<>("Post Inject Delay");
        postDwellTime.setCellValueFactory(new PropertyValueFactory<>("postDwellTime"));
        postDwellTime.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        postDwellTime.setVisible(false);
        postDwellTime.setPrefWidth(140);

        TableColumn<Method, String> target = new TableColumn<>("Target");
        target.setCellValueFactory(new PropertyValueFactory<>("target"));
        // The choices are copied from Target.getTargetSet() when this method runs, so later
        // changes to that set are not offered until the columns are rebuilt; the chosen String is
        // committed to the target property.
        target.setCellFactory(ComboBoxTableCell.forTableColumn
            (FXCollections.observableList(new ArrayList<>(Target.getTargetSet()))));
        target.setVisible(false);
        target.setPrefWidth(prefRowWidth);
        
        TableColumn<Method, Number> postFillDelayTime = new TableColumn<>("Post Fill Delay");
        postFillDelayTime.setCellValueFactory(new PropertyValueFactory<>("postFillDelayTime"));
        postFillDelayTime.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        postFillDelayTime.setVisible(false);
        postFillDelayTime.setPrefWidth(130);
        
        TableColumn<Method, Number> cycleTime = new TableColumn<>("Cycle Time");
        cycleTime.setCellValueFactory(new PropertyValueFactory<>("cycleTime"));
        cycleTime.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        cycleTime.setVisible(false);
        cycleTime.setPrefWidth(130);

        TableColumn<Method, Number> auxRelayCloseDelay = new TableColumn<>("Aux Time");
        auxRelayCloseDelay.setCellValueFactory(new PropertyValueFactory<>("auxRelayCloseDelay"));
        auxRelayCloseDelay.setCellFactory(TextFieldTableCell.forTableColumn(stringConverter));
        auxRelayCloseDelay.setVisible(false);
        auxRelayCloseDelay.setPrefWidth(130);

        TableColumn<Method, String> modeTableCombo
            = new TableColumn<>("Mode");
        modeTableCombo.setCellValueFactory(new PropertyValueFactory<>("operationMode"));
        // Copies OperationMode.getModeMap() into the choice list in the same way; the chosen
        // String is written to operationMode.
        modeTableCombo.setCellFactory(ComboBoxTableCell.forTableColumn
            (FXCollections.observableList(new ArrayList<>(OperationMode.getModeMap()))));
        modeTableCombo.setVisible(false);
        modeTableCombo.setPrefWidth(prefRowWidth);

        // setAll replaces any existing columns, so calling this again does not duplicate them; the
        // argument order sets the left-to-right order, with Name placed before Next.
        grid.getColumns().setAll(methodName, methodLink, firstVial,
            lastVial, repeats, rinseOnes, rinseTwos,
            rinseVolume, rinseFillRate, stdVolume,
            sampleVolume, solventWashes, solventInjects,
            sampleFillRate, sampleDispenseRate, syringeOffset,
            preFillAir, midFillAir, postFillAir,
            startDelay, preDwellTime, postDwellTime, target, postFillDelayTime, 
            cycleTime, auxRelayCloseDelay, modeTableCombo);

        ScrollPane gridScrollBar = new ScrollPane(grid);
        gridScrollBar.setPrefWidth(350);
        gridScrollBar.setPrefViewportHeight(550);
        gridScrollBar.setPrefViewportHeight(550);
        gridScrollBar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        gridScrollBar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        
        return grid;
    }
    
    
    /**
     * Rebuilds a signed 16-bit value from its high and low bytes: b2 is masked to 0..255, but b1
     * keeps its sign. For example, 0x01 and 0xFF give 511, and 0xFF and 0x00 give -256, so results
     * range from -32768 to 32767.
     */
    static int castAndComposeBytes(byte b1, byte b2){
        return (b1 << 8) | (b2 & 0xFF);
    }
    
    /**
     * Splits the low 16 bits of val into high and low bytes and drops the higher bits. For
     * example, 511 gives {0x01, 0xFF}, while 70000 (0x11170) gives {0x11, 0x70}, which
     * castAndComposeBytes reads back as 4464. 40000 reads back as -25536.
     */
    static byte[] intByteConverter(int val){
        byte[] byteArray = new byte[2];
        byteArray[0] = (byte) (val >> 8);
        byteArray[1] = (byte) val;
        return byteArray;
    }
}
