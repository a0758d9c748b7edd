package com.daldelin.crime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A test played on a fresh game, which disconnects after it. */
abstract class Played {
    protected Game game;

    @BeforeEach
    void startGame() throws Exception {
        game = Game.start();
    }

    @AfterEach
    void stopGame() {
        game.close();
    }
}
