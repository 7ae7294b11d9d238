/*
 * Checks how PuzzleTable moves the blank tile, 0, on a 3x3 board kept row by row in one flat list.
 * Up and down swap it with the tile three places away, and a move past an edge throws.
 */
package nortavia;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PuzzleTableTest {

    /**
     * The list is copied into a LinkedList because Arrays.asList is fixed-size; the size is set
     * apart from the tiles.
     */
    private static PuzzleTable board(Integer... tiles) {
        PuzzleTable table = new PuzzleTable(new LinkedList<>(Arrays.asList(tiles)));
        table.setSize(3);
        return table;
    }

    @Test
    void upAndDownMoveTheBlankByOneRow() throws Exception {
        PuzzleTable table = board(1, 2, 3, 4, 0, 5, 7, 8, 6);

        // The blank goes from index 4 to index 1, swapping with tile 2.
        table.moveUp();
        assertEquals(List.of(1, 0, 3, 4, 2, 5, 7, 8, 6), table.getState());
        table.moveDown();
        // The blank goes from index 1 to 4 and then to 7, so tile 8 ends at index 4.
        table.moveDown();
        assertEquals(List.of(1, 2, 3, 4, 8, 5, 7, 0, 6), table.getState());
    }

    @Test
    void movesOffTheBoardEdgeThrow() {
        // The blank sits in the top row, the bottom row, the left column and the right column,
        // each for the move that would leave that edge.
        assertThrows(Exception.class, () -> board(1, 0, 2, 3, 4, 5, 6, 7, 8).moveUp());
        assertThrows(Exception.class, () -> board(1, 2, 3, 4, 5, 6, 7, 0, 8).moveDown());
        assertThrows(Exception.class, () -> board(1, 2, 3, 0, 4, 5, 6, 7, 8).moveLeft());
        assertThrows(Exception.class, () -> board(1, 2, 0, 3, 4, 5, 6, 7, 8).moveRight());
    }
}
