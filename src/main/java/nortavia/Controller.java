/*
 * Loads a starting tile layout and a file of move letters, replays the moves on a PuzzleTable to
 * precompute the layout of every step into the shared Config, then draws one step at a time into a
 * grid. The initial file must be chosen first, because the solution button stays disabled until
 * one is held and the solution picker opens in its folder. Steps change through the Next and
 * Previous buttons, through the step slider, or through an AnimationTask on a background thread.
 * The slider and Config's currentStep mirror each other through two listeners, and each change
 * redraws the grid.
 */
package nortavia;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class Controller implements Initializable {

    private Config config;
    private File solutionFile;
    private File initialStateFile;
    /**
     * Background thread that runs AnimationTask; play creates it and stop interrupts it.
     */
    private Thread th;
    /**
     * Built once and reused; each redraw removes the child at index 0 of HBoxForPane and inserts
     * this grid there again.
     */
    private GridPane framePane;
    /**
     * A separate copy of the starting table, so getSolution can advance one table while the other
     * keeps the start state.
     */
    private PuzzleTable puzzleFirstTable;
    /**
     * Stays true until getSolutionFile has run once; while it is true, getInitialState skips the
     * confirmation dialog.
     */
    private boolean firstTime = true;

    @FXML
    public TextField initialStateTextField;
    @FXML
    public TextField solutionTextField;
    @FXML
    public Button solutionButton;
    @FXML
    public  Button initButton;
    @FXML
    public Button previousStepButton;
    @FXML
    public  Button nextStepButton;
    @FXML
    public  Button playButton;
    @FXML
    public Button stopButton;
    @FXML
    public  Button resetToZeroBtn2;
    @FXML
    public  Button resetToZeroBtn;
    @FXML
    public  Slider stepSlider;
    @FXML
    public  Slider speedSlider;
    @FXML
    public  Label stepLabel;
    @FXML
    public  Label allStepLabel;
    @FXML
    public Label speedLabel;
    @FXML
    public HBox HBoxForPane;

    public void initialize(URL location, ResourceBundle resources) {
        config = Config.getInstance();
        setupAnimationPane();

        stepLabel.textProperty().bind(config.currentStepProperty().asString());
        allStepLabel.textProperty().bind(config.maxStepsProperty().asString());

        // The label and the stored delay are inverse: slider position 1 shows "2.0" while the
        // delay is 1.0 second.
        speedLabel.setText("2.0");
        speedSlider.setValue(1.0);
        stepSlider.setMax(0);
        stepSlider.setValue(0);

        //disable inactive choice
        solutionTextField.setDisable(true);
        playButton.setDisable(true);
        stopButton.setDisable(true);
        speedSlider.setDisable(true);
        resetToZeroBtn2.setDisable(true);
        resetToZeroBtn.setDisable(true);
        nextStepButton.setDisable(true);
        previousStepButton.setDisable(true);
        stepSlider.setDisable(true);
        solutionButton.setDisable(true);

        // Sets button states from the slider position: at or past maxSteps Next is disabled, at or
        // below 0 Previous is disabled. Writing currentStep makes the other listener set the
        // slider to the value it already has, which fires no further change, so the two listeners
        // do not loop.
        stepSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue.intValue() >= config.getMaxSteps()) {
                nextStepButton.setDisable(true);
                previousStepButton.setDisable(false);
            }
            else if(newValue.intValue() <= 0) {
                nextStepButton.setDisable(false);
                previousStepButton.setDisable(true);
            }
            else {
                nextStepButton.setDisable(false);
                previousStepButton.setDisable(false);
            }

            config.setCurrentStep(newValue.intValue());
            stepSlider.setValue(newValue.doubleValue());
            showStep();
        });

        // Moves the slider when next, previous or AnimationTask changes the step; a changed value
        // then runs the slider listener, which redraws the grid.
        config.currentStepProperty().addListener((observable, oldValue, newValue) -> {
            stepSlider.setValue(newValue.doubleValue());
        });

        // intValue truncates, so 2.7 counts as 2 and sets a 1.5 second delay. Positions 1, 2 and 3
        // set delays of 1.0, 1.5 and 2.0 seconds; any other position changes nothing.
        speedSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.intValue() == 1) {
                speedLabel.setText("2.0");
                config.setSpeed(1.0);
            }
            if (newValue.intValue() == 2) {
                speedLabel.setText("1.5");
                config.setSpeed(1.5);
            }
            if (newValue.intValue() == 3) {
                speedLabel.setText("1.0");
                config.setSpeed(2.0);
            }
        });
    }

    // ////////////////////////////////////
    // getINITIAL STATE
    // ////////////////////////////////////
    @FXML
    public void getInitialState() {
        boolean isNewSol = false;

        // The first pick has no start folder. Later picks open in the previous file's folder, and
        // cancelling one keeps the file already loaded.
        if(initialStateFile == null) {
            initialStateFile = getFile("initial file");
        } else {
            File chosenFile = getFile("initial file", initialStateFile.getParentFile());
            if(chosenFile == null) return;
            initialStateFile = chosenFile;
        }

        if(initialStateFile != null) {

            try {
                // The file is read twice, giving two separate tables. getSolution advances
                // whichever table it receives, and the other copy keeps the start state.
                puzzleFirstTable = FileUtils.getInitialStateFromFile(initialStateFile);
                config.setTableOfPuzzle(FileUtils.getInitialStateFromFile(initialStateFile));
            } catch (Exception ex) {
               initialStateFile= null;
                initialStateTextField.clear();
                return;
            }

            showFirstStep();
            initialStateTextField.setText(initialStateFile.getAbsolutePath());
            solutionTextField.setDisable(false);
            // tableOfMove is non-null once a solution has been loaded or clear has run. In that
            // case the steps are rebuilt from the new start state.
            if(config.getTableOfMove()!= null) {
                // puzzleFirstTable is handed over so that getSolution advances this copy.
                config.setTableOfPuzzle(puzzleFirstTable);
                try {
                    config.setStepsList(getSolution(config.getTableOfPuzzle(), config.getTableOfMove()));
                } catch (Exception e) {
                    initialStateFile = null;
                    initialStateTextField.clear();
                    return;
                }
            }

        }

        // The dialog appears only after a solution file has been chosen once.
        if(!firstTime) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("CONFIRMATION");
            alert.setHeaderText("Do You want upload new solution file? ");

            ButtonType buttonTypeOne = new ButtonType("Yes");
            ButtonType buttonTypeTwo = new ButtonType("No");

            alert.getButtonTypes().setAll(buttonTypeOne, buttonTypeTwo);


            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == buttonTypeOne) {
                isNewSol = true;

            } else if (result.get() == buttonTypeTwo) {
                isNewSol = false;
            }
        }
        // With "No", or before any solution was chosen, the previous solution file is reread and
        // the view returns to step 0. Exceptions from this are caught and ignored.
        if(!isNewSol){
            try {
                config.setTableOfMove(FileUtils.getSolutionFromFile(solutionFile));
                resetToZero();
                showFirstStep();
                showStep();

            } catch (Exception e) {

            }
        } else {
            getSolutionFile();
        }
        // The solution button is enabled only while an initial file is held.
        solutionButton.setDisable(initialStateFile == null);

    }

    // ////////////////////////////////////
    // GET SOLUTION FILE
    // ////////////////////////////////////
    @FXML
    public void getSolutionFile() {
        solutionTextField.clear();
        // Config and the controls are reset before the picker opens, so cancelling it leaves
        // everything cleared.
        clear();
        if(solutionFile == null) {
            // initialStateFile must be non-null here; the solution button is enabled only after an
            // initial file has loaded.
            solutionFile = getFile("solution file", initialStateFile.getParentFile());
        } else {
            solutionFile = getFile("solution file", solutionFile.getParentFile());
        }

        // Set even when the picker is cancelled, so the next initial-file load will ask about the
        // solution file.
        firstTime = false;

        if(solutionFile != null) {

            try {
                config.setTableOfMove(FileUtils.getSolutionFromFile(solutionFile));
            } catch (Exception e) {
                solutionFile = null;
                solutionTextField.clear();
                return;
            }


            solutionTextField.setText(solutionFile.getAbsolutePath());
            playButton.setDisable(false);
            speedSlider.setDisable(false);
            nextStepButton.setDisable(false);
            stepSlider.setDisable(false);
            resetToZeroBtn.setDisable(false);
           resetToZeroBtn2.setDisable(false);

            // Steps run from 0 to the number of moves, so "UDL" gives maxSteps 3 and four entries
            // in the steps map.
            config.setMaxSteps(config.getTableOfMove().length);
            stepSlider.setMax(config.getMaxSteps());
            try {
                // Reloaded because the previous getSolution call advanced the stored table past its
                // start state.
                config.setTableOfPuzzle(FileUtils.getInitialStateFromFile(initialStateFile));
            } catch (Exception e) {
                clear();
                solutionFile = null;
                solutionTextField.clear();
                return;
            }
            try {
                // A solution with invalid moves makes getSolution throw after its alert, and this
                // handler clears everything again.
                config.setStepsList(getSolution(config.getTableOfPuzzle(), config.getTableOfMove()));
            } catch (Exception e) {
                clear();
                solutionFile = null;
                solutionTextField.clear();
                return;
            }
           showStep();
        }
    }

    // ////////////////////////////////////
    // BUTTONS ACTION
    // ////////////////////////////////////

    @FXML
    public void play() {
        // Index 0 of HBoxForPane is the grid's slot, and remove(0) needs a child there. The task
        // draws into framePane, which is put back at index 0.
        HBoxForPane.getChildren().remove(0);
        th = new Thread(new AnimationTask(framePane, this));
        // Daemon, so a running animation does not keep the JVM alive when the window closes.
        th.setDaemon(true);
        th.start();
        HBoxForPane.getChildren().add(0, framePane);

        playButton.setDisable(true);
        stopButton.setDisable(false);
        resetToZeroBtn.setDisable(true);
        resetToZeroBtn2.setDisable(true);
        nextStepButton.setDisable(true);
        previousStepButton.setDisable(true);
        stepSlider.setDisable(true);
        solutionButton.setDisable(true);
        // These controls stay disabled while the animation runs; stop re-enables them, and
        // AnimationTask.succeeded calls stop on the FX thread.
        initButton.setDisable(true);
    }

    @FXML
    public void stop() {
        // Interrupting ends the task's current sleep with InterruptedException, which ends its
        // call method.
        th.interrupt();
        stopButton.setDisable(true);
        playButton.setDisable(false);
        resetToZeroBtn.setDisable(false);
        resetToZeroBtn2.setDisable(false);

        // With maxSteps 0 and step 0, the first two checks both match and the second wins: Next
        // enabled, Previous disabled.
        if(config.getCurrentStep() == config.getMaxSteps()) {
            nextStepButton.setDisable(true);
            previousStepButton.setDisable(false);
        }
        if(config.getCurrentStep() == 0) {
            nextStepButton.setDisable(false);
            previousStepButton.setDisable(true);
        }
        if(config.getCurrentStep() != config.getMaxSteps() && config.getCurrentStep() != 0 ) {
            nextStepButton.setDisable(false);
            previousStepButton.setDisable(false);
        }

        stepSlider.setDisable(false);
        solutionButton.setDisable(false);
        initButton.setDisable(false);
    }

    /**
     * Resets Config to empty values: an empty steps map, no moves, an empty table and both step
     * counts at 0. Setting the step to 0 moves the slider, and a changed value makes the listener
     * redraw from the empty map, which draws nothing.
     */
    public void clear() {
        // config
        config.setStepsList(new HashMap<>());
        config.setTableOfMove(new char[0]);
        config.setTableOfPuzzle(new PuzzleTable(new LinkedList<>()));
        config.setMaxSteps(0);
        config.setCurrentStep(0);

        // UI
        stepSlider.setMax(0);
        playButton.setDisable(true);
        speedSlider.setDisable(true);
        stepSlider.setDisable(true);
        nextStepButton.setDisable(true);
        previousStepButton.setDisable(true);
        resetToZeroBtn2.setDisable(true);
        resetToZeroBtn.setDisable(true);
        if (!framePane.getChildren().isEmpty()) {
            framePane.getChildren().clear();
        }
    }

    @FXML
    public void next() {
        // There is no bound check here; the slider listener disables Next at maxSteps, and that
        // keeps the step in range.
        int c = config.currentStepProperty().getValue();
            config.setCurrentStep(++c);
        showStep();
    }

    @FXML
    public void previous() {
        int c = config.currentStepProperty().getValue();
        config.setCurrentStep(--c);
        showStep();
    }

    // ////////////////////////////////////
    // HELPING METHODS
    // ////////////////////////////////////

    File getFile(String title, File parentFile) {
        // The start folder is applied only while initialStateFile is non-null, whatever parentFile
        // is. showOpenDialog returns null when the user cancels.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Browse " + title);
        FileChooser.ExtensionFilter fileEx = new FileChooser.ExtensionFilter("TXT file (*.txt)", "*.txt");
        fileChooser.getExtensionFilters().add(fileEx);
        if(initialStateFile != null ) {
            fileChooser.setInitialDirectory(parentFile);
        }
        return fileChooser.showOpenDialog(new Stage());
    }

    File getFile(String title) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Browse " + title);
        FileChooser.ExtensionFilter fileEx = new FileChooser.ExtensionFilter("TXT file (*.txt)", "*.txt");
        fileChooser.getExtensionFilters().add(fileEx);
        return fileChooser.showOpenDialog(new Stage());
    }

    /**
     * Replays the move letters on tab, changing it, and stores a copy of its state after each
     * step, with step 0 being the start. Letters other than D, L, R and U still count as a step
     * and store an unchanged state. A move that throws is recorded by its step number and also
     * leaves the state unchanged. For "UXD", steps 0 to 3 are stored and step 2 equals step 1. If
     * any move failed, one error alert lists the step numbers, for example [1], and the method
     * throws.
     */
    private HashMap<Integer, LinkedList<Integer>> getSolution(PuzzleTable tab, char[] moves) throws Exception {
        HashMap<Integer, LinkedList<Integer>> result = new HashMap<Integer, LinkedList<Integer>>();
        List<Integer> errorList = new ArrayList<>();
        int step = 0 ;
        // Copying into a new LinkedList gives each stored step its own list, separate from the
        // table that later moves change.
        result.put(step, new LinkedList<Integer>(tab.getState()));
        for (char c : moves) {
            step = step + 1;
            switch (c) {
                case 'D':
                    try {
                        tab.moveDown();
                    } catch (Exception e) {
                        errorList.add(step);
                    }
                    break;
                case 'L':
                    try {
                        tab.moveLeft();
                    } catch (Exception e) {
                        errorList.add(step);
                    }
                    break;
                case 'R':
                    try {
                        tab.moveRight();
                    } catch (Exception e) {
                        errorList.add(step);
                    }
                    break;
                case 'U':
                    try {
                        tab.moveUp();
                    } catch (Exception e) {
                        errorList.add(step);
                    }
                    break;
            }
            result.put(step, new LinkedList<Integer>(tab.getState()));
        }
        if(!errorList.isEmpty()) {

            FileUtils.getWindowMessage (Alert.AlertType.ERROR,"File Error","Invalid move(s) detected.","The following moves are invalid: " + errorList.toString() + ".");
            throw new Exception();
        }
        return result;
    }

    /**
     * Draws the stored layout for currentStep. An empty steps map draws nothing but still puts the
     * grid back into its slot.
     */
    private void showStep() {
        HashMap<Integer, LinkedList<Integer>> stepsMap = config.getStepsList();

        if (!framePane.getChildren().isEmpty()) {
            framePane.getChildren().clear();
        }
        HBoxForPane.getChildren().remove(0);
        // iterujemy po hashmapie :
        // wypisywanie jednego pola
        for(int j = 0; j < stepsMap.size() ; j++) {
            // The filter keeps only the entry whose key equals the current step.
            stepsMap.entrySet()
                    .stream()
                    .filter( entry -> entry.getKey().equals(config.getCurrentStep())) // tylko ten ktory nas
                    .forEach( entry -> {
                        // musi wypisywac
                        int row = 0;
                        int col = 0 ;
                        for(int i = 0 ; i < entry.getValue().size(); i++) {
                            // A new row starts every sizeOfPuzzle tiles. With width 4, index 5
                            // lands at row 2, column 1; rows start at 1.
                            if (i % config.getSizeOfPuzzle() == 0) {
                                row = row + 1;
                                col = 0;
                            }
                            Label l = new Label(entry.getValue().get(i).toString());
                            l.setFont(Font.font("Verdana", 20));
                            l.setMinHeight(40);
                            // The tile with value 0 is drawn larger, in italics and in red.
                            if(entry.getValue().get(i).equals(0)){
                                l.setFont(Font.font("Verdana",
                                        FontPosture.ITALIC,
                                        25));
                                l.setStyle("-fx-text-fill: red;");
                            }
                            framePane.add(l, col, row);
                            col++;

                        }
                    });
        }
        HBoxForPane.getChildren().add(0, framePane);
    }

    private void setupAnimationPane() {
        // The only grid, used by every redraw and by AnimationTask.
        framePane = new GridPane();
        framePane.setPrefWidth(400);
        framePane.setAlignment(Pos.CENTER);
        framePane.setHgap(15.0);
        framePane.setVgap(15.0);
        framePane.setPadding(new Insets(20.0, 20.0, 20.0, 20.0));
    }

    private void showFirstStep() {
        // Reads the table in Config directly rather than the steps map, so it works before any
        // solution is loaded.
        PuzzleTable tab = config.getTableOfPuzzle();
        if (!framePane.getChildren().isEmpty()) {
            framePane.getChildren().clear();
        }
        HBoxForPane.getChildren().remove(0);
        int col = 0;
        int row = 0;
        for (int j = 0; j < tab.getState().size(); j++) {
            if (j % config.getSizeOfPuzzle() == 0) {
                row = row + 1;
                col = 0;
            }

            Label l = new Label(tab.getState().get(j).toString());
            l.setFont(Font.font("Verdana", 20));
            l.setMinHeight(40);
            if (tab.getState().get(j).equals(0)) {
                l.setFont(Font.font(
                        "Verdana",
                        FontPosture.ITALIC,
                        25));
                l.setStyle("-fx-text-fill: red;");
            }

            framePane.add(l, col, row);
            col++;

        }
        HBoxForPane.getChildren().add(0, framePane);
    }

    @FXML
    public void resetToZero() throws Exception {
        // Reloaded from the file because getSolution may have advanced the stored table past its
        // start.
        config.setTableOfPuzzle(FileUtils.getInitialStateFromFile(initialStateFile));
        showFirstStep();
        // A changed slider value sets the step to 0 through the listener and redraws step 0. If
        // the slider is already at 0 no event fires, and the grid showFirstStep just drew stays.
        stepSlider.setValue(0);

    }
}
