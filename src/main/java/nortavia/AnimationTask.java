package nortavia;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;

/**
 * Background worker that steps through the precomputed states and redraws the board, pausing
 * between steps for the configured number of seconds.
 */
class AnimationTask extends Task<Void> {
    private Config config = Config.getInstance();
    private GridPane framePane;
    private HashMap<Integer, LinkedList<Integer>> stepsMap;
    private boolean isReady;
    private Controller controller;

    /**
     * Caches the steps map from Config here, so a map replaced later in Config is not seen by this
     * task.
     */
    AnimationTask(GridPane animationPane, Controller controller) {
        framePane = animationPane;
        stepsMap = config.getStepsList();
        isReady = true;
        this.controller = controller;
    }

    @Override
    protected Void call() throws Exception {
        // watek
        while (config.getCurrentStep() < config.getMaxSteps() + 1) {
            // isReady is set back to true only after the step counter has advanced on the FX
            // thread, so each pass draws exactly one step.
            while (isReady) {
                // These buttons belong to the FX scene, so they are changed on the FX thread.
                Platform.runLater(() -> controller.nextStepButton.setDisable(true));
                Platform.runLater(() -> controller.previousStepButton.setDisable(true));
                isReady = false;
                // Read once per step, so a speed change takes effect from the next step.
                Double speed = config.getSpeed();
                // Drawing is queued on the FX thread. Only scene-graph changes happen there, not
                // here.
                Platform.runLater(() -> {
                    if (!framePane.getChildren().isEmpty()) {
                        framePane.getChildren().clear();
                    }
                    // iterujemy po hashmapie :
                    // wypisywanie jednego pola
                    for (int j = 0; j < stepsMap.size(); j++) {
                        stepsMap.entrySet()
                                .stream()
                                .filter(entry -> entry.getKey().equals(config.getCurrentStep())) // tylko ten ktory nas
                                .forEach(entry -> {
                                    // musi wypisywac
                                    int row = 0;
                                    int col = 0;
                                    for (int i = 0; i < entry.getValue().size(); i++) {
                                        // A new grid row starts every sizeOfPuzzle tiles. With
                                        // size 3, tile index 4 lands at grid row 2, column 1. Rows
                                        // begin at 1 because row is incremented before the first
                                        // tile.
                                        if (i % config.getSizeOfPuzzle() == 0) {
                                            row = row + 1;
                                            col = 0;
                                        }
                                        Label l = new Label(entry.getValue().get(i).toString());
                                        l.setFont(Font.font("Verdana", 20));
                                        l.setMinHeight(40);
                                        // Tile 0 is drawn larger, italic and red so it stands out
                                        // from the numbered tiles.
                                        if (entry.getValue().get(i).equals(0)) {
                                            l.setFont(Font.font(
                                                    "Verdana",
                                                    FontPosture.ITALIC,
                                                    25));
                                            l.setStyle("-fx-text-fill: red;");
                                        }
                                        framePane.add(l, col, row);
                                        col++;

                                    }
                                });
                    }
                });
                // The speed is in seconds and sleep takes milliseconds: 1.5 becomes 1500 ms. An
                // interrupt from Controller.stop ends the task here with an exception.
                Thread.sleep((long) (speed * 1000)); // milisekundy, natomiast czas podawany w sekundach

                // On the last step isReady stays false, so the inner loop exits and the check
                // below breaks the outer loop.
                if (config.getCurrentStep() != config.getMaxSteps()) {
                    // Waiting for the FX thread keeps the counter increment and its bound
                    // listeners in order before the next draw is queued.
                    runAndWait(() -> {
                        int currentStep = config.getCurrentStep();
                        config.setCurrentStep(++currentStep);
                        isReady = true;
                    });
                }


            }
            if (config.getCurrentStep() == config.getMaxSteps()) {
                break;
            }

        }
        return null;
    }

    @Override
    protected void succeeded() {
        // succeeded runs on the FX thread. It reuses stop to restore the buttons, then leaves only
        // "previous" enabled because the animation ended on the last step.
        controller.stop();
        controller.nextStepButton.setDisable(true);
        controller.previousStepButton.setDisable(false);
        super.succeeded();
    }

    @Override
    protected void failed() {
        super.failed();
    }

    /**
     * Runs the action on the FX thread and blocks until it finishes. It runs directly when already
     * on that thread, since waiting there would never finish.
     */
    private static void runAndWait(Runnable action) {
        if (action == null)
            throw new NullPointerException("action");

        // RUN synchronously on JavaFX thread
        if (Platform.isFxApplicationThread()) {
            action.run();
            return;
        }

        // queue on JavaFX thread and wait for completion
        final CountDownLatch doneLatch = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                action.run();
            } finally {
                // Counting down in finally releases the waiting thread even when the action
                // throws.
                doneLatch.countDown();
            }
        });

        try {
            // If the wait is interrupted, the method returns before the action has necessarily
            // run, and the interrupt is kept so that the next sleep ends the task.
            doneLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
