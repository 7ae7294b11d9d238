/*
 * Checks that Main.start, run on the JavaFX thread with a new Stage, titles the window and makes
 * it fixed-size. It also checks that it leaves only the button with id initButton enabled, and
 * sets both step labels to 0 and the speed label to 2.0. The stage is then closed on the JavaFX
 * thread.
 */
package nortavia;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class MainTest {

    @Test
    void startShowsTheWindowWithOnlyTheInitialStateButtonEnabled() throws Exception {
        // Config is dropped first, so the labels come from a new Config and not from one left by
        // another test.
        Fx.start();
        Stage stage = Fx.call(() -> {
            Stage window = new Stage();
            new Main().start(window);
            return window;
        });
        Scene scene = stage.getScene();

        assertEquals("Puzzle Visualizer", stage.getTitle());
        assertFalse(stage.isResizable());
        // A list of the ids of enabled ".button" nodes that equals one id also proves no other
        // button is enabled.
        assertEquals(List.of("initButton"), Fx.call(() -> scene.getRoot().lookupAll(".button").stream()
                .filter(button -> !button.isDisabled()).map(Node::getId).collect(Collectors.toList())));
        assertEquals("0", ((Label) scene.lookup("#stepLabel")).getText());
        assertEquals("0", ((Label) scene.lookup("#allStepLabel")).getText());
        assertEquals("2.0", ((Label) scene.lookup("#speedLabel")).getText());
        Fx.call(() -> {
            stage.close();
            return null;
        });
    }
}
