/*
 * Holds the single shared state of the viewer: the loaded puzzle table, the move letters, the tile
 * list for every step, the puzzle width, and the current step, step count and playback delay. The
 * step and delay values are JavaFX properties, so Controller can bind labels to them and listen
 * for changes. getInstance creates the object on its first call and returns that same object
 * afterwards, so Controller and AnimationTask read and write one shared copy.
 */
package nortavia;

import java.util.HashMap;
import java.util.LinkedList;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;

class Config {

    private PuzzleTable tableOfPuzzle;
    private char[] tableOfMove;
    /**
     * Starts at 0 and is set to the number of move letters once a solution is loaded.
     */
    private IntegerProperty maxSteps = new SimpleIntegerProperty(0);
    private IntegerProperty currentStep = new SimpleIntegerProperty(0);
    /**
     * Seconds per animation frame; AnimationTask sleeps speed * 1000 milliseconds, so the default
     * 1.0 gives one step per second.
     */
    private DoubleProperty speed = new SimpleDoubleProperty(1.0);
    /**
     * Keyed by step number from 0 to maxSteps; each value is the row-major tile list for that
     * step.
     */
    private HashMap<Integer, LinkedList<Integer>> stepsList;
    /**
     * Used as a modulus when laying out tiles, so it must be nonzero before any step is drawn.
     */
    private int sizeOfPuzzle;

    private static Config config;

    private Config() {
    }

    static Config getInstance() {
        if(config == null) {
            config = new Config();
        }
        return config;
    }

    PuzzleTable getTableOfPuzzle() {
        return tableOfPuzzle;
    }

    void setTableOfPuzzle(PuzzleTable tableOfPuzzle) {
        this.tableOfPuzzle = tableOfPuzzle;
    }

    char[] getTableOfMove() {
        return tableOfMove;
    }

    void setTableOfMove(char[] tableOfMove) {
        this.tableOfMove = tableOfMove;
    }

    HashMap<Integer, LinkedList<Integer>> getStepsList() {
        return stepsList;
    }

    void setStepsList(HashMap<Integer, LinkedList<Integer>> stepsList) {
        this.stepsList = stepsList;
    }

    public int getSizeOfPuzzle() {
        return sizeOfPuzzle;
    }

    public void setSizeOfPuzzle(int sizeOfPuzzle) {
        this.sizeOfPuzzle = sizeOfPuzzle;
    }

    int getCurrentStep() {
        return currentStep.get();
    }

    IntegerProperty currentStepProperty() {
        return currentStep;
    }

    void setCurrentStep(int currentStep) {
        this.currentStep.set(currentStep);
    }

    int getMaxSteps() {
        return maxSteps.get();
    }

    IntegerProperty maxStepsProperty() {
        return maxSteps;
    }

    void setMaxSteps(int maxSteps) {
        this.maxSteps.set(maxSteps);
    }

    double getSpeed() {
        return speed.get();
    }

    DoubleProperty speedProperty() {
        return speed;
    }

    void setSpeed(double speed) {
        this.speed.set(speed);
    }
}
