/*
 * Tests that FileUtils reads a start board and a move list from text files, and that bad input
 * makes it show an alert and fail. Each test writes its input to a temp file and calls the reader.
 * For a bad file, it runs the read through alertOf, which puts the read on the JavaFX thread,
 * waits for the alert with Fx.answer, presses OK and checks that the read ended in an exception.
 * Fx.start runs before each test, so the toolkit is up and the shared Config starts anew.
 */
package nortavia;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class FileUtilsTest {

    /**
     * JUnit makes a new directory for each test and deletes it afterwards.
     */
    @TempDir
    Path folder;

    @BeforeEach
    void startToolkit() throws Exception {
        Fx.start();
    }

    private File write(String text) throws Exception {
        // createTempFile gives each call a unique name, so one test can write several files in the
        // same folder.
        return Files.writeString(Files.createTempFile(folder, "puzzle", ".txt"), text).toFile();
    }

    /**
     * Reads on the FX thread, where the alert shows, dismisses the alert and checks that the read
     * failed.
     */
    private static DialogPane alertOf(Callable<?> read) throws Exception {
        // The future holds either the read's result or the exception it threw, so the test thread
        // can tell which one happened.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                outcome.complete(read.call());
            } catch (Exception e) {
                // Only Exception is caught; an Error would leave the future incomplete, and get
                // would time out after 10 seconds.
                outcome.complete(e);
            }
        });
        // The alert is answered before outcome.get, since the read may not finish while its alert
        // is open.
        DialogPane alert = Fx.answer(ButtonType.OK.getText());
        // A normal return from the read fails here, and a read that never ends throws a timeout.
        assertInstanceOf(Exception.class, outcome.get(10, TimeUnit.SECONDS));
        return alert;
    }

    @Test
    void eachBoardSizeTakesRowsOfThatManyNumbers() throws Exception {
        // Tiles are 0 to size*size-1 in order; for size 3 the file is "3 3", then "0 1 2", "3 4
        // 5", "6 7 8".
        for (int size = 2; size <= 4; size++) {
            List<Integer> tiles = IntStream.range(0, size * size).boxed().collect(Collectors.toList());
            StringBuilder file = new StringBuilder(size + " " + size + "\n");
            for (int row = 0; row < size; row++) {
                // For size 3 and row 1, subList(3, 6) gives "3 4 5".
                file.append(tiles.subList(row * size, row * size + size).stream()
                        .map(String::valueOf).collect(Collectors.joining(" "))).append("\n");
            }
            PuzzleTable table = FileUtils.getInitialStateFromFile(write(file.toString()));
            assertEquals(tiles, table.getState());
            assertEquals(size, table.getSize());

            // The header is "n n" with n from 2 to 4, so the first "0 " is the first tile; for
            // size 3 the first row becomes "1 2".
            File shortRow = write(file.toString().replaceFirst("0 ", ""));
            DialogPane alert = alertOf(() -> FileUtils.getInitialStateFromFile(shortRow));
            assertEquals("Invalid puzzle row format.", alert.getHeaderText());
            // The message carries the size from the header, e.g. "must contain 3 numbers." for
            // size 3.
            assertEquals("Each line describing a puzzle row must contain " + size + " numbers.", alert.getContentText());
        }
    }

    @Test
    void missingRowsAndMissingFilesAreRefused() throws Exception {
        // A valid 2x2 load first makes Config's puzzle size 2 before the bad read.
        FileUtils.getInitialStateFromFile(write("2 2\n1 2\n3 0\n"));
        // The header promises 3 rows but only 2 follow.
        File missingRow = write("3 3\n1 2 3\n4 5 0\n");
        assertEquals("Invalid number of puzzle rows.", alertOf(() -> FileUtils.getInitialStateFromFile(missingRow)).getHeaderText());
        // Checks that the refused 3x3 file did not leave size 3 in Config.
        assertEquals(2, Config.getInstance().getSizeOfPuzzle());

        File missing = folder.resolve("missing.txt").toFile();
        assertEquals("Cannot open the file.", alertOf(() -> FileUtils.getInitialStateFromFile(missing)).getHeaderText());
        // The two readers word this header differently, with a period and with an exclamation
        // mark.
        assertEquals("Cannot open the file!", alertOf(() -> FileUtils.getSolutionFromFile(missing)).getHeaderText());
    }

    @Test
    void solutionNeedsALineOfLRUDMoves() throws Exception {
        // The count line is there but the moves line is not.
        File noMoves = write("2\n");
        assertEquals("Missing list of moves.", alertOf(() -> FileUtils.getSolutionFromFile(noMoves)).getHeaderText());
        // The count 2 matches the two letters, so only the letter X is wrong.
        File otherMove = write("2\nRX\n");
        assertEquals("Invalid list of moves.", alertOf(() -> FileUtils.getSolutionFromFile(otherMove)).getHeaderText());
    }
}
