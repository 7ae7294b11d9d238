package nortavia;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job of the window, through window.fxml and the program's own classes. The file choosers
 * hand in the files that a test queues.
 */
class WindowTest {

    /**
     * Blank in the centre; the solution "RD" moves it right and then down, giving AFTER_R and then
     * AFTER_RD, which is 1 to 8 with 0 last.
     */
    private static final String START = "3 3\n1 2 3\n4 0 5\n7 8 6\n";
    private static final List<Integer> START_TILES = List.of(1, 2, 3, 4, 0, 5, 7, 8, 6);
    private static final List<Integer> AFTER_R = List.of(1, 2, 3, 4, 5, 0, 7, 8, 6);
    private static final List<Integer> AFTER_RD = List.of(1, 2, 3, 4, 5, 6, 7, 8, 0);

    @TempDir
    Path folder;

    /**
     * Files the overridden choosers hand out in the order they were queued; poll gives null on an
     * empty queue, and the cancelling test uses that as a cancelled chooser.
     */
    private final Deque<File> chosen = new ArrayDeque<>();
    private Controller controller;
    private Stage stage;

    @BeforeEach
    void openWindow() throws Exception {
        Fx.start();
        // Both getFile overloads are overridden, so no file dialog opens and the title and parent
        // file are ignored.
        controller = new Controller() {
            @Override
            File getFile(String title) {
                return chosen.poll();
            }

            @Override
            File getFile(String title, File parentFile) {
                return chosen.poll();
            }
        };
        stage = Fx.call(() -> {
            FXMLLoader loader = new FXMLLoader(Main.class.getResource("window.fxml"));
            // The factory returns the prepared subclass, so FXML injects its fields there and the
            // test reaches the buttons and labels through it.
            loader.setControllerFactory(type -> controller);
            Stage window = new Stage();
            window.setScene(new Scene(loader.load()));
            window.show();
            return window;
        });
    }

    @AfterEach
    void closeWindow() throws Exception {
        Fx.call(() -> {
            stage.close();
            return null;
        });
    }

    /**
     * Fixed names let the tests compare the text fields with folder.resolve(name); writing the
     * same name again overwrites the file.
     */
    private File write(String name, String text) throws Exception {
        return Files.writeString(folder.resolve(name), text).toFile();
    }

    private void press(Button button) throws Exception {
        // Fx.call returns only after the action has run, so what a test checks right after press
        // is settled; actions that show an alert go through pressAndAnswer instead.
        Fx.call(() -> {
            button.fire();
            return null;
        });
    }

    /**
     * Presses a button whose action shows an alert, and answers the alert.
     */
    private DialogPane pressAndAnswer(Button button, String answer) throws Exception {
        // The test does not wait for the action here, so it can go on to find and answer the alert
        // the action opens.
        Platform.runLater(button::fire);
        return Fx.answer(answer);
    }

    private void choose(Button button, String name, String text) throws Exception {
        // The file is queued before the press, so the chooser override finds it.
        chosen.add(write(name, text));
        press(button);
    }

    /**
     * The tiles that the board shows, row by row.
     */
    private List<Integer> tiles() throws Exception {
        return Fx.call(() -> {
            // The first child of HBoxForPane is taken as the board grid.
            GridPane board = (GridPane) controller.HBoxForPane.getChildren().get(0);
            Map<Integer, Integer> byCell = new TreeMap<>();
            for (Node tile : board.getChildren()) {
                // The key is row*10+column, e.g. row 1 column 2 gives 12; the TreeMap sorts the
                // keys so the values come out row by row, which holds while columns stay below 10.
                byCell.put(GridPane.getRowIndex(tile) * 10 + GridPane.getColumnIndex(tile),
                        Integer.valueOf(((Label) tile).getText()));
            }
            return new ArrayList<>(byCell.values());
        });
    }

    private void loadStartAndSolution() throws Exception {
        choose(controller.initButton, "start.txt", START);
        // Count 2 with the two moves R and D.
        choose(controller.solutionButton, "solution.txt", "2\nRD\n");
    }

    private void playToTheEnd() throws Exception {
        press(controller.playButton);
        // Play is over when the play button is enabled again, as the play test checks.
        Fx.waitUntil(() -> !controller.playButton.isDisabled());
    }

    @Test
    void initialStateButtonDrawsTheStartBoard() throws Exception {
        choose(controller.initButton, "start.txt", START);

        assertEquals(START_TILES, tiles());
        assertEquals(folder.resolve("start.txt").toString(), controller.initialStateTextField.getText());
        // The solution button becomes usable once a start state is loaded.
        assertFalse(controller.solutionButton.isDisabled());
    }

    @Test
    void cancellingTheStartChooserKeepsWhatWasLoaded() throws Exception {
        // The queue is empty, so the chooser gives null and nothing is loaded.
        press(controller.initButton);
        assertTrue(controller.solutionButton.isDisabled());

        loadStartAndSolution();
        press(controller.nextStepButton);
        // A second cancelled chooser after stepping; the reset then shows that the earlier board
        // is still loaded.
        press(controller.initButton);
        press(controller.resetToZeroBtn);
        assertEquals(START_TILES, tiles());
        assertEquals("0", controller.stepLabel.getText());
    }

    @Test
    void unequalSizesAreRefused() throws Exception {
        // Rows and columns differ in the header.
        chosen.add(write("start.txt", "3 4\n1 2 3 4\n5 6 7 8\n9 10 11 0\n"));

        assertEquals("Invalid puzzle size format.", pressAndAnswer(controller.initButton, ButtonType.OK.getText()).getHeaderText());
        // The empty text field shows the refused file was not taken.
        assertEquals("", controller.initialStateTextField.getText());
    }

    @Test
    void solutionButtonLoadsTheMoves() throws Exception {
        loadStartAndSolution();

        assertEquals("2", controller.allStepLabel.getText());
        assertFalse(controller.playButton.isDisabled());
        assertFalse(controller.nextStepButton.isDisabled());
        assertFalse(controller.stepSlider.isDisabled());
    }

    @Test
    void badSolutionsAreRefused() throws Exception {
        choose(controller.initButton, "start.txt", START);

        // The count says 3 but only two moves follow.
        chosen.add(write("count.txt", "3\nRD\n"));
        assertEquals("Invalid number of moves.", pressAndAnswer(controller.solutionButton, ButtonType.OK.getText()).getHeaderText());

        // From the centre, the first U reaches the top row and the second U would leave the board,
        // so the second move is the one reported.
        chosen.add(write("off.txt", "3\nUUD\n"));
        DialogPane alert = pressAndAnswer(controller.solutionButton, ButtonType.OK.getText());
        assertEquals("Invalid move(s) detected.", alert.getHeaderText());
        assertEquals("The following moves are invalid: [2].", alert.getContentText());
        // After a refused solution the step count stays 0 and play stays disabled.
        assertEquals("0", controller.allStepLabel.getText());
        assertTrue(controller.playButton.isDisabled());
    }

    @Test
    void nextPreviousAndSliderShowEachStep() throws Exception {
        loadStartAndSolution();
        assertTrue(controller.previousStepButton.isDisabled());

        press(controller.nextStepButton);
        assertEquals(AFTER_R, tiles());
        press(controller.nextStepButton);
        assertEquals(AFTER_RD, tiles());
        assertEquals("2", controller.stepLabel.getText());
        // At the last step, 2 of 2, next is disabled.
        assertTrue(controller.nextStepButton.isDisabled());

        press(controller.previousStepButton);
        assertEquals(AFTER_R, tiles());
        assertEquals("1", controller.stepLabel.getText());

        Fx.call(() -> {
            // Moving the slider on the JavaFX thread jumps straight to that step, here back to the
            // start.
            controller.stepSlider.setValue(0);
            return null;
        });
        assertEquals(START_TILES, tiles());
        assertEquals("0", controller.stepLabel.getText());
        assertTrue(controller.previousStepButton.isDisabled());
    }

    @Test
    void playRunsToTheLastStepAndRestoresTheButtons() throws Exception {
        loadStartAndSolution();

        playToTheEnd();

        assertEquals(AFTER_RD, tiles());
        assertEquals("2", controller.stepLabel.getText());
        assertTrue(controller.stopButton.isDisabled());
        assertTrue(controller.nextStepButton.isDisabled());
        assertFalse(controller.previousStepButton.isDisabled());
        assertFalse(controller.initButton.isDisabled());
    }

    @Test
    void stopHaltsPlayAtTheReachedStep() throws Exception {
        loadStartAndSolution();
        Fx.call(() -> {
            // A slider value of 2 shows as speed 1.5 both on the label and in Config.
            controller.speedSlider.setValue(2);
            return null;
        });
        assertEquals("1.5", controller.speedLabel.getText());
        assertEquals(1.5, Config.getInstance().getSpeed());

        press(controller.playButton);
        // Stop is pressed once Config reports step 1.
        Fx.waitUntil(() -> Config.getInstance().getCurrentStep() == 1);
        press(controller.stopButton);
        // The sleep leaves time for any further step, and step 1 must still hold afterwards.
        Thread.sleep(2000);

        assertEquals("1", Fx.call(() -> controller.stepLabel.getText()));
        assertEquals(AFTER_R, tiles());
        assertFalse(controller.playButton.isDisabled());
        assertTrue(controller.stopButton.isDisabled());
    }

    @Test
    void eitherResetButtonGoesBackToTheStart() throws Exception {
        loadStartAndSolution();
        playToTheEnd();

        press(controller.resetToZeroBtn);
        assertEquals(START_TILES, tiles());
        assertEquals("0", controller.stepLabel.getText());

        press(controller.nextStepButton);
        // The second reset button is tried from step 1, not from the end.
        press(controller.resetToZeroBtn2);
        assertEquals(START_TILES, tiles());
        assertEquals("0", controller.stepLabel.getText());
    }

    @Test
    void newStartStateAsksWhetherToChooseANewSolution() throws Exception {
        loadStartAndSolution();
        press(controller.nextStepButton);

        // Blank at the left of the middle row; answering No keeps the loaded RD moves and sets the
        // step to 0.
        chosen.add(write("other.txt", "3 3\n1 2 3\n0 4 5\n7 8 6\n"));
        DialogPane question = pressAndAnswer(controller.initButton, "No");
        assertEquals("Do You want upload new solution file? ", question.getHeaderText());
        assertEquals("0", controller.stepLabel.getText());
        assertEquals(List.of(1, 2, 3, 0, 4, 5, 7, 8, 6), tiles());
        press(controller.nextStepButton);
        press(controller.nextStepButton);
        // R moves the blank from index 3 to 4, and D from 4 to 7, bringing tile 8 up to index 4.
        assertEquals(List.of(1, 2, 3, 4, 8, 5, 7, 0, 6), tiles());

        // Answering Yes makes the controller choose twice: start.txt, written earlier, as the
        // start state, then new.txt as the new solution.
        chosen.add(folder.resolve("start.txt").toFile());
        chosen.add(write("new.txt", "1\nU\n"));
        pressAndAnswer(controller.initButton, "Yes");
        assertEquals("1", controller.allStepLabel.getText());
        // The solution field now names the new file, with its one move.
        assertEquals(folder.resolve("new.txt").toString(), controller.solutionTextField.getText());
    }
}
